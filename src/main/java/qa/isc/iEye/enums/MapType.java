/*
 * Names the two map providers; Global.mapType defaults to Google.
 */
package qa.isc.iEye.enums;

public enum MapType {
    Google,
    Esri
}
