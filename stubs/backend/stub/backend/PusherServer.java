// Stands in for the app's backend on the realtime side: a Pusher protocol server (WebSocket) whose
// private channels are authorised by Backend's api/broadcast/auth and fed by Backend's writes.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the Pusher WebSocket protocol for one app key: a connection on /app/<key> gets a random
 * socket id and an empty channel set, pusher:subscribe and pusher:unsubscribe edit that set, and
 * trigger sends an event to each socket that holds the channel. Only private- channels are checked
 * against key:HMAC-SHA256(socket id:channel). Unlike Pusher, which asks for a signature on
 * presence- channels too, this stub lets presence- channels subscribe without one and keeps no
 * member data.
 */
public class PusherServer extends WebSocketServer {
    private final String key, secret;
    private final SecureRandom random = new SecureRandom();
    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();

    PusherServer(String host, int port, String key, String secret) {
        super(new InetSocketAddress(host, port));
        this.key = key;
        this.secret = secret;
    }

    /** Starts and waits until the port is bound. */
    void begin() throws InterruptedException {
        start();
        for (int i = 0; i < 500 && getPort() <= 0; i++) Thread.sleep(10);
    }

    /** Hex HMAC-SHA256 of the text, the signature Pusher private channels use. */
    static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the event, data being JSON text, to every socket subscribed to the channel. */
    public void trigger(String channel, String event, String data) {
        channels.forEach((ws, subscribed) -> {
            if (subscribed.contains(channel)) send(ws, event, channel, data);
        });
    }

    private static void send(WebSocket ws, String event, String channel, Object data) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        if (channel != null) m.addProperty("channel", channel);
        if (data instanceof JsonElement) m.add("data", (JsonElement) data); else m.addProperty("data", (String) data);
        ws.send(m.toString());
    }

    private static void error(WebSocket ws, Integer code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", message);
        send(ws, "pusher:error", null, data);
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor().replaceAll("\\?.*", "");
        if (!path.equals("/app/" + key)) {
            error(ws, 4001, "App key " + path.replaceAll(".*/", "") + " not in this cluster.");
            ws.close(4001, "Unknown app key");
            return;
        }
        String socketId = random.nextInt(1000000) + "." + random.nextInt(1000000);
        socketIds.put(ws, socketId);
        channels.put(ws, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", socketId);
        data.addProperty("activity_timeout", 120);
        send(ws, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String event = m.has("event") ? m.get("event").getAsString() : "";
        JsonElement d = m.get("data");
        JsonObject data = d == null || d.isJsonNull() ? new JsonObject()
                : d.isJsonObject() ? d.getAsJsonObject() : JsonParser.parseString(d.getAsString()).getAsJsonObject();
        String channel = data.has("channel") ? data.get("channel").getAsString() : null;
        if (event.equals("pusher:ping")) send(ws, "pusher:pong", null, "{}");
        else if (event.equals("pusher:unsubscribe") && channel != null) channels.get(ws).remove(channel);
        else if (event.equals("pusher:subscribe") && channel != null) {
            String auth = data.has("auth") ? data.get("auth").getAsString() : "";
            if (channel.startsWith("private-") && !auth.equals(key + ":" + sign(secret, socketIds.get(ws) + ":" + channel))) {
                error(ws, null, "Invalid signature: Expected HMAC SHA256 hex digest of " + socketIds.get(ws) + ":" + channel);
                return;
            }
            channels.get(ws).add(channel);
            send(ws, "pusher_internal:subscription_succeeded", channel, "{}");
        }
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        socketIds.remove(ws);
        channels.remove(ws);
    }

    @Override
    public void onError(WebSocket ws, Exception e) {
        e.printStackTrace();
    }
}
