/*
 * Renders info-window contents for landmark markers: under the marker title, the newline-separated
 * snippet supplies radius, trigger, department, contact name, phone, address, description and
 * marker type, in that order. Returning null from getInfoWindow keeps the map's default window
 * frame.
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

public class LandMarkInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public LandMarkInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        String snippet = marker.getSnippet();
        // Eight lines are read by index; a snippet with fewer throws on access, and that includes
        // one whose last lines are empty, because split drops them.
        String[] d = snippet.split("\\n");
        View v = inflater.inflate(R.layout.landmark_info_window, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView radius = v.findViewById(R.id.radius);
        radius.setText(d[0]);

        TextView trigger = v.findViewById(R.id.trigger);
        trigger.setText(d[1]);

        LinearLayout dept_layout = v.findViewById(R.id.dept_layout);
        // A department of exactly the string null hides its row; visibility is set in both
        // branches.
        if (d[2].equals("null")) {
            dept_layout.setVisibility(View.GONE);
        } else {
            dept_layout.setVisibility(View.VISIBLE);
            TextView dept_name = v.findViewById(R.id.dept_name);
            dept_name.setText(d[2]);
        }

        TextView contact_name = v.findViewById(R.id.contact_name);
        contact_name.setText(d[3]);

        TextView contact_phone = v.findViewById(R.id.contact_phone);
        contact_phone.setText(d[4]);

        TextView contact_address = v.findViewById(R.id.contact_address);
        contact_address.setText(d[5]);

        TextView landmark_description = v.findViewById(R.id.landmark_description);
        landmark_description.setText(d[6]);

        TextView markerType = v.findViewById(R.id.markerType);
        markerType.setText(d[7]);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the map call getInfoContents and place the result inside its
        // default frame.
        return null;
    }
}
