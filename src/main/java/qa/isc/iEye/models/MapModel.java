/*
 * Holds a map's settings read from the "data" member of a JSON reply, and derives its centre and
 * zoom from InitialExtent. On every call, each of getLongitude, getLatitude and getZoomLevel
 * splits InitialExtent on commas and stores the parsed part in its field before returning it. When
 * InitialExtent is null, each falls back to a fixed default.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MapModel {
    private int Id;
    private String InitialExtent;
    private int MapTypeId;
    private String MapType;

    private double Longitude;
    private double Latitude;
    private float ZoomLevel;


    public static MapModel fromJson(String jsonString){
        JsonParser jsonParser=new JsonParser();
        // The reply must be a JSON object; getAsJsonObject throws IllegalStateException otherwise.
        JsonObject jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.get("data"), MapModel.class);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getInitialExtent() {
        return InitialExtent;
    }

    public void setInitialExtent(String initialExtent) {
        InitialExtent = initialExtent;
    }

    public int getMapTypeId() {
        return MapTypeId;
    }

    public void setMapTypeId(int mapTypeId) {
        MapTypeId = mapTypeId;
    }

    public String getMapType() {
        return MapType;
    }

    public void setMapType(String mapType) {
        MapType = mapType;
    }

    public double getLongitude() {
        // InitialExtent "51.5,25.3,9" gives 51.5 here, 25.3 from getLatitude and 9.0 from
        // getZoomLevel; fewer than three parts, or a part that is not a number, throws.
        if(InitialExtent != null){
            String [] initialExtent = InitialExtent.split(",");
            Longitude = Double.valueOf(initialExtent[0]);
        }else
            Longitude= 51.222504302859306;

         return Longitude;
    }

    /**
     * The next getLongitude call recomputes the field, so a value stored here is replaced on that
     * read.
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        if(InitialExtent != null){
            String [] initialExtent = InitialExtent.split(",");
            Latitude = Double.valueOf(initialExtent[1]);
        }else
            Latitude=25.376053880256386;

        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public float getZoomLevel() {
        if(InitialExtent != null){
            String [] initialExtent = InitialExtent.split(",");
            ZoomLevel = Float.valueOf(initialExtent[2]);
        }else
            ZoomLevel=9;
        return ZoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        ZoomLevel = zoomLevel;
    }
}
