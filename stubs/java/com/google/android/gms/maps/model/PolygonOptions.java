// Stand-in for the Google Maps SDK's PolygonOptions: the outline of a new polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    // Colors, stroke width and visibility only matter when drawing, which nothing does here.

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        return this;
    }
}
