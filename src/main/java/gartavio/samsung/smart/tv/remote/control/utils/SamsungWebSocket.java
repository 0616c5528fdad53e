package gartavio.samsung.smart.tv.remote.control.utils;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamsungWebSocket implements WebSocketListener {

    private static SamsungWebSocket instance;

    // The websocket for the channel
    private WebSocket ws;

    // Commands and boolean cache
    private Context context;
    private String currentDeviceId;
    private boolean haveCommandToExecute;
    private String deviceIp;
    private String commandCache;
    private boolean autoClose = false;

    /**
     * Singleton instance getter
     * @return the one and single instance of this class
     */
    public static SamsungWebSocket getInstance() {
        if (instance == null) {
            instance = new SamsungWebSocket();
        }
        return instance;
    }

    /**
     * Open a socket channel for the sending of commands to the tv
     * @param context The context used to read the saved token
     * @param deviceId The deviceId of the current selected device
     * @param deviceIp the IP address of the selected tv
     */
    public void openSocket(final Context context, final String deviceId, final String deviceIp) {
        this.deviceIp = deviceIp;
        this.context = context;
        this.currentDeviceId = deviceId;

        // Prepare the rest
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    // Create a new WebSocketFactory instance.
                    WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(10000);

                    //for wss: the TV's self-signed certificate is pinned on the first connect,
                    //and stands for the host name check, as it does not name the TV's address
                    factory.setSSLContext(PinnedSSLContext.getInstance("TLS", context, deviceId));
                    factory.setVerifyHostname(false);

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    // Get previously saved token, if any
                    String token = AppPreferences.getInstance(context).getString(deviceId + "_token");
                    if (ws != null) {
                        ws.disconnect();
                    }
                    if (token.length() == 0) {
                        String url = "https://" + deviceIp + ":8002/api/v2/channels/samsung.remote.control?name=" + Base64.encodeToString("UniMote".getBytes("UTF-8"), Base64.NO_WRAP);
                        ws = factory.createSocket(url);

                    } else {
                        String url = "https://" + deviceIp + ":8002/api/v2/channels/samsung.remote.control?name=" + Base64.encodeToString("UniMote".getBytes("UTF-8"), Base64.NO_WRAP) + "&token=" + token;
                        ws = factory.createSocket(url);
                    }

                    // Register a listener to receive WebSocket events.
                    ws.addListener(SamsungWebSocket.this);
                    // Connect to the server and perform an opening handshake.
                    ws.connect();

                } catch (Exception e) {
                    e.printStackTrace();
                    haveCommandToExecute = false;
                    autoClose = false;
                }

            }
        };
        t.start();
    }

    /**
     * Cache a command to be executed when a new socket is being established
     * @param context The context used to read the saved token
     * @param deviceId The deviceId of the current selected device
     * @param deviceIp the IP address of the selected tv
     * @param command the cached command to execute when socket is opened
     */
    public void openSocketWithCommand(final Context context, final String deviceId, final String deviceIp, String command) {
        openSocket(context, deviceId, deviceIp);
        this.haveCommandToExecute = true;
        this.commandCache = command;
    }

    /**
     * Cache a command to be executed when a new socket is being established
     * @param context The context used to read the saved token
     * @param deviceId The deviceId of the current selected device
     * @param deviceIp the IP address of the selected tv
     * @param command the cached command to execute when socket is opened
     * @param autoClose A flag indicating if the socket should auto close
     */
    public void openSocketWithCommand(final Context context, final String deviceId, final String deviceIp, String command, boolean autoClose) {
        openSocket(context, deviceId, deviceIp);
        this.haveCommandToExecute = true;
        this.commandCache = command;
        this.autoClose = autoClose;
    }

    /**
     * Close the web socket
     */
    public void closeSocket() {
        Thread t = new Thread() {

            @Override
            public void run() {
                synchronized (SamsungWebSocket.this) {
                    if (ws != null && ws.isOpen()) {
                        ws.disconnect();
                        ws = null;
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Send a string message to the connected websocket
     *
     * @param text The json message to send
     */
    public synchronized void sendMessage(String text) {
        if (this.ws != null && this.ws.isOpen()) {
            this.ws.sendText(text);
        }
    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {

    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {

    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // A socket that a later openSocket has replaced while it was connecting
        if (websocket != ws) {
            websocket.disconnect();
        }
    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {

    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {

    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {

    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {

    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onSendingHandshake(WebSocket websocket, String requestLine, List<String[]> headers) throws Exception {

    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {

    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    /**
     * This handles incoming text messages from websocket:
     * the channel connect event, the installed apps list and app icons
     */
    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        final JSONObject jsonObj = new JSONObject(text);
        String event = jsonObj.getString("event");
        if (event.equals("ms.channel.connect")) {

            // Connected event, so when this is the case let's check
            // if you need to save the token
            JSONObject data = jsonObj.getJSONObject("data");
            if (data != null && !data.isNull("token")) {
                // Token is in the data so let's save it
                String token = data.getString("token");
                AppPreferences.getInstance(context).saveData(this.currentDeviceId + "_token", token);
            }

            // Send any command which was cached before
            if (this.haveCommandToExecute) {
                this.haveCommandToExecute = false;
                sendMessage(this.commandCache);

                // Wait a bit for the command
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        timer.cancel();
                        if(!autoClose) {
                            sendKeyCommand("KEY_ENTER");
                        }
                        else {
                            autoClose = false;
                            closeSocket();
                        }
                    }
                }, 1500);
            }
        } else if (event.equals("ed.installedApp.get")) {
            try {
                JSONArray appData = jsonObj.getJSONObject("data").getJSONArray("data");
                Intent intent = new Intent("APPS_LIST");
                intent.putExtra("apps", appData.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {

            }
        } else if (event.equals("ed.apps.icon")) {
            final JSONObject data = jsonObj.getJSONObject("data");
            Intent intent = new Intent("NEW_ICON");
            intent.putExtra("iconPath", data.getString("iconPath"));
            intent.putExtra("iconBase64", data.getString("imageBase64"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onTextMessage(WebSocket websocket, byte[] data) throws Exception {

    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {

    }

    @Override
    public void onThreadCreated(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadStarted(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {

    }

    /**
     * Send a key command to the socket
     *
     * @param command The key command to send
     */
    public void sendKeyCommand(final String command) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.remote.control");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("Cmd", "Click");
                        paramsObj.put("DataOfCmd", command);
                        paramsObj.put("Option", "false");
                        paramsObj.put("TypeOfRemote", "SendRemoteKey");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                } else {
                    if (context != null && deviceIp != null && deviceIp.length() > 0) {
                        openSocket(context, currentDeviceId, deviceIp);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Retrieve the apps which are installed on the connected smart tv
     */
    public void getApps() {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.channel.emit");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("data", "");
                        paramsObj.put("event", "ed.installedApp.get");
                        paramsObj.put("to", "host");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Launch an application on the smart tv
     *
     * @param appId The id of the application to launch
     * @param appType The type of application to launch (2 launches as a deep link)
     */
    public void launchApp(final String appId, final int appType) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.channel.emit");
                        JSONObject paramsObj = new JSONObject();
                        JSONObject dataObj = new JSONObject();
                        if (appType == 2) {
                            dataObj.put("action_type", "DEEP_LINK");
                        } else {
                            dataObj.put("action_type", "NATIVE_LAUNCH");
                        }
                        dataObj.put("appId", appId);

                        paramsObj.put("data", dataObj);
                        paramsObj.put("event", "ed.apps.launch");
                        paramsObj.put("to", "host");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Get an icon from the smart tv
     *
     * @param iconId The id of the icon
     */
    public void getIcon(final String iconId) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.channel.emit");
                        JSONObject paramsObj = new JSONObject();
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("iconPath", iconId);
                        paramsObj.put("data", dataObj);
                        paramsObj.put("event", "ed.apps.icon");
                        paramsObj.put("to", "host");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Send a release command for a key to the smart tv
     * Used in combination with sendCommandPress to press and release a button
     * @param command The key to release
     */
    public void sendCommandRelease(final String command) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.remote.control");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("Cmd", "Release");
                        paramsObj.put("DataOfCmd", command);
                        paramsObj.put("Option", "false");
                        paramsObj.put("TypeOfRemote", "SendRemoteKey");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Send a key press to the smart tv
     * Used in combination with sendCommandRelease to press and release a button
     * @param command The key to press and hold
     */
    public void sendCommandPress(final String command) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.remote.control");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("Cmd", "Press");
                        paramsObj.put("DataOfCmd", command);
                        paramsObj.put("Option", "false");
                        paramsObj.put("TypeOfRemote", "SendRemoteKey");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Send the user's touch to the smart tv touchpad
     * @param touchX The x position of the touch
     * @param touchY The y position of the touch
     */
    public void sendCommandTouchMove(final int touchX, final int touchY) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.remote.control");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("Cmd", "Move");
                        paramsObj.put("TypeOfRemote", "ProcessMouseDevice");

                        JSONObject position = new JSONObject();
                        position.put("x", touchX);
                        position.put("y", touchY);
                        position.put("Time", System.currentTimeMillis());

                        paramsObj.put("position", position);

                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Send a string to be entered via input to the smart tv
     *
     * @param text The text to show in the input box and enter
     */
    public void sendTextData(final String text) {
        Thread t = new Thread() {

            @Override
            public void run() {
                if (isConnected()) {

                    final JSONObject methodObj = new JSONObject();

                    try {
                        methodObj.put("method", "ms.remote.control");
                        JSONObject paramsObj = new JSONObject();
                        paramsObj.put("Cmd", Base64.encodeToString(text.getBytes(), Base64.DEFAULT));
                        paramsObj.put("TypeOfRemote", "SendInputString");
                        paramsObj.put("DataOfCmd", "base64");
                        methodObj.put("params", paramsObj);

                        sendMessage(methodObj.toString());
                    } catch (JSONException ex) {

                    }
                }
            }
        };
        t.start();
    }

    /**
     * Is the socket connected and open and ready to receive remote commands
     * @return true when the socket is open and ready, false otherwise
     */
    public synchronized boolean isConnected() {
        return this.ws != null && this.ws.isOpen();
    }
}
