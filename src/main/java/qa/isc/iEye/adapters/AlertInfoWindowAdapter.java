/*
 * Supplies map info-window contents for alert markers: the marker snippet is split on newlines,
 * and its first four lines fill the alert type, date, message and marker type fields of an
 * inflated layout, with the marker title on top. getInfoWindow returns null, so the map keeps its
 * default frame around these contents.
 */
package qa.isc.iEye.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import qa.isc.iEye.R;
import qa.isc.iEye.helpers.Helper;

public class AlertInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public AlertInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        String snippet = marker.getSnippet();
        String[] data = snippet.split("\\n");
        // A snippet of fewer than four lines returns null, which leaves the map to draw its
        // default contents.
        if (data.length > 3) {
            View v = inflater.inflate(R.layout.alert_info_window, null);

            TextView title = v.findViewById(R.id.title);
            title.setText(marker.getTitle());

            TextView alertTypeName = v.findViewById(R.id.alertTypeName);
            alertTypeName.setText(data[0]);

            TextView date = v.findViewById(R.id.date);
            if (data[1] != null) {
                date.setText(Helper.formatDate(data[1]));
            }

            TextView message = v.findViewById(R.id.message);
            message.setText(data[2]);

            TextView markerType = v.findViewById(R.id.markerType);
            markerType.setText(data[3]);
            return v;
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
