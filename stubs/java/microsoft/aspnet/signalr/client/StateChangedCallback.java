// Stands in for the ASP.NET SignalR Java client (not served by the registries): StateChangedCallback.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
