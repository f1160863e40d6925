// Stand-in for the Google Maps SDK's UiSettings: keeps the zoom-controls flag.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
