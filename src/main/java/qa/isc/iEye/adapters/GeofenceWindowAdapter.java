/*
 * Fills the info window for geofence markers from the marker snippet, whose newline-separated
 * lines give, in order, importance, trigger, speed, department, contact name, phone, address and
 * marker type. The map calls getInfoContents for a shown marker; getInfoWindow returns null, so
 * only the contents are replaced, not the frame.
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

public class GeofenceWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public GeofenceWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        String snippet = marker.getSnippet();
        // At least eight lines are needed; split drops trailing empty lines, so a snippet ending
        // in blank fields is shorter and indexing past its end throws.
        String[] d = snippet.split("\\n");
        View v = inflater.inflate(R.layout.geofence_info_window, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView importance = v.findViewById(R.id.importance);
        importance.setText(d[0]);

        TextView trigger = v.findViewById(R.id.trigger);
        trigger.setText(d[1]);

        TextView speed = v.findViewById(R.id.speed);
        speed.setText(d[2]);

        LinearLayout dept_layout = v.findViewById(R.id.dept_layout);
        // The literal text null marks a geofence without a department, and the whole department
        // row is hidden.
        if (d[3].equals("null")) {
            dept_layout.setVisibility(View.GONE);
        } else {
            dept_layout.setVisibility(View.VISIBLE);
            TextView dept_name = v.findViewById(R.id.dept_name);
            dept_name.setText(d[3]);
        }


        TextView contact_name = v.findViewById(R.id.contact_name);
        contact_name.setText(d[4]);

        TextView contact_phone = v.findViewById(R.id.contact_phone);
        contact_phone.setText(d[5]);

        TextView contact_address = v.findViewById(R.id.contact_address);
        contact_address.setText(d[6]);

        TextView markerType = v.findViewById(R.id.markerType);
        markerType.setText(d[7]);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
