/*
 * Holds one alert as the server sends it. Gson fills the fields by matching JSON keys to field
 * names, which is why the fields keep the server's capitalized names. fromJson pulls a list of
 * alerts from the "List" key of a wrapper object, and toString writes the whole model back to
 * JSON. getSnippet formats the type, date, message and marker type as lines of text for map
 * display.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import qa.isc.iEye.enums.MarkerType;

public class AlertModel {

    private int Id;
    private int AlertTypeId;
    private String AlertTypeName;
    private String Message;
    private String CreatedDate;
    private int DataSourceId;
    private boolean IsRead;
    private String Importance;
    private String Coordinates;
    private int VehicleId;
    private String VehicleName;

    /**
     * Not read from the server data unless the JSON carries a "markerType" key. Otherwise it stays
     * AlertType, which lets map code tell alerts from other marker kinds.
     */
    private MarkerType markerType = MarkerType.AlertType;

    /**
     * The root must be a JSON object, or getAsJsonObject throws. For example, {"List":[{"Id":5}]}
     * gives a list of one alert with Id 5. A missing "List" key gives null rather than an empty
     * list.
     */
    public static ArrayList<AlertModel> fromJson(String jsonObject){

        JsonObject jObject = new JsonParser().parse(jsonObject).getAsJsonObject();
        Gson gson = new Gson();

        Type listType = new TypeToken<List<AlertModel>>() {}.getType();
        return gson.fromJson( jObject.get("List"), listType);
    }

    /**
     * Returns JSON rather than a readable summary, so logging an alert shows every field,
     * markerType included.
     */
    public String toString(){
        return new Gson().toJson(this);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getAlertTypeId() {
        return AlertTypeId;
    }

    public void setAlertTypeId(int alertTypeId) {
        AlertTypeId = alertTypeId;
    }

    public String getAlertTypeName() {
        return AlertTypeName;
    }

    public void setAlertTypeName(String alertTypeName) {
        AlertTypeName = alertTypeName;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public int getDataSourceId() {
        return DataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        DataSourceId = dataSourceId;
    }

    /**
     * Backed by the JSON key "IsRead". Only the accessor names drop the prefix.
     */
    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public String getImportance() {
        return Importance;
    }

    public void setImportance(String importance) {
        Importance = importance;
    }

    public String getCoordinates() {
        return Coordinates;
    }

    public void setCoordinates(String coordinates) {
        Coordinates = coordinates;
    }

    public int getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(int vehicleId) {
        VehicleId = vehicleId;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public String getSnippet(){
        // Gives four lines, each ending in a newline: type name, created date, message, then the
        // marker type name. Null fields print as "null", so a missing message gives a line reading
        // "null".
        return String.format("%s\n%s\n%s\n%s\n", getAlertTypeName(), getCreatedDate(), getMessage(), getMarkerType());
    }
}
