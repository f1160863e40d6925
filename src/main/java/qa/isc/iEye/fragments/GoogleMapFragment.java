/*
 * Shows a Google map inside a fragment and keeps vehicle, alert, landmark, point-of-interest and
 * geofence overlays on it in step with model objects handed in by other screens. The camera start
 * comes from the company configuration. Every overlay list is created in onMapReady, so the add,
 * update, locate and clear methods assume the map is ready first. Items with a remote icon have it
 * downloaded on a background task. The result, or a bundled drawable on failure, is then passed on
 * the main thread to an IfNotExisted helper, which adds a marker only when none with the same id
 * is tracked. Marker and map clicks choose the info-window adapter from the marker's snippet text.
 */
package qa.isc.iEye.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.AlertActivity;
import qa.isc.iEye.activities.GeofenceActivity;
import qa.isc.iEye.activities.LandMarkActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.activities.PointOfInterestActivity;
import qa.isc.iEye.adapters.AlertInfoWindowAdapter;
import qa.isc.iEye.adapters.GeofenceWindowAdapter;
import qa.isc.iEye.adapters.LandMarkInfoWindowAdapter;
import qa.isc.iEye.adapters.PointOfInterestWindowAdapter;
import qa.isc.iEye.adapters.VehicleInfoWindowAdapter;
import qa.isc.iEye.enums.MarkerType;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.models.AlertModel;
import qa.isc.iEye.models.GeofenceModel;
import qa.isc.iEye.models.LandMarkModel;
import qa.isc.iEye.models.PointOfInterestModel;
import qa.isc.iEye.models.VehicleModel;

/**
 * The fragment is its own map-ready, marker-click, info-window-click and map-click listener;
 * onMapReady registers the marker and map click listeners, and onMarkerClick sets the info-window
 * one.
 */
@SuppressWarnings("deprecation")
public class GoogleMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady runs, so the spinner callback checks it before changing the map type.
     */
    private GoogleMap googleMap;
    /**
     * Start camera position and zoom, filled by initialize before the map is requested and read in
     * onMapReady.
     */
    private double longitude;
    private double latitude;
    private float zoomLevel;
    /**
     * Tracked overlays, one list per kind, searched by model id so a model is drawn only once; all
     * lists are null until onMapReady creates them.
     */
    private List<VehicleMarker> vehicleMarkers;
    private List<GoogleMarker> alertMarkers;
    private List<GoogleMarker> landmarkMarkers;
    private List<GoogleMarker> pointOfInterestMarkers;
    private List<GoogleMarker> addressMarkers;
    private List<GeofenceShape> geofenceShapes;
    /**
     * The icon most recently picked for a vehicle; each vehicle's own icon travels as an argument,
     * so this field only records the last one.
     */
    private Bitmap vehicleBitmap;
    /**
     * Handoff slots: set right before the matching create method reads them, on the main thread,
     * so each marker gets the icon loaded for it.
     */
    private Bitmap pointOfInterestBitmap;
    private Bitmap landmarkBitmap;
    public ImageView connectionStatus;

    public GoogleMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout that holds the child map fragment, the connection status view and
        // the map type spinner.
        View rootView = inflater.inflate(R.layout.main, container, false);
        initialize(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialize(View rootView) {

        if (Global.companyConfigurationModel != null) {
            // The configured string is read as "longitude,latitude,zoom"; for example
            // "51.26,25.28,8" gives longitude 51.26, latitude 25.28 and zoom 8, the same values
            // the else branch uses.
            longitude = Double.valueOf(Global.companyConfigurationModel.getCoordinates().split(",")[0]);
            latitude = Double.valueOf(Global.companyConfigurationModel.getCoordinates().split(",")[1]);
            zoomLevel = Float.valueOf(Global.companyConfigurationModel.getCoordinates().split(",")[2]);
        } else {
            longitude = 51.26;
            latitude = 25.28;
            zoomLevel = 8;
        }

        // Called before the views are wired, but the map arrives later through onMapReady, so
        // nothing here may use googleMap directly.
        initializeGoogleMap();

        if (rootView != null) {
            connectionStatus = rootView.findViewById(R.id.connectionStatus);
            final String[] fromSpinner;

            if (getContext() != null) {
                // Positions in this array decide the map type in the listener below, so its order
                // must stay road first and satellite second.
                fromSpinner = getContext().getResources().getStringArray(R.array.map_types);
            } else {
                // Fallback labels used when the fragment has no context; they match the two
                // positions the listener handles.
                fromSpinner = new String[]{"Road", "Satellite"};
            }

            Spinner spinner = rootView.findViewById(R.id.map_type_spinner);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                    rootView.getContext(), R.layout.map_spinner_row,
                    fromSpinner);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.map_spinner_row);

            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 gives the plain road map and position 1 the hybrid map, which is
                    // satellite imagery with roads and labels; any other position is ignored.
                    switch (i) {
                        case 0:
                            // A spinner can report its first selection before onMapReady has
                            // stored the map, hence the null check.
                            if (googleMap != null) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                            break;
                        case 1:
                            if (googleMap != null) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private void initializeGoogleMap() {
        // Looks for the SupportMapFragment declared in the inflated layout; getMapAsync later
        // calls back onMapReady on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapView);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        } else {
            // Without a map fragment the screen cannot work, so the user is alerted and logged
            // out; the host activity must be a MainActivity for this cast.
            Helper.alert(getActivity().getApplicationContext(), getString(R.string.loading_map_error));
            ((MainActivity) getActivity()).logout();
        }
    }

    private Bitmap reSizeImage(Bitmap image, int width, int height) {
        // Passing true enables bilinear filtering, which smooths icons shrunk to the fixed sizes
        // used below.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Runs on the icon tasks' background thread. Null when the address cannot be read; decodeStream
     * also returns null for data it cannot decode, which likewise ends in the default icon.
     */
    private static Bitmap downloadIcon(String address) {
        try {
            // A malformed address throws MalformedURLException, which is an IOException, so it
            // also ends in a null result.
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            // For HTTP error replies getInputStream throws instead of returning a body, which the
            // catch turns into null.
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The marker is placed either now, with the bundled car icon, or later when the icon download
     * finishes; in both paths the add goes through addMarkerIfNotExisted, so repeat calls for one
     * vehicle id add at most one marker.
     */
    public void addMarker(final VehicleModel vehicleModel) {
        try {
            if (vehicleModel.getIcon() != null) {
                AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        // Runs off the main thread; only the download happens here, while all map
                        // changes wait for onPostExecute.
                        return downloadIcon(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // The fragment may have been detached while the download ran; without an
                        // activity there are no resources for the fallback icon.
                        if (getActivity() == null)
                            return;
                        if (result != null) {
                            // Downloaded vehicle icons are scaled to 50 by 50 pixels whatever
                            // their original size.
                            Bitmap reSizedIcon = reSizeImage(result, 50, 50);
                            vehicleBitmap = reSizedIcon;
                            addMarkerIfNotExisted(vehicleModel, reSizedIcon);
                            // Only a downloaded icon is stored on the model; the fallback car icon
                            // is not.
                            vehicleModel.setBitmap(reSizedIcon);
                        } else {
                            // A failed or undecodable download falls back to the bundled car
                            // drawable.
                            Resources res = getActivity().getApplicationContext().getResources();
                            Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.car);
                            vehicleBitmap = icon;
                            addMarkerIfNotExisted(vehicleModel, icon);
                        }
                    }
                };
                // The icon's path string is used as the full download address.
                task.execute(vehicleModel.getIcon().getPath());
            } else {
                Bitmap carIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car);
                vehicleBitmap = carIcon;
                addMarkerIfNotExisted(vehicleModel, carIcon);
            }
        } catch (Exception ex) {
            Helper.alert(getActivity(), ex.getMessage());
            Log.d("Add Marker Error", ex.toString());
        }
    }

    /**
     * The id check runs on the main thread when the icon is ready, so two downloads in flight for
     * the same vehicle still produce a single marker.
     */
    private void addMarkerIfNotExisted(VehicleModel vehicleModel, Bitmap bitmap) {
        if (vehicleMarkers.size() == 0) {
            createVehicleMarker(vehicleModel, bitmap);
        } else {
            int index;
            // Linear search by id; the loop ends with index equal to the list size only when no
            // tracked marker matched, for example 3 markers and no match leaves index at 3.
            for (index = 0; index < vehicleMarkers.size(); index++) {
                if (vehicleMarkers.get(index).id == vehicleModel.getId()) {
                    break;
                }
            }

            if (index == vehicleMarkers.size()) {
                createVehicleMarker(vehicleModel, bitmap);
            }
        }
    }

    /**
     * Each vehicle gets two markers at one position: its icon, and a direction arrow on top of it.
     */
    private void createVehicleMarker(VehicleModel vehicleModel, Bitmap bitmap) {
        Marker vehicleMarker, headingMarker;
        double vehicleMarkerLatitude = Double.parseDouble(vehicleModel.getLatitude());
        double vehicleMarkerLongitude = Double.parseDouble(vehicleModel.getLongitude());
        LatLng vehicleMarkerLatLng = new LatLng(vehicleMarkerLatitude, vehicleMarkerLongitude);

        // Green arrow when the engine is on, red otherwise.
        Bitmap headingBitmap = vehicleModel.isEngineOn() ? BitmapFactory.decodeResource(this.getResources(), R.drawable.green_arrow_24) : BitmapFactory.decodeResource(this.getResources(), R.drawable.red_arrow_24);
        vehicleModel.setMarkerType(MarkerType.VehicleType);
        // Anchor 0.5,0.5 centres the vehicle icon on its coordinates.
        vehicleMarker = googleMap.addMarker(new MarkerOptions().position(vehicleMarkerLatLng).title(vehicleModel.getName()).anchor(0.5f, 0.5f).snippet(vehicleModel.getSnippet()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        // A vertical anchor of 1.3 lies below the bottom of the arrow image, so the arrow is drawn
        // above the vehicle icon. Its empty snippet makes onMarkerClick leave the info-window
        // adapter unchanged.
        headingMarker = googleMap.addMarker(new MarkerOptions().position(vehicleMarkerLatLng).anchor(0.5f, 1.3f).title("").snippet("").icon(BitmapDescriptorFactory.fromBitmap(headingBitmap)));
        // Rotation is in degrees clockwise, so the arrow points along the vehicle's heading.
        headingMarker.setRotation(vehicleModel.getHeading());
        // Each new vehicle pulls the camera to itself, so after several adds the view rests on the
        // last one created.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(vehicleMarkerLatLng));

        VehicleMarker vehMarker = new VehicleMarker(vehicleModel.getId(), vehicleMarker, headingMarker, MarkerType.VehicleType, vehicleModel);
        vehicleMarkers.add(vehMarker);
    }

    /**
     * Moves the first tracked vehicle with a matching id; an id with no marker is ignored without
     * error.
     */
    public void updateMarker(VehicleModel vehicleModel) {
        try {
            for (int i = 0; i < vehicleMarkers.size(); i++) {
                if (vehicleMarkers.get(i).id == vehicleModel.getId()) {
                    // Read before the marker changes so an open info window can be reopened
                    // afterwards.
                    boolean showingInfoWindow = vehicleMarkers.get(i).marker.isInfoWindowShown();
                    double latitude = Double.parseDouble(vehicleModel.getLatitude());
                    double longitude = Double.parseDouble(vehicleModel.getLongitude());
                    LatLng latLng = new LatLng(latitude, longitude);
                    vehicleMarkers.get(i).marker.setPosition(latLng);
                    vehicleMarkers.get(i).marker.setSnippet(vehicleModel.getSnippet());
                    // Both markers share one position, so the arrow moves together with the
                    // vehicle icon.
                    vehicleMarkers.get(i).headingMarker.setPosition(latLng);

                    // The arrow colour is chosen again on every update, so engine on and off
                    // changes show up at once.
                    if (vehicleModel.isEngineOn()) {
                        Bitmap greenArrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.green_arrow_24);
                        vehicleMarkers.get(i).headingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(greenArrow));
                    } else {
                        Bitmap redArrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.red_arrow_24);
                        vehicleMarkers.get(i).headingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(redArrow));
                    }

                    vehicleMarkers.get(i).headingMarker.setRotation(vehicleModel.getHeading());

                    // Reopening the window makes it render again with the new snippet instead of
                    // showing stale content.
                    if (showingInfoWindow) {
                        vehicleMarkers.get(i).marker.showInfoWindow();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Helper.alert(getActivity(), ex.getMessage());
        }
    }

    /**
     * Removes both markers of the first entry with this id; the loop stops right after removing
     * it, so the count captured at the start is never used on the shortened list.
     */
    public void removeMarker(int vehicleId) {
        try {
            Log.d("Remove Marker (Count)", String.valueOf(vehicleMarkers.size()));
            for (int i = 0, markerCount = vehicleMarkers.size(); i < markerCount; i++) {
                if (vehicleMarkers.get(i).id == vehicleId) {
                    // The info window is closed first so no open window remains for a marker that
                    // is gone.
                    vehicleMarkers.get(i).marker.hideInfoWindow();
                    vehicleMarkers.get(i).marker.remove();
                    vehicleMarkers.get(i).headingMarker.remove();
                    vehicleMarkers.remove(i);
                    break;
                }
            }
        } catch (Exception ex) {
            Helper.alert(getActivity(), ex.getMessage());
            Log.d("Remove Marker Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
        }
    }

    /**
     * Unlike the other add methods there is no id check here, so each call adds another marker
     * even for an alert already shown.
     */
    public void addAlertMarker(AlertModel alertModel) {
        try {
            // Coordinates come as "longitude,latitude", so index 1 is the latitude and index 0 the
            // longitude.
            String[] location = alertModel.getCoordinates().split(",");
            double alertMarkerLatitude = Double.parseDouble(location[1]);
            double alertMarkerLongitude = Double.parseDouble(location[0]);
            LatLng locationLatLng = new LatLng(alertMarkerLatitude, alertMarkerLongitude);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.red_marker);
            Marker alertMarker = googleMap.addMarker(new MarkerOptions()
                    .position(locationLatLng)
                    .title(alertModel.getVehicleName())
                    .snippet(alertModel.getSnippet())
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));
            GoogleMarker marker = new GoogleMarker(alertModel.getId(), alertMarker, MarkerType.AlertType, alertModel);
            alertMarkers.add(marker);

            // moveCamera jumps at once, while landmarks, points of interest and vehicles use an
            // animated move.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(locationLatLng));
        } catch (Exception ex) {
            Log.d("Add alert Marker Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
            Helper.alert(getActivity(), ex.getMessage());
        }
    }

    /**
     * Works like addMarker: an icon is downloaded when one is set, with the bundled landmark
     * drawable as the fallback.
     */
    public void addLandMarkMarker(final LandMarkModel landMarkModel) {
        try {
            if (landMarkModel.getIcon() != null) {
                AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return downloadIcon(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (getActivity() == null)
                            return;
                        // Overwritten in both branches below before it is read.
                        landmarkBitmap = result;

                        if (result != null) {
                            // Landmark icons are scaled to 43 wide by 64 high.
                            Bitmap reSizedIcon = reSizeImage(result, 43, 64);
                            landmarkBitmap = reSizedIcon;
                            addLandMarkIfNotExisted(landMarkModel);
                        } else {
                            Resources res = getActivity().getApplicationContext().getResources();
                            Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.default_landmark);
                            landmarkBitmap = icon;
                            addLandMarkIfNotExisted(landMarkModel);
                        }
                    }
                };
                task.execute(landMarkModel.getIcon().getPath());
            } else {
                // No icon set, so the bundled default landmark drawable is used straight away on
                // the calling thread.
                landmarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_landmark);
                addLandMarkIfNotExisted(landMarkModel);
            }
        } catch (Exception ex) {
            Helper.alert(getActivity(), ex.getMessage());
            Log.d("Add Marker Error", ex.toString());
        }
    }

    /**
     * Same id search as addMarkerIfNotExisted; a landmark already on the map is skipped, although
     * landmarkBitmap has been replaced by then.
     */
    private void addLandMarkIfNotExisted(LandMarkModel landMarkModel) {
        if (landmarkMarkers.size() == 0) {
            createLandMarkMarker(landMarkModel);
        } else {
            int index;
            for (index = 0; index < landmarkMarkers.size(); index++) {
                if (landmarkMarkers.get(index).id == landMarkModel.getId()) {
                    break;
                }
            }

            if (index == landmarkMarkers.size()) {
                createLandMarkMarker(landMarkModel);
            }
        }
    }

    /**
     * Reads its icon from landmarkBitmap, which the caller sets just beforehand; coordinates use
     * the same longitude-first layout as alerts.
     */
    private void createLandMarkMarker(LandMarkModel landMarkModel) {
        try {
            String[] location = landMarkModel.getCoordinates().split(",");
            double latitude = Double.parseDouble(location[1]);
            double longitude = Double.parseDouble(location[0]);
            LatLng locationLatLng = new LatLng(latitude, longitude);
            Marker landMarkMarker = googleMap.addMarker(new MarkerOptions()
                    .position(locationLatLng)
                    .title(landMarkModel.getName())
                    .snippet(landMarkModel.getSnippet())
                    .icon(BitmapDescriptorFactory.fromBitmap(landmarkBitmap)));

            // Each new landmark animates the camera to itself.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(locationLatLng));
            GoogleMarker marker = new GoogleMarker(landMarkModel.getId(), landMarkMarker, MarkerType.LandMarkType, landMarkModel);
            landmarkMarkers.add(marker);
        } catch (Exception ex) {
            Log.d("Add Landmark Marker", (ex.getMessage() != null) ? ex.getMessage() : "Error");
            Helper.alert(getActivity(), ex.getMessage());
        }
    }

    /**
     * Same flow as addLandMarkMarker, with pointOfInterestBitmap as the handoff field; the bundled
     * default landmark drawable is also used as this fallback.
     */
    public void addPointOfInterestMarker(final PointOfInterestModel pointOfInterestModel) {
        try {
            if (pointOfInterestModel.getIcon() != null) {
                AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        return downloadIcon(params[0]);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (getActivity() == null)
                            return;
                        pointOfInterestBitmap = result;

                        if (result != null) {
                            // Point of interest icons use the same 43 by 64 size as landmarks.
                            Bitmap reSizedIcon = reSizeImage(result, 43, 64);
                            pointOfInterestBitmap = reSizedIcon;
                            addPointOfInterestIfNotExisted(pointOfInterestModel);
                        } else {
                            Resources res = getActivity().getApplicationContext().getResources();
                            Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.default_landmark);
                            pointOfInterestBitmap = icon;
                            addPointOfInterestIfNotExisted(pointOfInterestModel);
                        }
                    }
                };
                task.execute(pointOfInterestModel.getIcon().getPath());
            } else {
                pointOfInterestBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_landmark);
                addPointOfInterestIfNotExisted(pointOfInterestModel);
            }
        } catch (Exception ex) {
            Helper.alert(getActivity(), ex.getMessage());
            Log.d("Add POI Marker", ex.toString());
        }
    }

    /**
     * A point of interest whose id is already tracked is skipped.
     */
    private void addPointOfInterestIfNotExisted(PointOfInterestModel pointOfInterestModel) {
        if (pointOfInterestMarkers.size() == 0) {
            createPointOfInterestMarker(pointOfInterestModel);
        } else {
            int index;
            for (index = 0; index < pointOfInterestMarkers.size(); index++) {
                if (pointOfInterestMarkers.get(index).id == pointOfInterestModel.getId()) {
                    break;
                }
            }

            if (index == pointOfInterestMarkers.size()) {
                createPointOfInterestMarker(pointOfInterestModel);
            }
        }
    }

    /**
     * Builds the marker from pointOfInterestBitmap; the coordinate string is read longitude first.
     */
    private void createPointOfInterestMarker(PointOfInterestModel pointOfInterestModel) {
        try {
            String[] location = pointOfInterestModel.getCoordinates().split(",");
            double latitude = Double.parseDouble(location[1]);
            double longitude = Double.parseDouble(location[0]);
            LatLng locationLatLng = new LatLng(latitude, longitude);
            Marker pointOfInterestMarker = googleMap.addMarker(new MarkerOptions()
                    .position(locationLatLng)
                    .title(pointOfInterestModel.getName())
                    .snippet(pointOfInterestModel.getSnippet())
                    .icon(BitmapDescriptorFactory.fromBitmap(pointOfInterestBitmap)));

            googleMap.animateCamera(CameraUpdateFactory.newLatLng(locationLatLng));
            GoogleMarker marker = new GoogleMarker(pointOfInterestModel.getId(), pointOfInterestMarker, MarkerType.PoiType, pointOfInterestModel);
            pointOfInterestMarkers.add(marker);
        } catch (Exception ex) {
            Log.d("Add POI Marker", (ex.getMessage() != null) ? ex.getMessage() : "Error");
            Helper.alert(getActivity(), ex.getMessage());
        }
    }

    /**
     * Errors from parsing or drawing are caught here and shown to the user instead of propagating.
     */
    public void addGeofence(GeofenceModel geofenceModel) {
        try {
            addGeofenceIfNotExisted(geofenceModel);
        } catch (Exception ex) {
            Log.d("Add Geofence Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
            Helper.alert(getActivity(), ex.getMessage());
        }
    }

    /**
     * Draws a geofence only if no tracked shape has the same id.
     */
    private void addGeofenceIfNotExisted(GeofenceModel geofenceModel) {
        if (geofenceShapes.size() == 0) {
            drawGeofence(geofenceModel);
        } else {
            int index;
            for (index = 0; index < geofenceShapes.size(); index++) {
                if (geofenceShapes.get(index).id == geofenceModel.getId()) {
                    break;
                }
            }

            if (index == geofenceShapes.size()) {
                drawGeofence(geofenceModel);
            }
        }
    }

    /**
     * The polygon has a red outline 5 pixels wide and a fill taken from the geofence_fill colour
     * resource; its centre marker is not made here but on the first map click inside it.
     */
    private void drawGeofence(GeofenceModel geofenceModel) {
        List<LatLng> latlngs = getGeofencePoints(geofenceModel);
        PolygonOptions rectOptions = new PolygonOptions();
        rectOptions.addAll(latlngs);
        rectOptions.strokeColor(Color.RED);
        rectOptions.fillColor(getResources().getColor(R.color.geofence_fill));
        rectOptions.strokeWidth(5);
        rectOptions.visible(true);
        Polygon geofenceShape = googleMap.addPolygon(rectOptions);
        GeofenceShape shape = new GeofenceShape(geofenceModel.getId(), geofenceShape, geofenceModel);
        geofenceShapes.add(shape);
        // The camera jumps to the first vertex, not the middle of the shape.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlngs.get(0)));
    }

    private List<LatLng> getGeofencePoints(GeofenceModel geofenceModel) {
        List<LatLng> latlngs = new ArrayList<>();
        // Each point is a pair stored longitude first, so item.get(1) is the latitude and
        // item.get(0) the longitude.
        List<List<Double>> points = Helper.getGeofencePoints(geofenceModel.getCoordinates());
        for (List<Double> item : points) {
            LatLng geofencePoint = new LatLng(item.get(1), item.get(0));
            latlngs.add(geofencePoint);
        }
        return latlngs;
    }

    /**
     * Returns the plain average of the vertices as {latitude, longitude}, not the area centroid;
     * for example the corners (0,0), (0,2), (2,2) and (2,0) give {1, 1}.
     */
    private double[] centroid(List<LatLng> points) {
        double[] centroid = {0, 0};

        for (int i = 0; i < points.size(); i++) {
            centroid[0] += points.get(i).latitude;
            centroid[1] += points.get(i).longitude;
        }

        int totalPoints = points.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        return centroid;
    }

    /**
     * Always removes index 0; the count is taken once at the start, so the loop runs exactly as
     * many times as there were markers and leaves the list empty.
     */
    private void clearMarkers(List<GoogleMarker> markers) {
        if (markers.size() > 0) {
            for (int i = 0, markerCount = markers.size(); i < markerCount; i++) {
                markers.get(0).marker.hideInfoWindow();
                markers.get(0).marker.remove();
                markers.remove(0);
            }
        }
    }

    /**
     * Clears every shape from the front of the list, removing its polygon and, when one was
     * created by a map click, its centre marker.
     */
    private void clearGeofences(List<GeofenceShape> geofences) {
        if (geofences.size() > 0) {
            for (int i = 0, geofenceCount = geofences.size(); i < geofenceCount; i++) {
                geofences.get(0).polygon.remove();
                if (geofences.get(0).center != null) {
                    if (geofences.get(0).center.isInfoWindowShown()) {
                        geofences.get(0).center.hideInfoWindow();
                    }
                    geofences.get(0).center.remove();
                }
                geofences.remove(0);
            }
        }
    }

    /**
     * Vehicle markers are left on the map; only points of interest, landmarks, alerts and
     * geofences are cleared.
     */
    public void clearAllMarkers() {
        try {
            clearMarkers(pointOfInterestMarkers);
            clearMarkers(landmarkMarkers);
            clearMarkers(alertMarkers);
            clearGeofences(geofenceShapes);
        } catch (Exception ex) {
            Helper.alert(getActivity().getApplicationContext(), ex.getMessage());
            Log.d("Remove Markers Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
        }
    }

    @SuppressLint("LongLogTag")
    public void clearSelectedMarkers(ArrayList<Integer> ids, MarkerType type) {
        try {
            // For vehicle and route kinds this empty list and the empty message stay in place, so
            // nothing is removed.
            List<GoogleMarker> markers = new ArrayList<>();
            String message = "";

            switch (type) {
                case VehicleType:
                    break;
                case AlertType:
                    message = getString(R.string.clear_alert);
                    markers = alertMarkers;
                    break;
                case LandMarkType:
                    message = getString(R.string.clear_landmark);
                    markers = landmarkMarkers;
                    break;
                case PoiType:
                    message = getString(R.string.clear_poi);
                    markers = pointOfInterestMarkers;
                    break;
                case GeofenceType:
                    message = getString(R.string.clear_geofence);
                    break;
                case RouteType:
                    break;
                default:
                    break;
            }

            if (type == MarkerType.GeofenceType) {
                for (int i = 0; i < ids.size(); i++) {
                    int id = ids.get(i);
                    for (int j = 0; j < geofenceShapes.size(); j++) {
                        if (geofenceShapes.get(j).id == id) {
                            geofenceShapes.get(j).polygon.remove();
                            if (geofenceShapes.get(j).center != null) {
                                if (geofenceShapes.get(j).center.isInfoWindowShown()) {
                                    geofenceShapes.get(j).center.hideInfoWindow();
                                }
                                geofenceShapes.get(j).center.remove();
                            }
                            geofenceShapes.remove(j);
                        }
                    }
                }
            } else {
                for (int i = 0; i < ids.size(); i++) {
                    int id = ids.get(i);
                    for (int j = 0; j < markers.size(); j++) {
                        if (markers.get(j).id == id) {
                            markers.get(j).marker.hideInfoWindow();
                            markers.get(j).marker.remove();
                            // j-- makes the next pass look again at the same index, which now
                            // holds the element that followed the removed one.
                            markers.remove(j--);
                        }
                    }
                }
            }

            // The message is passed on even when no id matched.
            Helper.alert(getActivity().getApplicationContext(), message);
        } catch (Exception ex) {
            Helper.alert(getActivity().getApplicationContext(), ex.getMessage());
            Log.d("Remove Selected Markers Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
            Log.d("Remove LandMark Marker", ex.getMessage());
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Clicking an open info window just closes it.
        marker.hideInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The adapter is chosen from a type name found in the snippet; heading arrows have an
        // empty snippet, so clicking one keeps whichever adapter was last set.
        if (!marker.getSnippet().equals("")) {
            if (marker.getSnippet().contains("VehicleType")) {
                googleMap.setInfoWindowAdapter(new VehicleInfoWindowAdapter(getActivity().getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);
            } else if (marker.getSnippet().contains("LandMarkType")) {
                googleMap.setInfoWindowAdapter(new LandMarkInfoWindowAdapter(getActivity().getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);
            } else if (marker.getSnippet().contains("PoiType")) {
                googleMap.setInfoWindowAdapter(new PointOfInterestWindowAdapter(getActivity().getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);
            } else if (marker.getSnippet().contains("GeofenceType")) {
                googleMap.setInfoWindowAdapter(new GeofenceWindowAdapter(getActivity().getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);
            } else if (marker.getSnippet().contains("AlertType")) {
                googleMap.setInfoWindowAdapter(new AlertInfoWindowAdapter(getActivity().getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);
            }
        }

        // Returning false keeps the map's default click behaviour, which centres the marker and
        // opens its info window with the adapter set above.
        return false;
    }

    @Override
    public void onMapClick(LatLng point) {
        if (geofenceShapes.size() != 0) {
            // Walks from the most recently drawn shape down, so when shapes overlap the newest one
            // is chosen; shapes below the hit are not visited.
            for (int i = geofenceShapes.size()-1; i >= 0 ; i--) {
                List<LatLng> polygonPoints = geofenceShapes.get(i).polygon.getPoints();
                // The false argument treats edges as straight rhumb lines rather than geodesic
                // arcs.
                if (PolyUtil.containsLocation(point, polygonPoints, false)) {
                    double[] centerPoint = centroid(polygonPoints);
                    LatLng centerLatLng = new LatLng(centerPoint[0], centerPoint[1]);
                    Bitmap centerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.center_of_geofence);

                    // The centre marker is created once and reused; its snippet comes from the
                    // geofence model, which lets onMarkerClick pick the geofence adapter.
                    if (geofenceShapes.get(i).center == null) {
                        geofenceShapes.get(i).center = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(centerLatLng)
                                        .title(geofenceShapes.get(i).geofenceModel.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(centerIcon))
                                        .snippet(geofenceShapes.get(i).geofenceModel.getSnippet())
                        );
                    }

                    // Calling onMarkerClick directly sets the right info-window adapter before the
                    // window is shown.
                    onMarkerClick(geofenceShapes.get(i).center);
                    geofenceShapes.get(i).center.showInfoWindow();
                    break;
                } else if (geofenceShapes.get(i).center != null) {
                    geofenceShapes.get(i).center.hideInfoWindow();
                    geofenceShapes.get(i).center.remove();
                    geofenceShapes.get(i).center = null;
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    public void locateSelectedMarkers(ArrayList<Integer> ids, MarkerType type) {
        try {
            String message = "";

            switch (type) {
                case VehicleType:
                    //Do nothing for vehicle markers
                    break;
                case GeofenceType:
                    if (GeofenceActivity.geofenceList != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            for (int j = 0; j < GeofenceActivity.geofenceList.size(); j++) {
                                GeofenceModel model = GeofenceActivity.geofenceList.get(j);
                                // ids holds Integer objects, so this compare unboxes them to int
                                // and compares values.
                                if (model.getId() == ids.get(i)) {
                                    // Goes through addGeofence, so a geofence already drawn is not
                                    // drawn twice.
                                    addGeofence(model);
                                    break;
                                }
                            }
                        }
                    }
                    message = getString(R.string.locate_geofences);
                    break;
                case AlertType:
                    if (AlertActivity.alertsList != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            for (int j = 0; j < AlertActivity.alertsList.size(); j++) {
                                AlertModel model = AlertActivity.alertsList.get(j);
                                if (model.getId() == ids.get(i)) {
                                    // addAlertMarker has no id check, so locating an alert twice
                                    // stacks two markers.
                                    addAlertMarker(model);
                                    break;
                                }
                            }
                        }
                    }
                    message = getString(R.string.locate_alerts);
                    break;
                case LandMarkType:
                    if (LandMarkActivity.landMarkList != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            for (int j = 0; j < LandMarkActivity.landMarkList.size(); j++) {
                                LandMarkModel model = LandMarkActivity.landMarkList.get(j);
                                if (model.getId() == ids.get(i)) {
                                    addLandMarkMarker(model);
                                    break;
                                }
                            }
                        }
                    }
                    message = getString(R.string.locate_landmarks);
                    break;
                case PoiType:
                    if (PointOfInterestActivity.pointOfInterestList != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            for (int j = 0; j < PointOfInterestActivity.pointOfInterestList.size(); j++) {
                                PointOfInterestModel model = PointOfInterestActivity.pointOfInterestList.get(j);
                                if (model.getId() == ids.get(i)) {
                                    addPointOfInterestMarker(model);
                                    break;
                                }
                            }
                        }
                    }
                    message = getString(R.string.locate_pois);
                    break;
                case RouteType:
                    //Do nothing for routes
                    break;
            }

            // For vehicle and route kinds the message is still the empty string here.
            Helper.alert(getActivity().getApplicationContext(), message);
        } catch (Exception ex) {
            Helper.alert(getActivity().getApplicationContext(), ex.getMessage());
            Log.d("Locate selected Markers Error", (ex.getMessage() != null) ? ex.getMessage() : "Error");
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (this.googleMap != null) {
            // Starts fully zoomed out at the configured point and then animates to the configured
            // zoom over 2000 milliseconds.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 1));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 2000, null);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            // The overlay lists exist only from here on; calling any add, remove or clear method
            // before this callback finds them null.
            vehicleMarkers = new ArrayList<>();
            alertMarkers = new ArrayList<>();
            landmarkMarkers = new ArrayList<>();
            pointOfInterestMarkers = new ArrayList<>();
            geofenceShapes = new ArrayList<>();
        } else {
            // A null map means the fragment cannot work, so the user is alerted and logged out
            // through MainActivity.
            Helper.alert(getActivity().getApplicationContext(), getString(R.string.loading_map_error));
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * Spinner adapter that renders every row, closed or open, from the map_spinner_row layout with
     * the label in its name view.
     */
    private class MySpinnerAdapter extends ArrayAdapter<String> {

        private String[] data;

        LayoutInflater inflater;

        public MySpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            data = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        private View getCustomView(int position, View convertView, ViewGroup parent) {

            final View row;
            // A fresh row is inflated on every call; convertView is not reused.
            row = inflater.inflate(R.layout.map_spinner_row, parent, false);
            TextView label = row.findViewById(R.id.name);
            label.setText(data[position]);

            return row;
        }
    }

    /**
     * A vehicle entry also carries the direction arrow marker so both can be moved and removed
     * together.
     */
    class VehicleMarker extends GoogleMarker {
        Marker headingMarker;

        private VehicleMarker(int id, Marker marker, Marker headingMarker, MarkerType markerType, Object model) {
            super(id, marker, markerType, model);
            this.headingMarker = headingMarker;
        }
    }

    /**
     * Links a map marker to the id, kind and model object it was made from; the id is what the
     * IfNotExisted, update and clear methods match on.
     */
    class GoogleMarker {
        int id;
        Marker marker;
        MarkerType markerType;
        Object model;

        private GoogleMarker(int id, Marker marker, MarkerType markerType, Object model) {
            this.id = id;
            this.marker = marker;
            this.markerType = markerType;
            this.model = model;
        }
    }

    /**
     * Geofence entry; center stays null until a map click inside the polygon creates it and is set
     * back to null when a later click falls outside.
     */
    class GeofenceShape {
        int id;
        Polygon polygon;
        GeofenceModel geofenceModel;
        Marker center;

        private GeofenceShape(int id, Polygon polygon, GeofenceModel geofenceModel) {
            this.id = id;
            this.polygon = polygon;
            this.geofenceModel = geofenceModel;
        }
    }
}
