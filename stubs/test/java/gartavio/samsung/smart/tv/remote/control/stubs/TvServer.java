/*
 * STAND-IN for the smart TV: a secure WebSocket server on port 8002 serving the remote control
 * channel, with a self-signed key that the JDK's keytool makes when the server is made. It pairs
 * (a token for each connection that brings none it issued), records the remote control messages
 * and app launches it gets, counts the pongs that answer its pings, and answers for the apps and
 * icons it was given.
 */
package gartavio.samsung.smart.tv.remote.control.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TvServer extends WebSocketServer {

    public static final int PORT = 8002;
    public static final String PATH = "/api/v2/channels/samsung.remote.control";

    private static final String STORE_PASSWORD = "tv-stand-in";

    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile JSONArray apps = new JSONArray();
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>();

    /** The token each connection brought, "" for none. */
    public final List<String> connectTokens = new CopyOnWriteArrayList<>();
    /** The token each ms.channel.connect sent, "" for none. */
    public final List<String> sentTokens = new CopyOnWriteArrayList<>();
    /** The params of each ms.remote.control message. */
    public final List<JSONObject> remoteControl = new CopyOnWriteArrayList<>();
    /** The data of each ed.apps.launch. */
    public final List<JSONObject> launches = new CopyOnWriteArrayList<>();
    /** The pongs that answered this server's pings. */
    public final AtomicInteger pongs = new AtomicInteger();

    public TvServer(String host) throws Exception {
        super(new InetSocketAddress(host, PORT));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(selfSignedContext()));
    }

    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the TV stand-in did not start");
        }
    }

    public void setApps(JSONArray apps) {
        this.apps = apps;
    }

    public void putIcon(String iconPath, byte[] image) {
        icons.put(iconPath, image);
    }

    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("tv-stand-in", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=tv", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        if (!PATH.equals(uri.getPath())) {
            conn.close(1008, "unknown channel");
            return;
        }
        String token = "";
        if (uri.getQuery() != null) {
            for (String param : uri.getQuery().split("&")) {
                if (param.startsWith("token=")) {
                    token = param.substring("token=".length());
                }
            }
        }
        connectTokens.add(token);
        try {
            JSONObject data = new JSONObject();
            data.put("id", UUID.randomUUID().toString());
            data.put("clients", new JSONArray());
            String sent = "";
            // The token is issued at once, with no prompt on the TV screen asking the user to
            // allow the remote, unlike a real TV, which asks before it pairs a new remote and
            // sends no token when the user refuses.
            if (!issuedTokens.contains(token)) {
                sent = UUID.randomUUID().toString();
                issuedTokens.add(sent);
                data.put("token", sent);
            }
            sentTokens.add(sent);
            conn.send(event("ms.channel.connect", data));
        } catch (JSONException e) {
            conn.close(1011, e.getMessage());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            JSONObject params = json.getJSONObject("params");
            String method = json.getString("method");
            if (method.equals("ms.remote.control")) {
                remoteControl.add(params);
            } else if (method.equals("ms.channel.emit")) {
                String event = params.getString("event");
                if (event.equals("ed.installedApp.get")) {
                    conn.send(event(event, new JSONObject().put("data", apps)));
                } else if (event.equals("ed.apps.launch")) {
                    launches.add(params.getJSONObject("data"));
                } else if (event.equals("ed.apps.icon")) {
                    String iconPath = params.getJSONObject("data").getString("iconPath");
                    byte[] icon = icons.getOrDefault(iconPath, new byte[0]);
                    conn.send(event(event, new JSONObject()
                            .put("iconPath", iconPath)
                            .put("imageBase64", Base64.getEncoder().encodeToString(icon))));
                }
            }
        } catch (JSONException e) {
            conn.close(1007, e.getMessage());
        }
    }

    private static String event(String name, JSONObject data) throws JSONException {
        return new JSONObject().put("event", name).put("data", data).toString();
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        pongs.incrementAndGet();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
