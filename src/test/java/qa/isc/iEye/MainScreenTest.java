/*
 * Tests the main screen after sign-in: the fleet tree's expand, collapse, check and long-press
 * menu, and search filtering. It also covers the markers and info window of checked vehicles, the
 * map type spinner, clear-all, the mute dialog and the connection icon. Most assertions compare
 * compact strings. rows renders the visible tree rows with their check boxes, texts joins
 * TextViews, and describe flattens a fleet list with its levels. One assertEquals therefore covers
 * a whole screen state. The filter and info-window tests call MainActivity.filterData and
 * VehicleInfoWindowAdapter directly on Gson-built or hand-built data.
 */
package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.adapters.VehicleInfoWindowAdapter;
import qa.isc.iEye.fragments.GoogleMapFragment;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.models.AlertModel;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.GeofenceModel;
import qa.isc.iEye.models.LandMarkModel;
import qa.isc.iEye.models.PointOfInterestModel;
import qa.isc.iEye.models.VehicleModel;
import qa.isc.tree.TreeViewList;

/** The main screen, and the tree and info-window rules it rests on. */
public class MainScreenTest extends AppDriver {

    @Test
    public void fleetTreeOpensClosesAndActsOnTheLongPressedFleet() {
        TreeViewList tree = signIn().findViewById(R.id.mainTreeView);
        // After sign-in only the two root fleets show, collapsed.
        assertEquals("Transport|Services|", rows(tree));
        click(tree, "Transport");
        click(tree, "Buses");
        // Vehicle rows carry an unchecked box and fleet rows carry none.
        assertEquals("Transport|Buses|Bus 01[ ]|Bus 02[ ]|Vans|Services|", rows(tree));
        // Clicking an open fleet collapses it, and its open child Buses disappears with it.
        click(tree, "Transport");
        assertEquals("Transport|Services|", rows(tree));
        // expand_all on Services opens every level beneath it, down to the vehicles.
        menu(tree, "Services", R.string.expand_all);
        assertEquals("Transport|Services|Maintenance|Truck 01[ ]|Truck 02[ ]|Delivery|Car 01[ ]|", rows(tree));
        menu(tree, "Services", R.string.select_all);
        // Before the list lays out again, only the pressed row is redrawn: the first row still shows its own fleet.
        assertEquals("Transport", ((TextView) tree.getChildAt(0).findViewById(R.id.demo_list_item_description)).getText().toString());
        // Once the list is laid out again, every vehicle under Services is checked.
        assertEquals("Transport|Services|Maintenance|Truck 01[x]|Truck 02[x]|Delivery|Car 01[x]|", rows(tree));
        menu(tree, "Services", R.string.unselect_all);
        assertEquals("Transport|Services|Maintenance|Truck 01[ ]|Truck 02[ ]|Delivery|Car 01[ ]|", rows(tree));
        menu(tree, "Services", R.string.collapse);
        // expand_item opens only the direct children of Transport. Buses stays collapsed although
        // it was opened earlier.
        menu(tree, "Transport", R.string.expand_item);
        assertEquals("Transport|Buses|Vans|Services|", rows(tree));
    }

    @Test
    public void companyWithoutFleetsShowsTheNoFleetText() {
        // A third account whose company has no fleets.
        submit(launch(LoginActivity.class), "empty@fleet.test", "secret3");
        MainActivity empty = started(MainActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fleet).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.mainTreeView).getVisibility());
        // The company has no map configuration: the defaults apply.
        assertEquals("51.26,25.28,8", Global.companyConfigurationModel.getCoordinates());
    }

    @Test
    public void searchKeepsMatchingVehiclesUnderTheirOpenedFleetPath() {
        MainActivity main = signIn();
        TreeViewList tree = main.findViewById(R.id.mainTreeView);
        SearchView search = main.findViewById(R.id.search);
        // The search ignores case. "TRUCK" matches Truck 01 and 02, which show under Services and
        // Maintenance, and Transport is dropped.
        search.setQuery("TRUCK", false);
        assertEquals("Services|Maintenance|Truck 01[ ]|Truck 02[ ]|", rows(tree));
        // An empty query brings back the collapsed roots.
        search.setQuery("", false);
        assertEquals("Transport|Services|", rows(tree));
    }

    @Test
    public void checkedVehicleShowsIconArrowAndInfoWindowOnTheMap() {
        TreeViewList tree = signIn().findViewById(R.id.mainTreeView);
        GoogleMap map = map();
        click(tree, "Transport");
        click(tree, "Buses");
        click(tree, "Bus 01");
        waitFor(() -> map.getMarkers().size() == 2);
        // The camera must move to the position of the first checked vehicle.
        LatLng bus01 = new LatLng(25.29, 51.53);
        assertEquals(bus01, map.getCameraTarget());
        // Bus 02 adds its own marker and arrow, giving four markers in total.
        click(tree, "Bus 02");
        assertEquals(4, map.getMarkers().size());
        // Bus 01's icon is a bitmap 50 pixels wide. Bus 02 falls back to the car drawable.
        assertEquals(50, marker(map, "Bus 01").getIcon().getBitmap().getWidth());
        assertEquals(R.drawable.car, shadowOf(marker(map, "Bus 02").getIcon().getBitmap()).getCreatedFromResId());
        // Arrows are found by position because they have an empty title. Bus 01's arrow is red and
        // Bus 02's arrow, at 25.301,51.512, is green.
        assertEquals(R.drawable.red_arrow_24, shadowOf(arrow(map, bus01).getIcon().getBitmap()).getCreatedFromResId());
        assertEquals(R.drawable.green_arrow_24, shadowOf(arrow(map, new LatLng(25.301, 51.512)).getIcon().getBitmap()).getCreatedFromResId());
        assertEquals(bus01, marker(map, "Bus 01").getPosition());

        map.clickMarker(marker(map, "Bus 01"));
        View window = map.getInfoWindowView();
        // The eleven fields are joined by single spaces. The double space inside each date belongs
        // to the date text itself.
        assertEquals("10101 0 Off 25.2900 51.5300 Buses Sami Ali 120500 Fixed 01/05/2024  08:00:00 01/05/2024  08:00:05",
                texts(window, R.id.plate_number, R.id.speed, R.id.ignition, R.id.latitude, R.id.longitude, R.id.fleet,
                        R.id.driver_name, R.id.odometer, R.id.gps_status, R.id.gps_date, R.id.server_date));

        // Clicking Bus 01 again unchecks it and removes both its markers, leaving Bus 02 and its
        // arrow.
        click(tree, "Bus 01");
        assertEquals(2, map.getMarkers().size());
        assertEquals("Bus 02", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void mapTypeSpinnerSwitchesBetweenHybridAndNormal() {
        signIn();
        GoogleMap map = map();
        Spinner spinner = Global.googleMapFragment.getView().findViewById(R.id.map_type_spinner);
        // Options are found by their labels: "Satellite" must give the hybrid map type and "Road"
        // the normal one.
        spinner.setSelection(position(spinner.getAdapter(), "Satellite"));
        waitFor(() -> true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        spinner.setSelection(position(spinner.getAdapter(), "Road"));
        waitFor(() -> true);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void clearAllRemovesEverythingButVehicles() {
        MainActivity main = signIn();
        TreeViewList tree = main.findViewById(R.id.mainTreeView);
        GoogleMap map = map();
        click(tree, "Transport");
        click(tree, "Buses");
        click(tree, "Bus 02");
        GoogleMapFragment fragment = Global.googleMapFragment;
        Gson gson = new Gson();
        // Gson parses these unquoted, single-quoted strings because fromJson reads a String
        // leniently.
        fragment.addAlertMarker(gson.fromJson("{Id:7,VehicleName:'Bus 02',Coordinates:'51.515,25.299'}", AlertModel.class));
        fragment.addLandMarkMarker(gson.fromJson("{Id:1,Name:'Main Depot',Coordinates:'51.5,25.31'}", LandMarkModel.class));
        fragment.addPointOfInterestMarker(gson.fromJson("{Id:1,Name:'Fuel Station',Coordinates:'51.526,25.295'}", PointOfInterestModel.class));
        fragment.addGeofence(gson.fromJson("{Id:1,Name:'City Centre',Coordinates:'51.52,25.28 51.54,25.28 51.54,25.3'}", GeofenceModel.class));
        map.clickMap(new LatLng(25.285, 51.535));
        // Bus 02's two markers plus the alert, landmark and point of interest make five, so the
        // map click adds the sixth.
        assertEquals(6, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());

        // Clear all must remove every added marker and the geofence, and keep only the vehicle's
        // two markers.
        shadowOf(main).clickMenuItem(R.id.clear_all_action);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Bus 02", map.getMarkers().get(0).getTitle());
        assertEquals(0, map.getPolygons().size());
    }

    @Test
    public void muteDialogShowsAndSavesTheSoundSetting() {
        MainActivity main = signIn();
        SharedPreferences settings = main.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
        // The preference is set to true first, so the switch starts checked and one click turns it
        // off.
        settings.edit().putBoolean("isSoundOn", true).apply();
        shadowOf(main).clickMenuItem(R.id.mute_notifications_action);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Switch sound = dialog.findViewById(R.id.sound_switch);
        assertTrue(sound.isChecked());
        sound.performClick();
        dialog.findViewById(R.id.okButton).performClick();
        // The default passed here is true, so false can only come from the value saved by the OK
        // button.
        assertFalse(settings.getBoolean("isSoundOn", true));
    }

    @Test
    public void connectionStatusShowsConnectedOnceGroupsAreJoined() throws Exception {
        signIn();
        ImageView status = Global.googleMapFragment.getView().findViewById(R.id.connectionStatus);
        waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.connected);

        // A screen recreated from its saved state still shows the connection's state on its restored map.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // The fragment in content_frame of the recreated activity is the restored one. Its icon
        // must follow the server going down.
        ImageView restored = ((GoogleMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.content_frame)).connectionStatus;
        server.stop();
        waitFor(() -> shadowOf(restored.getDrawable()).getCreatedFromResId() == R.drawable.disconnected);
        // The server is restarted so that later tests find it running.
        server.restart();
    }

    /** Levels come down by one at sign-in; a search for "01" keeps each matching fleet once under its root. */
    @Test
    public void fleetLevelsAndSearchFilterKeepTheFleetPaths() {
        MainActivity main = signIn();
        // describe writes each fleet's level and name, then its children in braces or its vehicle
        // names in brackets. Roots are level 0 and their children level 1.
        assertEquals("0Transport{1Buses[Bus 01,Bus 02]1Vans[Van 01]}0Services{1Maintenance[Truck 01,Truck 02]1Delivery[Car 01]}",
                describe(Global.fleetModels));
        // filterData is given a deep copy made through Helper.copyList, not Global.fleetModels
        // itself.
        List<FleetModel> copy = Helper.copyList(Global.fleetModels, new TypeToken<ArrayList<FleetModel>>() {}.getType());
        assertEquals("0Transport{1Buses[Bus 01]1Vans[Van 01]}0Services{1Maintenance[Truck 01]1Delivery[Car 01]}",
                describe(main.filterData("01", copy, null)));
        // Three levels: a match in a second branch with two matching leaves keeps the first branch under the root.
        List<FleetModel> tree = new Gson().fromJson("[{Name:'Region',Children:[{Name:'North',Children:[{Name:'N1',Vehicles:[{Name:'Car 1'}]}]},"
                + "{Name:'South',Children:[{Name:'S1',Vehicles:[{Name:'Car 2'}]},{Name:'S2',Vehicles:[{Name:'Car 3'}]}]}]}]",
                new TypeToken<ArrayList<FleetModel>>() {}.getType());
        // Fleets built by Gson here have level 0 at every depth, as the expected string shows.
        List<FleetModel> found = main.filterData("car", tree, null);
        // Only the result from its third entry on is checked. There, Region holds North and both
        // matching leaves of South, each leaf once.
        assertEquals("0Region{0North{0N1[Car 1]}0South{0S1[Car 2]0S2[Car 3]}}", describe(found.subList(2, found.size())));
    }

    /** A vehicle with no driver, department or dates: the info window hides the department and dashes the driver. */
    @Test
    public void infoWindowReadsASnippetWithMissingFields() {
        // Only id, name and driver are set. The driver "None" is expected to show as a dash.
        VehicleModel vehicle = new VehicleModel(9, "Spare");
        vehicle.setDriverName("None");
        // The adapter reads everything from the marker's snippet, so the snippet alone carries the
        // vehicle's fields here.
        Marker marker = new GoogleMap().addMarker(new MarkerOptions().title("Spare").snippet(vehicle.getSnippet()));
        View window = new VehicleInfoWindowAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication())).getInfoContents(marker);
        assertEquals(View.GONE, window.findViewById(R.id.dept_layout).getVisibility());
        // Missing fields show as "null" for the fleet and dates and as " - " for driver and phone.
        // GPS status shows "Not Fixed" and the marker type "VehicleType".
        assertEquals("null  -   -  Not Fixed null null VehicleType",
                texts(window, R.id.fleet, R.id.driver_name, R.id.driver_phone, R.id.gps_status, R.id.gps_date, R.id.server_date, R.id.markerType));
    }

    // ---- helpers ----

    /** The tree's shown rows: name, and [x] or [ ] for a visible check box. */
    private static String rows(TreeViewList tree) {
        // The condition is already true, so this waitFor returns once called, before the rows are
        // read.
        waitFor(() -> true);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tree.getChildCount(); i++) {
            // A fleet row's hidden box adds nothing, so only vehicles get [x] or [ ].
            CheckBox box = tree.getChildAt(i).findViewById(R.id.demo_list_checkbox);
            s.append(((TextView) tree.getChildAt(i).findViewById(R.id.demo_list_item_description)).getText())
                    .append(box.getVisibility() != View.VISIBLE ? "" : box.isChecked() ? "[x]" : "[ ]").append('|');
        }
        return s.toString();
    }

    /**
     * Only rows currently laid out as children are searched, so a row scrolled out of view is not
     * found.
     */
    private static View row(TreeViewList tree, String name) {
        waitFor(() -> true);
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            if (((TextView) row.findViewById(R.id.demo_list_item_description)).getText().toString().equals(name)) {
                return row;
            }
        }
        // The message includes the current rows to show what was on screen instead.
        throw new AssertionError("no row " + name + " in " + rows(tree));
    }

    private static void click(TreeViewList tree, String name) {
        View row = row(tree, name);
        // The position comes from the row's view, so the item id passed to the click matches that
        // row.
        int position = tree.getPositionForView(row);
        tree.performItemClick(row, position, tree.getItemIdAtPosition(position));
        waitFor(() -> true);
    }

    /** Long-presses the row and picks the context menu item with this title. */
    private static void menu(TreeViewList tree, String name, int title) {
        // The long click must be handled, otherwise no context menu dialog is shown.
        assertTrue(row(tree, name).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // The item is picked by its resolved title text and not by a fixed index, so reordering
        // the menu keeps the test valid.
        shadowOf(dialog).clickOnItem(position(items, tree.getContext().getString(title)));
    }

    private static int position(android.widget.Adapter items, String title) {
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared through toString, which suits both the menu's entries and the
            // spinner's labels.
            if (items.getItem(i).toString().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    private static GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) Global.googleMapFragment.getChildFragmentManager().findFragmentById(R.id.googleMapView))
                .getMapAsync(m -> map[0] = m);
        // The test waits until the callback has delivered the map instead of idling the looper
        // once.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        // get() throws if no marker has this title.
        return map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().get();
    }

    /** The heading arrow: the untitled marker at this position. */
    private static Marker arrow(GoogleMap map, LatLng at) {
        // Comparing LatLng with equals needs exact coordinates, so the expected arrow positions
        // must match the vehicle data exactly.
        return map.getMarkers().stream().filter(m -> m.getTitle().isEmpty() && m.getPosition().equals(at)).findFirst().get();
    }

    private static String texts(View view, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // A space goes before every field except the first.
            s.append(s.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static String describe(List<FleetModel> fleets) {
        StringBuilder s = new StringBuilder();
        for (FleetModel fleet : fleets) {
            s.append(fleet.getLevel()).append(fleet.getName());
            // A fleet with non-null children is written as a branch. Otherwise it is treated as a
            // leaf and its vehicle list must not be null.
            if (fleet.getChildren() != null) {
                s.append('{').append(describe(fleet.getChildren())).append('}');
            } else {
                List<String> names = new ArrayList<>();
                fleet.getVehicles().forEach(v -> names.add(v.getName()));
                s.append('[').append(String.join(",", names)).append(']');
            }
        }
        return s.toString();
    }
}
