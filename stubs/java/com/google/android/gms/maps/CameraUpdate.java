// Stand-in for the Google Maps SDK's CameraUpdate: a new camera target and/or zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    // A null target or a NaN zoom leaves that part of the camera as it is.
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
