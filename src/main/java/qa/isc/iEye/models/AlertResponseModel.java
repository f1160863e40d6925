/*
 * Parses a full paged alert reply: record and page totals, a success flag, and the alert list.
 * Gson maps the public fields by name from a top-level object, and toString writes them back as
 * JSON.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AlertResponseModel {

    public int TotalRecords;
    public int TotalPages;
    public boolean Success;
    public ArrayList<AlertModel> List;

    public static AlertResponseModel fromJson(String msg){
        return new Gson().fromJson(msg, AlertResponseModel.class);
    }

    public String toString(){
        return new Gson().toJson(this);
    }
}
