// Stand-in for the Google Maps SDK's GoogleMap, drawn by Google Play services: keeps markers,
// polygons, camera and map type in memory; clickMarker, clickMap and clickInfoWindow stand in
// for the taps the renderer would report.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    /**
     * Nothing is drawn, so an animation ends at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Opens the one info window of the map on this marker, rendered by the current adapter
     * (getInfoWindow, then getInfoContents when that is null); null closes it.
     */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (marker != null && infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /**
     * A marker tap: the listener runs, and unless it returns true the camera centers on the
     * marker and its info window opens.
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            cameraTarget = marker.getPosition();
            marker.showInfoWindow();
        }
    }

    /**
     * A tap on the map away from markers: the open info window closes, then the listener runs.
     */
    public void clickMap(LatLng point) {
        showInfoWindow(null);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on the open info window.
     */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /**
     * The markers on the map, in the order added; Marker.remove takes them out.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public int getMapType() {
        return mapType;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
