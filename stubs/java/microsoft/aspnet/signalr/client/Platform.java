// Stands in for the ASP.NET SignalR Java client (not served by the registries): Platform.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {

    /**
     * The real client takes its HTTP stack from the component; this stand-in always uses
     * HttpURLConnection, so there is nothing to load.
     */
    public static void loadPlatformComponent(AndroidPlatformComponent component) {
    }
}
