/*
 * Holds a company's configuration parsed straight from a top-level JSON object, with no wrapper
 * key. Gson matches keys to field names, ignores unknown keys, and leaves missing ones null or
 * zero. No serializer is provided, so this model is only read.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

public class CompanyConfigurationModel {

    String Coordinates;
    String MapType;
    String TiledLayerUrl;
    String DynamicLayerUrl;
    int SpatialReference;
    int PhotosCount;

    /**
     * Gson returns null for empty input, so callers must check the result before use.
     */
    public static CompanyConfigurationModel fromJson(String msg){
        return new Gson().fromJson(msg, CompanyConfigurationModel.class);
    }

    public String getCoordinates() {
        return Coordinates;
    }

    public void setCoordinates(String coordinates) {
        Coordinates = coordinates;
    }

    public String getMapType() {
        return MapType;
    }

    public void setMapType(String mapType) {
        MapType = mapType;
    }

    public String getTiledLayerUrl() {
        return TiledLayerUrl;
    }

    public void setTiledLayerUrl(String tiledLayerUrl) {
        TiledLayerUrl = tiledLayerUrl;
    }

    public String getDynamicLayerUrl() {
        return DynamicLayerUrl;
    }

    public void setDynamicLayerUrl(String dynamicLayerUrl) {
        DynamicLayerUrl = dynamicLayerUrl;
    }

    public int getSpatialReference() {
        return SpatialReference;
    }

    public void setSpatialReference(int spatialReference) {
        SpatialReference = spatialReference;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }
}
