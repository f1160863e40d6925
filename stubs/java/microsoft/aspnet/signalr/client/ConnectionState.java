// Stands in for the ASP.NET SignalR Java client (not served by the registries): ConnectionState.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
