/*
 * Runs SamsungWebSocket against a TvServer on the loopback address, with a new server per test. It
 * checks pairing and token reuse, certificate pinning, the JSON of remote-control messages, the
 * cached-command flow, and the app list, launch and icon requests. Checks poll with await, which
 * also idles the main looper so local broadcasts arrive. Each test uses its own device id, so keys
 * such as tv1_token and tv1_cert belong to one test.
 */
package gartavio.samsung.smart.tv.remote.control.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import gartavio.samsung.smart.tv.remote.control.stubs.TvServer;

@RunWith(RobolectricTestRunner.class)
public class SamsungWebSocketTest {

    /** The TV stand-in listens on this machine. */
    private static final String TV_ADDRESS = "127.0.0.1";

    private final SamsungWebSocket socket = SamsungWebSocket.getInstance();
    private Context context;
    private TvServer tv;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        tv = new TvServer(TV_ADDRESS);
        tv.startAndWait();
    }

    @After
    public void tearDown() throws Exception {
        // The finally stops the server even when waiting for the close times out.
        try {
            close();
        } finally {
            tv.stop(1000);
        }
    }

    private static void await(BooleanSupplier condition) {
        // Gives each condition ten seconds, checked every 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Local broadcasts are delivered on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void open(String deviceId) {
        socket.openSocket(context, deviceId, TV_ADDRESS);
        awaitStarted();
    }

    /**
     * The client reports open before its reading and writing threads start, and loses what is sent
     * or closed in between: a ping that it answers shows that they run.
     */
    private void awaitStarted() {
        // Waits until the client reports connected and the server holds exactly one connection.
        await(() -> socket.isConnected() && tv.getConnections().size() == 1);
        // The pong count is read before the ping, so a pong from earlier cannot satisfy the wait.
        int pongs = tv.pongs.get();
        tv.getConnections().iterator().next().sendPing();
        await(() -> tv.pongs.get() > pongs);
    }

    private void close() {
        socket.closeSocket();
        await(() -> !socket.isConnected() && tv.getConnections().isEmpty());
    }

    private JSONObject remoteControl(int index) {
        // Messages arrive asynchronously, so this waits until the message at that index exists;
        // index 0 is the first.
        await(() -> tv.remoteControl.size() > index);
        return tv.remoteControl.get(index);
    }

    @Test
    public void pairingSavesTheTokenAndSendsItOnTheNextConnect() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance(context);
        open("tv1");
        // Pairing is done once the token the server sent is stored under the device id plus
        // _token.
        await(() -> preferences.getString("tv1_token").length() > 0);
        String token = preferences.getString("tv1_token");
        // The first connect carries an empty token, and the token the server then sent is the one
        // saved.
        assertEquals("", tv.connectTokens.get(0));
        assertEquals(tv.sentTokens.get(0), token);

        close();
        open("tv1");
        // On reconnect the saved token goes out with the connect. The server answers with an empty
        // token, and the stored one is left unchanged.
        await(() -> tv.sentTokens.size() == 2);
        assertEquals(token, tv.connectTokens.get(1));
        assertEquals("", tv.sentTokens.get(1));
        assertEquals(token, preferences.getString("tv1_token"));

        // The TV's certificate was pinned on the first connect: one with another is refused.
        close();
        tv.stop(1000);
        tv = new TvServer(TV_ADDRESS);
        tv.startAndWait();
        socket.openSocket(context, "tv1", TV_ADDRESS);
        // A fixed sleep rather than await, since the test waits for something that must not
        // happen.
        Thread.sleep(2000);
        assertFalse(socket.isConnected());
        // No connect reached the server, so the connection was refused before any token was
        // exchanged.
        assertTrue(tv.connectTokens.isEmpty());
    }

    @Test
    public void remoteInputArrivesAsSent() throws Exception {
        open("tv2");
        close();
        // Sent while closed, a key opens the socket again and is not sent.
        socket.sendKeyCommand("KEY_VOLUP");
        // awaitStarted rather than open, because the key above is what opened the socket again.
        awaitStarted();

        socket.sendKeyCommand("KEY_MUTE");
        JSONObject click = remoteControl(0);
        assertEquals("Click", click.getString("Cmd"));
        assertEquals("KEY_MUTE", click.getString("DataOfCmd"));
        assertEquals("SendRemoteKey", click.getString("TypeOfRemote"));

        socket.sendCommandPress("KEY_UP");
        assertEquals("Press", remoteControl(1).getString("Cmd"));
        assertEquals("KEY_UP", remoteControl(1).getString("DataOfCmd"));
        socket.sendCommandRelease("KEY_UP");
        assertEquals("Release", remoteControl(2).getString("Cmd"));
        assertEquals("KEY_UP", remoteControl(2).getString("DataOfCmd"));

        // Touch moves go out as ProcessMouseDevice messages, with x and y inside a position
        // object.
        socket.sendCommandTouchMove(10, 20);
        JSONObject move = remoteControl(3);
        assertEquals("Move", move.getString("Cmd"));
        assertEquals("ProcessMouseDevice", move.getString("TypeOfRemote"));
        assertEquals(10, move.getJSONObject("position").getInt("x"));
        assertEquals(20, move.getJSONObject("position").getInt("y"));

        socket.sendTextData("Hello");
        JSONObject text = remoteControl(4);
        assertEquals("SendInputString", text.getString("TypeOfRemote"));
        assertEquals("base64", text.getString("DataOfCmd"));
        // Text goes out Base64-encoded in Cmd ("Hello" becomes SGVsbG8=), and DataOfCmd names the
        // encoding; trim allows whitespace around it.
        assertEquals("SGVsbG8=", text.getString("Cmd").trim());
        // Exactly five messages: the KEY_VOLUP sent while closed never reached the server.
        assertEquals(5, tv.remoteControl.size());
    }

    @Test
    public void theCachedCommandIsSentOnConnectThenEnterOrClose() throws Exception {
        String home = "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"KEY_HOME\","
                + "\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}";
        // Opening with a command sends it once connected, and the client then follows with
        // KEY_ENTER.
        socket.openSocketWithCommand(context, "tv3", TV_ADDRESS, home);
        assertEquals("KEY_HOME", remoteControl(0).getString("DataOfCmd"));
        long sent = System.currentTimeMillis();
        assertEquals("KEY_ENTER", remoteControl(1).getString("DataOfCmd"));
        // The ENTER must arrive more than a second after the HOME was seen.
        assertTrue(System.currentTimeMillis() - sent > 1000);

        close();
        // With the extra true argument the socket closes after the command instead of sending
        // ENTER, so three messages arrive in all.
        socket.openSocketWithCommand(context, "tv3", TV_ADDRESS, home, true);
        assertEquals("KEY_HOME", remoteControl(2).getString("DataOfCmd"));
        await(() -> tv.getConnections().isEmpty());
        assertFalse(socket.isConnected());
        assertEquals(3, tv.remoteControl.size());
    }

    @Test
    public void appsAreListedLaunchedAndTheirIconsFetched() throws Exception {
        JSONArray apps = new JSONArray()
                .put(new JSONObject().put("appId", "111").put("name", "Video"))
                .put(new JSONObject().put("appId", "222").put("name", "Music"));
        tv.setApps(apps);
        tv.putIcon("/icons/111.png", new byte[] { 1, 2, 3 });
        Map<String, Intent> received = new ConcurrentHashMap<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.put(intent.getAction(), intent);
            }
        };
        IntentFilter filter = new IntentFilter("APPS_LIST");
        filter.addAction("NEW_ICON");
        // LocalBroadcastManager delivers on the main looper, which await keeps idling.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        open("tv4");

        socket.getApps();
        await(() -> received.containsKey("APPS_LIST"));
        assertEquals(apps.toString(), new JSONArray(received.get("APPS_LIST").getStringExtra("apps")).toString());

        // The second argument selects the launch type: the assertions below expect 2 to give
        // DEEP_LINK and 1 to give NATIVE_LAUNCH.
        socket.launchApp("111", 2);
        // Each launch is awaited before the next, so their order at the server is fixed.
        await(() -> tv.launches.size() == 1);
        socket.launchApp("222", 1);
        await(() -> tv.launches.size() == 2);
        assertEquals("111", tv.launches.get(0).getString("appId"));
        assertEquals("DEEP_LINK", tv.launches.get(0).getString("action_type"));
        assertEquals("222", tv.launches.get(1).getString("appId"));
        assertEquals("NATIVE_LAUNCH", tv.launches.get(1).getString("action_type"));

        socket.getIcon("/icons/111.png");
        await(() -> received.containsKey("NEW_ICON"));
        assertEquals("/icons/111.png", received.get("NEW_ICON").getStringExtra("iconPath"));
        // The icon bytes 1, 2 and 3 come back Base64-encoded as AQID.
        assertEquals("AQID", received.get("NEW_ICON").getStringExtra("iconBase64"));
    }
}
