/*
 * Builds info-window contents for point-of-interest markers, reading the snippet's
 * newline-separated lines as department, contact name, phone, address, description and marker type
 * beneath the marker title. getInfoWindow returns null, so the map supplies the frame and asks
 * getInfoContents for what goes inside.
 */
package qa.isc.iEye.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import qa.isc.iEye.R;

public class PointOfInterestWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public PointOfInterestWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        String snippet = marker.getSnippet();
        // Six lines are expected; split discards trailing empty ones, so blank final fields leave
        // too few lines and the later index reads throw.
        String[] d = snippet.split("\\n");
        View v = inflater.inflate(R.layout.point_of_interest_info_window, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(marker.getTitle());

        LinearLayout dept_layout = v.findViewById(R.id.dept_layout);
        // Department comes first here, unlike the other marker snippets; the text null hides its
        // row.
        if (d[0].equals("null")) {
            dept_layout.setVisibility(View.GONE);
        } else {
            dept_layout.setVisibility(View.VISIBLE);
            TextView dept_name = v.findViewById(R.id.dept_name);
            dept_name.setText(d[0]);
        }

        TextView contact_name = v.findViewById(R.id.contact_name);
        contact_name.setText(d[1]);

        TextView contact_phone = v.findViewById(R.id.contact_phone);
        contact_phone.setText(d[2]);

        TextView contact_address = v.findViewById(R.id.contact_address);
        contact_address.setText(d[3]);

        TextView point_of_interest_description = v.findViewById(R.id.point_of_interest_description);
        point_of_interest_description.setText(d[4]);

        TextView markerType = v.findViewById(R.id.markerType);
        // The sixth line, index 5, fills the marker type label.
        markerType.setText(d[5]);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
