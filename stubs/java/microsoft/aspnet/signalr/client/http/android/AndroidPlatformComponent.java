// Stands in for the ASP.NET SignalR Java client (not served by the registries): the Android platform component.
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
