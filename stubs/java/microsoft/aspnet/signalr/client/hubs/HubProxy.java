// Stands in for the ASP.NET SignalR Java client (not served by the registries): a hub proxy.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Method;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private final HubConnection connection;
    private final String hubName;
    private final Gson gson = new Gson();
    private volatile Object handler;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /**
     * Calls the server pushes to this hub go to the handler's public method of the same name and
     * argument count.
     */
    public void subscribe(Object handler) {
        this.handler = handler;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    /**
     * Converts each argument to the parameter's type; a String parameter given a JSON object or
     * array receives its JSON text.
     */
    void deliver(String method, JsonArray args) {
        Object target = handler;
        if (target == null)
            return;
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(method) || types.length != args.size())
                continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                JsonElement arg = args.get(i);
                values[i] = types[i] == String.class && !arg.isJsonPrimitive() && !arg.isJsonNull()
                        ? arg.toString() : gson.fromJson(arg, types[i]);
            }
            try {
                m.invoke(target, values);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            return;
        }
    }
}
