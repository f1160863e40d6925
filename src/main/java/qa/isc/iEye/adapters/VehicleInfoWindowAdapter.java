/*
 * Shows vehicle details in a map marker's info window. Under the marker title, the snippet's
 * newline-separated lines fill, by position, plate number, speed, ignition, latitude, longitude,
 * department, fleet, driver name and phone, odometer, GPS status, GPS date, server date and marker
 * type. getInfoWindow returns null, so only the contents inside the default frame are replaced.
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
import qa.isc.iEye.helpers.Helper;

public class VehicleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public VehicleInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        String snippet = marker.getSnippet();
        // An empty snippet returns null, and the map shows its default contents instead.
        if (snippet.equals("")){
            return null;
        }
        // Fourteen lines are read, indexes 0 to 13; split drops trailing empty lines, so blank
        // final fields make a later index throw.
        String[] d = snippet.split("\\n");
        View v = inflater.inflate(R.layout.vehicle_info_window, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView platenumber = v.findViewById(R.id.plate_number);
        platenumber.setText(d[0]);

        TextView speed = v.findViewById(R.id.speed);
        speed.setText(d[1]);

        TextView ignition = v.findViewById(R.id.ignition);
        ignition.setText(d[2]);

        TextView latitude = v.findViewById(R.id.latitude);
        latitude.setText(d[3]);

        TextView longitude = v.findViewById(R.id.longitude);
        longitude.setText(d[4]);

        LinearLayout dept_layout = v.findViewById(R.id.dept_layout);
        // The text null hides the department row.
        if (d[5].equals("null")) {
            dept_layout.setVisibility(View.GONE);
        } else {
            dept_layout.setVisibility(View.VISIBLE);
            TextView dept_name = v.findViewById(R.id.dept_name);
            dept_name.setText(d[5]);
        }

        TextView fleet = v.findViewById(R.id.fleet);
        fleet.setText(d[6]);

        TextView driver_name = v.findViewById(R.id.driver_name);
        driver_name.setText(d[7]);

        TextView driver_phone = v.findViewById(R.id.driver_phone);
        driver_phone.setText(d[8]);

        TextView odometer = v.findViewById(R.id.odometer);
        odometer.setText(d[9]);

        TextView gps_status = v.findViewById(R.id.gps_status);
        gps_status.setText(d[10]);

        TextView gps_date = v.findViewById(R.id.gps_date);
        String gDate = d[11];
        // Only dates containing a T go through Helper.formatDate; any other text is shown as
        // received.
        if (gDate.contains("T")){
            gps_date.setText(Helper.formatDate(gDate));
        }else{
            gps_date.setText(gDate);
        }


        TextView server_date = v.findViewById(R.id.server_date);
        String sDate = d[12];
        // Same rule as the GPS date.
        if (sDate.contains("T")){
            server_date.setText(Helper.formatDate(sDate));
        }else{
            server_date.setText(sDate);
        }

        TextView markerType = v.findViewById(R.id.markerType);
        // Index 13, the fourteenth line, is the last one read.
        markerType.setText(d[13]);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
