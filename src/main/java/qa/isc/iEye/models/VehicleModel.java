/*
 * Holds one vehicle's position, motion, driver and fleet details and turns them into display text.
 * The constructor sets the id, the name and the VehicleType marker; every other value arrives
 * through setters. Several getters convert raw values for display: the driver name and phone map a
 * null or "None" to " - ", the ignition text comes from the engine flag, and the GPS text comes
 * from its boolean. getSnippet joins fourteen values into newline-terminated lines.
 */
package qa.isc.iEye.models;

import android.graphics.Bitmap;

import qa.isc.iEye.enums.MarkerType;

public class VehicleModel {
    private int Id;
    private String Name;
    /**
     * Longitude and latitude are kept as strings, so they are shown exactly as set and never
     * parsed here.
     */
    private String Longitude;
    private String Latitude;
    /**
     * Speed, heading and odometer are longs with no unit conversion or range check.
     */
    private long Speed;
    private long Heading;
    private long Odometer;
    private String ServerDate;
    private boolean IsEngineOn;
    private String DriverName;
    private String DriverPhone;
    private String PlateNumber;
    private String FleetName;
    private String Ignition;
    private String GpsDate;
    private boolean IsGpsValid;
    private String DepartmentName;
    private boolean IsChecked;
    private int SubFleetId;
    /**
     * Holds an Android Bitmap set from outside; this class never creates or recycles it.
     */
    private Bitmap bitmap;
    private int FleetId;
    private MarkerType markerType;

    private String Snippet;
    private IconModel Icon;

    /**
     * With no no-argument constructor, every instance is built with an id and a name; the other
     * fields start at 0, false or null.
     */
    public VehicleModel(int id,String name){
        markerType=MarkerType.VehicleType;
        Id=id;
        Name=name;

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

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public long getSpeed() {
        return Speed;
    }

    public void setSpeed(long speed) {
        Speed = speed;
    }

    public long getHeading() {
        return Heading;
    }

    public void setHeading(long heading) {
        Heading = heading;
    }

    public long getOdometer() {
        return Odometer;
    }

    public void setOdometer(long odometer) {
        Odometer = odometer;
    }

    public String getServerDate() {
        return ServerDate;
    }

    public void setServerDate(String serverDate) {
        ServerDate = serverDate;
    }

    public boolean isEngineOn() {
        return IsEngineOn;
    }

    public void setEngineOn(boolean engineOn) {
        IsEngineOn = engineOn;
    }

    /**
     * Null and the exact string "None" both give " - "; any other value, including "" or "none",
     * is returned unchanged.
     */
    public String getDriverName() {
        if(DriverName != null){
            if(DriverName.equals("None"))
                return " - ";

            else
                return DriverName;

        }else
            return " - ";
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getDriverPhone() {
        if(DriverPhone != null){
            if(DriverPhone.equals("None"))
                return " - ";

            else
                return DriverPhone;

        }else
            return " - ";
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public void setDriverPhone(String driverPhone) {
        DriverPhone = driverPhone;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        PlateNumber = plateNumber;
    }

    public String getFleetName() {
        return FleetName;
    }

    public void setFleetName(String fleetName) {
        FleetName = fleetName;
    }

    /**
     * The result depends only on IsEngineOn: true gives "On", and false gives "Off".
     */
    public String getIgnition() {
        if(isEngineOn())
            return "On";
        else
            return "Off";
    }

    public void setIgnition(String ignition) {
        Ignition = ignition;
    }

    public String getGpsDate() {
        return GpsDate;
    }

    public void setGpsDate(String gpsDate) {
        GpsDate = gpsDate;
    }

    /**
     * Returns a String rather than a boolean: "Fixed" when IsGpsValid is true, otherwise "Not
     * Fixed".
     */
    public String isGpsValid() {
        if(IsGpsValid)
            return "Fixed";
        else
            return "Not Fixed";
    }

    public void setGpsValid(boolean gpsValid) {
        IsGpsValid = gpsValid;
    }

    /**
     * IsChecked has no effect on the snippet; it is only stored and returned.
     */
    public boolean isChecked() {
        return IsChecked;
    }

    public void setChecked(boolean checked) {
        IsChecked = checked;
    }

    public int getSubFleetId() {
        return SubFleetId;
    }

    public void setSubFleetId(int subFleetId) {
        SubFleetId = subFleetId;
    }

    public int getFleetId() {
        return FleetId;
    }

    public void setFleetId(int fleetId) {
        FleetId = fleetId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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
     * Unlike in the landmark and point models, the marker type here can be replaced after
     * construction.
     */
    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    /**
     * Prints fourteen lines in this fixed order, plate number first and marker type last. For
     * example, speed 60 prints as "60", while a null plate, coordinate, department, fleet or date
     * prints as "null" because those getters add no placeholder.
     */
    public String getSnippet(){
        return String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n",
               getPlateNumber(),
                getSpeed(),
                getIgnition(),
                getLatitude(),
                getLongitude(),
                getDepartmentName(),
                getFleetName(),
                getDriverName(),
                getDriverPhone(),
                getOdometer(),
                isGpsValid(),
                getGpsDate(),
                getServerDate(),
                getMarkerType());
    }
}
