/*
 * Holds one landmark as a plain bean, filled through setters or by Gson through its fields, and
 * turns its contact and description values into display text. The getters for description, contact
 * name, phone and address map a null or the literal "None" to " - ". getSnippet joins those
 * display values with radius, trigger, department and marker type into one newline-separated
 * string. The constructor fixes the marker type to LandMarkType, and no setter changes it.
 */
package qa.isc.iEye.models;

import qa.isc.iEye.enums.MarkerType;

public class LandMarkModel {
    private int Id;
    private  String Name;
    /**
     * Radius is a float, so getSnippet prints it with a decimal part; for example, 150 becomes
     * 150.0.
     */
    private float Radius;

    /**
     * Coordinates is kept as the raw string it was given; nothing here parses or checks it.
     */
    private  String Coordinates;
    private  String Trigger;
    private  String Importance;
    private  String Description;
    private  String ContactName;
    private String ContactPhoneNumber;
    private String ContactAddress;
    private String DepartmentName;
    private int IconId;
    private IconModel Icon;
    private MarkerType markerType;
    private boolean IsEmailEnabled;
    private boolean IsSoundEnabled;

    public LandMarkModel() {
        // Gson calls this no-argument constructor when it builds list items, so each deserialized
        // landmark starts with this type unless the JSON carries a markerType key.
        markerType= MarkerType.LandMarkType;
    }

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

    public float getRadius() {
        return Radius;
    }

    public void setRadius(float radius) {
        Radius = radius;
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

    /**
     * The comparison is exact and case-sensitive: "None" gives " - ", while "none" or "" is
     * returned as stored.
     */
    public String getDescription() {
        if (Description != null) {
            if (Description.equals("None"))
                return " - ";

            else
                return Description;

        } else
            return " - ";


    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getContactName() {
        if (ContactName != null) {
            if (ContactName.equals("None"))
                return " - ";

            else
                return ContactName;

        } else
            return " - ";

    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactPhoneNumber() {
        if (ContactPhoneNumber != null) {
            if (ContactPhoneNumber.equals("None"))
                return " - ";

            else
                return ContactPhoneNumber;

        } else
            return " - ";
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        ContactPhoneNumber = contactPhoneNumber;
    }

    public String getContactAddress() {

        if (ContactAddress != null) {
            if (ContactAddress.equals("None"))
                return " - ";

            else
                return ContactAddress;

        } else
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

    public IconModel getIcon() {
        return Icon;
    }

    public void setIcon(IconModel icon) {
        Icon = icon;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    /**
     * Each of the eight values is followed by a newline; a missing department prints as "null"
     * because getDepartmentName has no placeholder, unlike the contact getters.
     */
    public String getSnippet(){
        return String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n",
                getRadius(),
                getTrigger(),
                getDepartmentName(),
                getContactName(),
                getContactPhoneNumber(),
                getContactAddress(),
                getDescription(),
                getMarkerType());
    }





}
