/*
 * Holds one point of interest as a plain bean and produces its display text. The description and
 * contact getters map a null or the literal "None" to " - ". getSnippet joins the department,
 * those four values and the marker type into six newline-terminated lines. The constructor fixes
 * the marker type to PoiType, and no setter changes it.
 */
package qa.isc.iEye.models;

import qa.isc.iEye.enums.MarkerType;

public class PointOfInterestModel {
    private int Id;
    private  String Name;
    private  String Coordinates;
    private  String Description;
    private  String ContactName;
    private String ContactPhoneNumber;
    private String ContactAddress;

    private int IconId;
    private IconModel Icon;
    private  String DepartmentName;
    private MarkerType markerType;

    public PointOfInterestModel() {
        // Gson calls this no-argument constructor for each list item, so deserialized points start
        // as PoiType unless the JSON holds a markerType key.
        markerType= MarkerType.PoiType;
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

    /**
     * Coordinates is returned exactly as stored, with no parsing.
     */
    public String getCoordinates() {
        return Coordinates;
    }

    public void setCoordinates(String coordinates) {
        Coordinates = coordinates;
    }

    /**
     * For example, null or "None" gives " - ", while "Main gate" is returned as is; the check is
     * case-sensitive, so "NONE" passes through.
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

    /**
     * IconId and Icon are separate fields; setting one does not update the other.
     */
    public int getIconId() {
        return IconId;
    }

    public void setIconId(int iconId) {
        IconId = iconId;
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
     * Unlike the landmark snippet, this has no radius or trigger; a null department prints as
     * "null" because its getter has no placeholder.
     */
    public String getSnippet(){
        return String.format("%s\n%s\n%s\n%s\n%s\n%s\n",
                getDepartmentName(),
                getContactName(),
                getContactPhoneNumber(),
                getContactAddress(),
                getDescription(),
                getMarkerType());
    }
}
