/*
 * Enumerates six marker kinds, from vehicles and alerts to routes and geofences.
 */
package qa.isc.iEye.enums;

public enum MarkerType {
    VehicleType,
    AlertType,
    LandMarkType,
    PoiType,
    RouteType,
    GeofenceType
}
