/*
 * Holds one geofence for map display, filled by Gson from JSON keys matching the field names. The
 * marker type is fixed to GeofenceType unless the JSON supplies one. The three contact getters
 * replace a null value or the literal "None" with " - ". getSnippet joins eight values into
 * newline-separated text for a marker.
 */
package qa.isc.iEye.models;

import qa.isc.iEye.enums.MarkerType;

public class GeofenceModel {

    private int Id;
    private String Name;
    private String Type;
    private String Coordinates;
    private String Trigger;
    private String Importance;
    private float Speed;
    private String DepartmentName;
    private String ContactName;
    private String ContactPhoneNumber;
    private String ContactAddress;

    private MarkerType markerType = MarkerType.GeofenceType;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCoordinates() {
        return Coordinates;
    }

    public void setCoordinates(String coordinates) {
        Coordinates = coordinates;
    }

    public String getTrigger() {
        return Trigger;
    }

    public void setTrigger(String trigger) {
        Trigger = trigger;
    }

    public String getImportance() {
        return Importance;
    }

    public void setImportance(String importance) {
        Importance = importance;
    }

    public float getSpeed() {
        return Speed;
    }

    public void setSpeed(float speed) {
        Speed = speed;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    /**
     * For example, null or "None" returns " - ", while "Ali" returns "Ali". The match is
     * case-sensitive, so "none" is returned unchanged.
     */
    public String getContactName() {
        if(ContactName != null && !ContactName.equals("None"))
            return ContactName;
        else
            return " - ";
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    /**
     * Same substitution as the contact name: null or exactly "None" becomes " - ".
     */
    public String getContactPhoneNumber() {
        if(ContactPhoneNumber != null && !ContactPhoneNumber.equals("None"))
            return ContactPhoneNumber;
        else
            return " - ";
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        ContactPhoneNumber = contactPhoneNumber;
    }

    /**
     * Same substitution again, so the snippet never shows "None" for the address.
     */
    public String getContactAddress() {
        if(ContactAddress != null && !ContactAddress.equals("None"))
            return ContactAddress;
        else
            return " - ";
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public void setContactAddress(String contactAddress) {
        ContactAddress = contactAddress;
    }

    public String getSnippet(){
        // Gives eight lines in a fixed order, ending with the marker type. Speed prints as a
        // float, so 60 appears as "60.0". A null importance, trigger or department prints as
        // "null", because those getters do no substitution.
        return String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", getImportance(), getTrigger(), getSpeed(), getDepartmentName(),
                getContactName(), getContactPhoneNumber(), getContactAddress(), getMarkerType());
    }
}
