/*
 * Lists the four connection states, from connecting through reconnecting to disconnected.
 */
package qa.isc.iEye.enums;

public enum ConnectionStatusType {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
