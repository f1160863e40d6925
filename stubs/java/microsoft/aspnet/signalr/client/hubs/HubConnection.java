// Stands in for the ASP.NET SignalR Java client (not served by the registries): a hub connection
// speaking the backend stand-in's own protocol (stubs/server/backend/BackendServer.java) over HTTP and JSON.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;

/**
 * start() posts to &lt;url&gt;/connect for a connection id, then a thread long-polls
 * &lt;url&gt;/poll?id= for pushed calls {Hub, Method, Args}; invoke posts {Hub, Method, Args}
 * to &lt;url&gt;/invoke?id=. A failed poll ends the loop and turns the state to Disconnected.
 */
public class HubConnection {

    private final String url;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();
    private StateChangedCallback callback;
    private ConnectionState state = ConnectionState.Disconnected;
    private volatile String id;
    private volatile HttpURLConnection poll;

    public HubConnection(String url) {
        this.url = url.replaceAll("/+$", "");
    }

    /**
     * A proxy of the same name is replaced, and a proxy can be made in any state; the real client
     * returns the existing one and throws once the connection is no longer Disconnected.
     */
    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    public void stateChanged(StateChangedCallback callback) {
        this.callback = callback;
    }

    /**
     * Blocks until the connect request ends, since SignalRFuture runs its task at once, while the
     * real client's start returns before connecting.
     */
    public SignalRFuture<Void> start() {
        setState(ConnectionState.Connecting);
        return new SignalRFuture<>(() -> {
            try {
                String connectionId = JsonParser.parseString(post("connect", "{}")).getAsJsonObject().get("Id").getAsString();
                id = connectionId;
                setState(ConnectionState.Connected);
                new Thread(() -> pollLoop(connectionId)).start();
                return null;
            } catch (IOException | RuntimeException e) {
                setState(ConnectionState.Disconnected);
                throw e;
            }
        });
    }

    public void disconnect() {
        id = null;
        HttpURLConnection current = poll;
        if (current != null)
            current.disconnect();
        setState(ConnectionState.Disconnected);
    }

    /**
     * The post also runs on the calling thread before the future is returned.
     */
    SignalRFuture<Void> invoke(String hub, String method, Object[] args) {
        JsonObject call = new JsonObject();
        call.addProperty("Hub", hub);
        call.addProperty("Method", method);
        call.add("Args", new Gson().toJsonTree(args));
        return new SignalRFuture<>(() -> {
            post("invoke?id=" + id, call.toString());
            return null;
        });
    }

    private void pollLoop(String connectionId) {
        try {
            while (connectionId.equals(id)) {
                HttpURLConnection connection = open("poll?id=" + connectionId);
                poll = connection;
                for (JsonElement element : JsonParser.parseString(read(connection)).getAsJsonArray()) {
                    JsonObject call = element.getAsJsonObject();
                    HubProxy proxy = proxies.get(call.get("Hub").getAsString().toLowerCase());
                    if (proxy != null)
                        proxy.deliver(call.get("Method").getAsString(), call.getAsJsonArray("Args"));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A failure after disconnect() or a newer start() is not a lost server.
            if (connectionId.equals(id)) {
                // Unlike the real client, which first tries to reconnect, this stub never sets
                // Reconnecting.
                id = null;
                setState(ConnectionState.Disconnected);
            }
        }
    }

    private synchronized void setState(ConnectionState newState) {
        ConnectionState oldState = state;
        state = newState;
        if (oldState != newState && callback != null)
            callback.stateChanged(oldState, newState);
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != 200)
            throw new IOException(connection.getURL() + " answered " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
