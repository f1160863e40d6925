// Stand-in for the Google Maps SDK's OnMapReadyCallback: receives the in-memory GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
