/*
 * Parses a full paged geofence reply: record and page totals, a success flag, and the geofence
 * list. Gson maps the public fields by name from a top-level object, and toString writes them back
 * as JSON.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class GeofenceResponseModel {

    public int TotalRecords;
    public int TotalPages;
    public boolean Success;
    public ArrayList<GeofenceModel> List;

    public static GeofenceResponseModel fromJson(String msg){
        return new Gson().fromJson(msg, GeofenceResponseModel.class);
    }

    public String toString(){
        return new Gson().toJson(this);
    }
}
