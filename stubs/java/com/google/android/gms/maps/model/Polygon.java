// Stand-in for the Google Maps SDK's Polygon: a polygon kept in its in-memory GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final GoogleMap map;
    private final List<LatLng> points;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.getPolygons().remove(this);
    }
}
