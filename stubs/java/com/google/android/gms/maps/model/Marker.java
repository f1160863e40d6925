// Stand-in for the Google Maps SDK's Marker: a marker kept in its in-memory GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    /**
     * Fixed at creation in this stub, whereas the SDK's Marker also has setTitle.
     */
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
