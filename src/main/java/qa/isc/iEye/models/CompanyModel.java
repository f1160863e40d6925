/*
 * Holds the signed-in company's record. fromJson reads it from the "Object" key of a wrapper
 * object, and toJson writes the fields back out without that wrapper. The alert hub raises
 * AlertCount by one for each received alert, and reads it back to build the count it broadcasts.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CompanyModel {

    String Name;
    /**
     * Kept as a string, not as a parsed configuration object.
     */
    String Configuration;
    /**
     * Starts at whatever total the server sent. The alert hub adds one per alert on its handler
     * thread.
     */
    int AlertCount;
    String HubUrl;

    public static CompanyModel fromJson(String jsonObject){

        JsonObject jObject = new JsonParser().parse(jsonObject).getAsJsonObject();
        Gson gson = new Gson();

        return gson.fromJson( jObject.get("Object"), CompanyModel.class);
    }

    public String toJson(){
        return new Gson().toJson(this);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(String configuration) {
        Configuration = configuration;
    }

    public int getAlertCount() {
        return AlertCount;
    }

    public void setAlertCount(int alertCount) {
        AlertCount = alertCount;
    }

    public String getHubUrl() {
        return HubUrl;
    }

    public void setHubUrl(String hubUrl) {
        HubUrl = hubUrl;
    }
}
