/*
 * Signs in against the test backend and drives the four list screens reached from the main screen:
 * alerts, landmarks, geofences and points of interest. For each screen it checks the rows, the
 * importance colours, the multi-select action bar and the locate and clear actions against what
 * appears on the Google map fragment held in Global, including marker icons and info windows.
 * Further tests cut the network, make a next page fail by pointing the server address at an
 * unknown path, and sign in as a user with nothing to list. The helpers at the end open screens by
 * index, wait for paging to finish and read texts and background colours from rows.
 */
package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import qa.isc.iEye.activities.AlertActivity;
import qa.isc.iEye.activities.GeofenceActivity;
import qa.isc.iEye.activities.LandMarkActivity;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.activities.PointOfInterestActivity;
import qa.isc.iEye.helpers.Global;

/** The alerts, landmarks, geofences and points-of-interest screens, opened from the main screen. */
public class ListScreensTest extends AppDriver {

    @Test
    public void alertsFromBadgeMarkReadPageSelectAndLocate() {
        MainActivity main = signIn();
        GoogleMap map = map();
        // The badge first reads 6; once the list has loaded, the company model's alert count is 0
        // and the first row carries the read colour.
        assertEquals("6", MainActivity.alertsCountBtn.getText().toString());
        MainActivity.alertsCountBtn.performClick();
        AlertActivity alerts = started(AlertActivity.class);
        ListView list = alerts.findViewById(R.id.alerts_list);
        // Pages of ten: the scroll listener asks for the second page, and the empty third page drops the footer.
        waitFor(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        assertEquals(0, Global.companyModel.getAlertCount());
        View row = row(list, 0);
        // The row's texts are joined with | so that one assertion shows every field; the date has
        // two spaces between day and time.
        assertEquals("Truck 02|Truck 02 left Industrial Area|Geofence Exit|01/05/2024  08:02:00",
                text(row, R.id.vehicle_name) + "|" + text(row, R.id.alert_message) + "|" + text(row, R.id.alert_type) + "|" + text(row, R.id.date));
        assertEquals(color(R.color.read), color(row));
        // The first three alerts run low, medium, high, each letter checked together with its
        // importance colour.
        assertImportance(list, R.id.alert_importance, "L", "M", "H");

        // With twelve rows loaded, select all must count the alerts from both pages.
        selectLocateClear(alerts, list, 12, () -> map.getMarkers().size());

        // Locate from a row closes the alerts screen, shows the locate toast and places one marker
        // with the red alert icon at the alert's position.
        row.findViewById(R.id.locateBtn).performClick();
        assertTrue(alerts.isFinishing());
        assertEquals(string(R.string.locate_marker), ShadowToast.getTextOfLatestToast());
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(25.268, 51.556), marker.getPosition());
        assertTrue(marker.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.red_marker)));
        // Tapping the marker opens its info window, which repeats the row's fields in a different
        // order.
        map.clickMarker(marker);
        View window = map.getInfoWindowView();
        assertEquals("Truck 02|Geofence Exit|01/05/2024  08:02:00|Truck 02 left Industrial Area",
                text(window, R.id.title) + "|" + text(window, R.id.alertTypeName) + "|" + text(window, R.id.date) + "|" + text(window, R.id.message));

        // Located, then shown again with "Show on map", the alert holds two markers; "Clear from map" takes both.
        AlertActivity again = reopenAlertsSelectingFirst();
        again.findViewById(R.id.menu_locate_selected).performClick();
        waitFor(() -> map.getMarkers().size() == 2);
        // Back closes this screen; the next one, opened with the first alert selected again,
        // clears both markers at once.
        again.onBackPressed();
        reopenAlertsSelectingFirst().findViewById(R.id.menu_clear).performClick();
        assertEquals(0, map.getMarkers().size());
    }

    /**
     * Opens alerts from the badge, waits for all twelve rows with the paging footer gone, and
     * long-presses the first row so the action bar's actions apply to it.
     */
    private static AlertActivity reopenAlertsSelectingFirst() {
        MainActivity.alertsCountBtn.performClick();
        AlertActivity alerts = started(AlertActivity.class);
        ListView list = loaded(alerts, R.id.alerts_list, 12);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        return alerts;
    }

    @Test
    public void landmarksListSelectLocateWithIconsAndInfoWindow() {
        MainActivity main = signIn();
        GoogleMap map = map();
        LandMarkActivity screen = open(main, R.id.landmark_action, LandMarkActivity.class);
        // Three landmarks whose importance letters run high, medium, low; the second has no
        // description and shows " - " in its place.
        ListView list = loaded(screen, R.id.landmark_list, 3);
        assertImportance(list, R.id.landmark_importance, "H", "M", "L");
        assertEquals(" - |Radius: 80.0|Trigger: Exit", text(row(list, 1), R.id.landmark_description) + "|"
                + text(row(list, 1), R.id.landmark_radius) + "|" + text(row(list, 1), R.id.landmark_trigger));

        selectLocateClear(screen, list, 3, () -> map.getMarkers().size());

        row(list, 0).findViewById(R.id.locateBtn).performClick();
        row(list, 2).findViewById(R.id.locateBtn).performClick();
        // Waits for both markers, since Head Office's icon is fetched from the server, while the
        // depot uses the bundled default icon.
        waitFor(() -> map.getMarkers().size() == 2);
        Marker depot = map.getMarkers().get(0);
        assertTrue(depot.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.default_landmark)));
        // Head Office has an icon on the server, fetched and sized to 43 x 64.
        assertEquals("Head Office 43x64", map.getMarkers().get(1).getTitle() + " "
                + map.getMarkers().get(1).getIcon().getBitmap().getWidth() + "x" + map.getMarkers().get(1).getIcon().getBitmap().getHeight());
        map.clickMarker(depot);
        View window = map.getInfoWindowView();
        // The depot's info window lists radius, trigger, department and contact details along with
        // its description.
        assertEquals("Main Depot|150.0|Entry|Operations|Depot Desk|5551001|Street 12|Vehicle parking and fuel",
                texts(window, R.id.title, R.id.radius, R.id.trigger, R.id.dept_name, R.id.contact_name, R.id.contact_phone,
                        R.id.contact_address, R.id.landmark_description));
    }

    @Test
    public void geofencesLocateDrawsPolygonWhoseCentreShowsOnTapInside() {
        MainActivity main = signIn();
        GoogleMap map = map();
        GeofenceActivity screen = open(main, R.id.geofence_action, GeofenceActivity.class);
        ListView list = loaded(screen, R.id.geofence_list, 2);
        assertImportance(list, R.id.geofence_importance, "H", "M");
        assertEquals("Speed: 60.0|Trigger: Entry", text(row(list, 0), R.id.geofence_speed) + "|" + text(row(list, 0), R.id.geofence_trigger));

        selectLocateClear(screen, list, 2, () -> map.getPolygons().size());

        row(list, 0).findViewById(R.id.locateBtn).performClick();
        // Locating a geofence draws its four-corner polygon and moves the camera to 25.28, 51.52.
        assertEquals(1, map.getPolygons().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        assertEquals(new LatLng(25.28, 51.52), map.getCameraTarget());
        // A tap inside the polygon shows a centre marker at 25.29, 51.53 whose info window carries
        // the geofence's details.
        map.clickMap(new LatLng(25.285, 51.535));
        Marker centre = map.getInfoWindowMarker();
        assertEquals(new LatLng(25.29, 51.53), centre.getPosition());
        View window = map.getInfoWindowView();
        assertEquals("City Centre|High|Entry|60.0|Operations|Control Room|5552001|Tower 3", texts(window, R.id.title,
                R.id.importance, R.id.trigger, R.id.speed, R.id.dept_name, R.id.contact_name, R.id.contact_phone, R.id.contact_address));
        // A tap outside the polygon takes that centre marker away again.
        map.clickMap(new LatLng(25.20, 51.40));
        assertFalse(map.getMarkers().contains(centre));
    }

    @Test
    public void pointsOfInterestListSelectLocateAndInfoWindow() {
        MainActivity main = signIn();
        GoogleMap map = map();
        PointOfInterestActivity screen = open(main, R.id.point_of_interest_action, PointOfInterestActivity.class);
        ListView list = loaded(screen, R.id.point_of_interest_list, 3);
        // The second point of interest has no description and shows " - " in its place.
        assertEquals("Tyre Shop| - ", text(row(list, 1), R.id.point_of_interest_name) + "|" + text(row(list, 1), R.id.point_of_interest_description));

        selectLocateClear(screen, list, 3, () -> map.getMarkers().size());

        row(list, 0).findViewById(R.id.locateBtn).performClick();
        Marker station = map.getMarkers().get(0);
        // The first point, Fuel Station, sits at 25.295, 51.526; its info window shows the contact
        // details and the description.
        assertEquals(new LatLng(25.295, 51.526), station.getPosition());
        map.clickMarker(station);
        assertEquals("Fuel Station|Operations|Station Desk|5553001|Road 5|24 hour fuel", texts(map.getInfoWindowView(), R.id.title, R.id.dept_name,
                R.id.contact_name, R.id.contact_phone, R.id.contact_address, R.id.point_of_interest_description));
    }

    @Test
    public void everyScreenOfflineShowsRetryThatLoadsOnceOnline() {
        MainActivity main = signIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that each pass of the loop can switch back after
        // checking the offline state.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        int[] lists = {R.id.alerts_list, R.id.landmark_list, R.id.geofence_list, R.id.point_of_interest_list};
        for (int i = 0; i < 4; i++) {
            // Each screen opens while disconnected, so its first load ends in the connection error
            // with a retry button; restoring the saved network and pressing retry loads rows and
            // hides the button.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            Activity screen = openScreen(main, i);
            assertEquals(string(R.string.connection_error_message), text(screen.getWindow().getDecorView(), R.id.result));
            View retry = screen.findViewById(R.id.retryBtn);
            assertEquals(View.VISIBLE, retry.getVisibility());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            retry.performClick();
            ListView list = screen.findViewById(lists[i]);
            waitFor(() -> list.getCount() > 0);
            assertEquals(View.GONE, retry.getVisibility());
        }
    }

    /** A next page that fails on the server is offered again on a footer row that takes no taps. */
    @Test
    public void everyScreenRetriesAFailedPageFromItsFooter() {
        MainActivity main = signIn();
        int[] lists = {R.id.alerts_list, R.id.landmark_list, R.id.geofence_list, R.id.point_of_interest_list};
        // Full row counts for each screen, in the same order as lists and openScreen's indices.
        int[] rows = {12, 3, 2, 3};
        // A one-element array, so that failingNextPage can hand back the list view it found.
        ListView[] list = new ListView[1];
        for (int i = 0; i < 4; i++) {
            int screen = i;
            Activity opened = failingNextPage(() -> openScreen(main, screen), lists[i], list);
            // isEnabled is false for the last position, the footer; its retry button is the only
            // way to load the page again.
            assertFalse(list[0].getAdapter().isEnabled(list[0].getCount() - 1));
            footer(list[0]).findViewById(R.id.footerRetryBtn).performClick();
            loaded(opened, lists[i], rows[i]);
        }
        // Left before its last page and shown again, the alerts screen loads with a single footer.
        AtomicReference<ActivityController<AlertActivity>> alerts = new AtomicReference<>();
        // The controller is kept in the AtomicReference so that the same activity can be paused
        // and resumed after its page failed.
        failingNextPage(() -> alerts.updateAndGet(none -> Robolectric.buildActivity(AlertActivity.class).setup()).get(), R.id.alerts_list, list);
        alerts.get().pause().resume();
        loaded(alerts.get().get(), R.id.alerts_list, 12);
    }

    @Test
    public void everyScreenWithNothingShowsNoResult() {
        // Signing in as the empty user makes each screen show the no-result text in place of rows.
        submit(launch(LoginActivity.class), "empty@fleet.test", "secret3");
        MainActivity main = started(MainActivity.class);
        for (int i = 0; i < 4; i++) {
            TextView result = openScreen(main, i).findViewById(R.id.result);
            waitFor(() -> result.getVisibility() == View.VISIBLE);
            assertEquals(string(R.string.no_result), result.getText().toString());
        }
    }

    // Helpers

    private static GoogleMap map() {
        // The map arrives through a callback; the one-element array carries it out of the lambda,
        // and waitFor idles the looper until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) Global.googleMapFragment.getChildFragmentManager().findFragmentById(R.id.googleMapView)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Index 0 is alerts, opened from the main screen's alert icon; 1 and 2 open landmarks and
     * geofences from the menu, and any other index opens points of interest.
     */
    private static Activity openScreen(MainActivity main, int screen) {
        switch (screen) {
            case 0:
                main.findViewById(R.id.alert_icon).performClick();
                return started(AlertActivity.class);
            case 1:
                return open(main, R.id.landmark_action, LandMarkActivity.class);
            case 2:
                return open(main, R.id.geofence_action, GeofenceActivity.class);
            default:
                return open(main, R.id.point_of_interest_action, PointOfInterestActivity.class);
        }
    }

    private static <T extends Activity> T open(MainActivity main, int menuItem, Class<T> type) {
        shadowOf(main).clickMenuItem(menuItem);
        return started(type);
    }

    private static ListView loaded(Activity screen, int listId, int rows) {
        // A list counts as loaded only when it exists, holds exactly the expected rows and has no
        // footer, so no page is still pending or failed.
        waitFor(() -> screen.findViewById(listId) != null && ((ListView) screen.findViewById(listId)).getCount() == rows
                && ((ListView) screen.findViewById(listId)).getFooterViewsCount() == 0);
        return screen.findViewById(listId);
    }

    /**
     * Long-presses the first two rows, taps the second off again and shows the first on the map. Then
     * selects the first, selects all and clears them all. Then shows and clears the second alone.
     */
    private static void selectLocateClear(Activity screen, ListView list, int rows, IntSupplier onMap) {
        // A long-press starts selection mode and adds the row; while selection is on, a plain tap
        // on a selected row removes it again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("(2) selected", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        assertEquals("(1) selected", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
        screen.findViewById(R.id.menu_locate_selected).performClick();
        // Locating with only the first row selected must put exactly one item on the map.
        waitFor(() -> onMap.getAsInt() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Select all from the menu picks every loaded row, so the title shows the full row count.
        shadowOf(screen).clickMenuItem(R.id.select_all_action);
        assertEquals("(" + rows + ") selected", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
        screen.findViewById(R.id.menu_clear).performClick();
        // Clearing with everything selected removes every item, including the one located before.
        assertEquals(0, onMap.getAsInt());
        // Each action takes only its own selection.
        for (int action : new int[] {R.id.menu_locate_selected, R.id.menu_clear}) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            screen.findViewById(action).performClick();
            // waitFor(() -> true) idles the main looper once, so posted work runs before the count
            // is read.
            waitFor(() -> true);
            // Located on its own, the second row puts one item on the map; cleared on its own, it
            // brings the count back to zero.
            assertEquals(action == R.id.menu_clear ? 0 : 1, onMap.getAsInt());
        }
    }

    /** The footer of the next page, or null before the first page shows. */
    private static View footer(ListView list) {
        // While a footer is attached it is the adapter's last position, built afresh through
        // getView with no recycled view.
        return list == null || list.getFooterViewsCount() == 0 ? null : list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    /** Opens the screen with its first page held back, so that the next page goes to a path the server lacks. */
    private static Activity failingNextPage(Supplier<Activity> open, int listId, ListView[] list) {
        List<Runnable> held = new ArrayList<>();
        // Background tasks started while the screen opens are collected instead of run, so the
        // first page request waits.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity screen = open.get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        String address = Global.serverAddress;
        // The held tasks run only after the address has changed, and the original address is put
        // back once the footer's retry button shows.
        Global.serverAddress = address + "missing/";
        held.forEach(Runnable::run);
        // list[0] is assigned on every check, so the caller receives the list view that was found.
        waitFor(() -> footer(list[0] = screen.findViewById(listId)) != null
                && footer(list[0]).findViewById(R.id.footerRetryBtn).getVisibility() == View.VISIBLE);
        Global.serverAddress = address;
        return screen;
    }

    private static void assertImportance(ListView list, int letterId, String... letters) {
        // Colours are picked by the letter's place in "HML": H gives high, M medium and L low
        // importance.
        int[] colors = {R.color.high_importance, R.color.med_importance, R.color.low_importance};
        for (int i = 0; i < letters.length; i++) {
            View row = row(list, i);
            assertEquals(letters[i], text(row, letterId));
            // The importance strip's background must be a plain ColorDrawable, because color(View)
            // casts it to read the colour.
            assertEquals(color(colors["HML".indexOf(letters[i])]), color(row.findViewById(R.id.importance_layout)));
        }
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter with no recycled view, independent of what the
        // list has drawn.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() == 0 ? "" : "|").append(text(root, id));
        }
        return all.toString();
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
