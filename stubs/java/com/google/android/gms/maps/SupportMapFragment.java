// Stand-in for the Google Maps SDK's SupportMapFragment, whose map Google Play services draws:
// shows a plain placeholder and hands out one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap googleMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(232, 232, 224));
        return placeholder;
    }

    /**
     * Answers later on the main thread, as the real fragment does; every call gets the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
