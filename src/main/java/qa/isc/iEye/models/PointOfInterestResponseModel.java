/*
 * Wraps one page of points of interest with record and page counts and a success flag; Gson reads
 * it from JSON and writes it back under these exact field names.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PointOfInterestResponseModel {
    public ArrayList<PointOfInterestModel> List;
    public int TotalRecords;
    public int TotalPages;
    public boolean Success;

    public static PointOfInterestResponseModel fromJson(String jsonString){
        Gson gson = new Gson();
        return gson.fromJson(jsonString,PointOfInterestResponseModel.class
        );
    }
    @Override
    public String toString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
