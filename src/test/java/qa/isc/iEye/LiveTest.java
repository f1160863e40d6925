/*
 * Tests the main screen's live behaviour against a running test server. Most tests sign in, wait
 * for the connection icon to turn connected, then post JSON device inputs to the server over HTTP
 * and poll until the app shows the result. Position reports move a checked vehicle's marker, arrow
 * and open info window. Alerts raise the badge, show a coloured toast and post a notification.
 * Stopping and restarting the server drives the disconnected and reconnecting states. Other tests
 * call TrackingHub and AlertHub directly on hand-built data, or replace Global state, to reach
 * cases the server does not send.
 */
package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import qa.isc.iEye.activities.AlertActivity;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.activities.NotificationActivity;
import qa.isc.iEye.enums.MapType;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.hubs.AlertHub;
import qa.isc.iEye.hubs.TrackingHub;
import qa.isc.iEye.models.CompanyModel;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.VehicleModel;

/** Live tracking, live alerts and the hub connection, driven by the server's device inputs. */
public class LiveTest extends AppDriver {

    @Test
    public void positionReportMovesMarkerArrowAndInfoWindow() throws Exception {
        // Checking Bus 01 yields exactly two markers. Index 0 is taken as the vehicle and index 1
        // as its heading arrow.
        MainActivity main = signedInAndConnected();
        check(main, "Bus 01");
        GoogleMap map = map();
        waitFor(() -> map.getMarkers().size() == 2);
        Marker bus = map.getMarkers().get(0);
        Marker arrow = map.getMarkers().get(1);
        // Opening the info window before the report means the later speed and ignition checks read
        // a window that was already showing.
        map.clickMarker(bus);

        // Latitude and longitude are sent as strings and speed and heading as numbers. The
        // expected results are position 25.31,51.55, arrow rotation 200, speed "55" and ignition
        // "On".
        device("position", "{\"Name\": \"Bus 01\", \"Latitude\": \"25.3100\", \"Longitude\": \"51.5500\","
                + " \"Speed\": 55, \"Heading\": 200, \"IsEngineOn\": true}");
        // Bus 02 is not on the map: only its fleet data changes.
        device("position", "{\"Name\": \"Bus 02\", \"Latitude\": \"25.2000\"}");
        // Bus 02 is the second vehicle of the first child of the first root fleet. The test waits
        // on this latitude change before it checks the map.
        VehicleModel bus02 = Global.fleetModels.get(0).getChildren().get(0).getVehicles().get(1);
        waitFor(() -> "25.2000".equals(bus02.getLatitude()));

        // Still two markers, so a report for an unchecked vehicle adds none.
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(25.31, 51.55), bus.getPosition());
        assertEquals(bus.getPosition(), arrow.getPosition());
        assertEquals(200, arrow.getRotation(), 0);
        // After the report with IsEngineOn true, the arrow's bitmap must match the decoded green
        // arrow. The same bus's arrow is red in MainScreenTest before any report.
        assertTrue(arrow.getIcon().getBitmap().sameAs(
                BitmapFactory.decodeResource(main.getResources(), R.drawable.green_arrow_24)));
        View info = map.getInfoWindowView();
        assertEquals("55", ((TextView) info.findViewById(R.id.speed)).getText().toString());
        assertEquals("On", ((TextView) info.findViewById(R.id.ignition)).getText().toString());
    }

    @Test
    public void alertRaisesBadgeToastAndNotificationThatOpensAlerts() throws Exception {
        MainActivity main = signedInAndConnected();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // The badge reads 7 after one alert and 8 after the next, so each alert adds one to the
        // company's count.
        device("alert", alert("Bus 01 exceeded 120 km/h", "High"));
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals("7", MainActivity.alertsCountBtn.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.alertsCountBtn.getVisibility());
        assertToast("Bus 01 exceeded 120 km/h", R.color.high_importance);
        // No sound is set while isSoundOn is not yet true in "UserSettings".
        assertNull(shadowOf(manager).getAllNotifications().get(0).sound);

        // Sound is switched on only now, so the second alert's notification is the one expected to
        // carry a sound.
        main.getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit().putBoolean("isSoundOn", true).apply();
        device("alert", alert("Bus 01 braked hard", "High"));
        waitFor(() -> "8".equals(MainActivity.alertsCountBtn.getText().toString()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(notification.sound);

        // Building NotificationActivity from the intent saved in the notification's PendingIntent,
        // while signed in, must open AlertActivity. Going back from there must start MainActivity.
        PendingIntent tap = notification.contentIntent;
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(tap).getSavedIntent()).setup();
        started(AlertActivity.class).onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void notificationOpensLoginWhenNobodyIsSignedIn() {
        // No sign-in happens in this test, so NotificationActivity must send the user to
        // LoginActivity.
        Robolectric.buildActivity(NotificationActivity.class).setup();
        started(LoginActivity.class);
    }

    @Test
    public void lostConnectionShowsDisconnectedThenReconnects() throws Exception {
        signedInAndConnected();
        server.stop();
        waitFor(() -> statusIcon() == R.drawable.disconnected);
        server.restart();

        // Virtual time advances 9 seconds and then 1 more. The icon is still disconnected at 9
        // seconds and the reconnecting toast has appeared by 10, so the retry falls between those
        // two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(R.drawable.disconnected, statusIcon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reconnecting), ShadowToast.getTextOfLatestToast());
        waitFor(() -> statusIcon() == R.drawable.connected);
    }

    /** A fleet with children is only descended into; every leaf holding the name is updated. */
    @Test
    public void fleetWalkSkipsParentVehiclesAndUpdatesEveryLeaf() {
        Global.mapType = MapType.Google;
        // All three vehicles are named "Bus 01" at latitude 25.0, and the update also carries that
        // name with latitude 26.0.
        VehicleModel inParent = vehicle("25.0"), inFirstLeaf = vehicle("25.0"), inSecondLeaf = vehicle("25.0");
        ArrayList<FleetModel> children = new ArrayList<>(Arrays.asList(
                new FleetModel(2, "A", new ArrayList<>(List.of(inFirstLeaf))),
                new FleetModel(3, "B", new ArrayList<>(List.of(inSecondLeaf)))));
        // P has both child fleets and its own vehicle list. Only the vehicles in the leaves A and
        // B may change.
        FleetModel parent = new FleetModel(1, "P", children);
        parent.setVehicles(new ArrayList<>(List.of(inParent)));

        // The connection points at port 1 on loopback and is never started. Only the hub's fleet
        // walk runs here.
        new TrackingHub(new HubConnection("http://127.0.0.1:1/hub")).updateFleetList(List.of(parent), vehicle("26.0"));

        assertEquals("25.0", inParent.getLatitude());
        assertEquals("26.0", inFirstLeaf.getLatitude());
        assertEquals("26.0", inSecondLeaf.getLatitude());
    }

    /** Low, Medium and missing importance pick their colours; three digits shrink the badge text; a payload that is no JSON object is ignored. */
    @Test
    public void alertColoursBadgeTextSizeAndInvalidJson() {
        MainActivity main = signIn();
        AlertHub hub = new AlertHub(new HubConnection(Global.companyModel.getHubUrl()), main.getApplicationContext());
        // Starting at 98 makes the first alert reach 99, two digits with 12sp text. The second
        // reaches 100, three digits with 9sp text.
        Global.companyModel.setAlertCount(98);

        hub.send("Idle", "{\"Message\": \"low\", \"Importance\": \"Low\"}");
        waitFor(() -> "99".equals(MainActivity.alertsCountBtn.getText().toString()));
        assertToast("low", R.color.low_importance);
        // getTextSize returns pixels, so the expected sizes are the sp values times scaledDensity.
        float sp = main.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(12 * sp, MainActivity.alertsCountBtn.getTextSize(), 0.01);

        hub.send("Idle", "{\"Message\": \"medium\", \"Importance\": \"Medium\"}");
        waitFor(() -> "100".equals(MainActivity.alertsCountBtn.getText().toString()));
        assertToast("medium", R.color.med_importance);
        assertEquals(9 * sp, MainActivity.alertsCountBtn.getTextSize(), 0.01);

        // An alert with no Importance still counts and takes the medium colour.
        hub.send("Idle", "{\"Message\": \"none\"}");
        waitFor(() -> "101".equals(MainActivity.alertsCountBtn.getText().toString()));
        assertToast("none", R.color.med_importance);

        // An empty payload is no JSON object. After the looper is drained, the count must still be
        // 101 and not 102.
        hub.send("Idle", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, Global.companyModel.getAlertCount());
    }

    /** An alert that finds no company model while the main screen is in front changes nothing on it. */
    @Test
    public void alertWithoutCompanyModelLeavesTheMainScreenAlone() {
        MainActivity main = signIn();
        AlertHub hub = new AlertHub(new HubConnection(Global.companyModel.getHubUrl()), main.getApplicationContext());
        String badge = MainActivity.alertsCountBtn.getText().toString();
        // The hub was built while the company model still existed. Only the model it finds at send
        // time is null.
        Global.companyModel = null;

        hub.send("Overspeed", alert("Bus 01 exceeded 120 km/h", "High"));
        // Posted work is drained before the badge is compared, so a late change would still be
        // caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(badge, MainActivity.alertsCountBtn.getText().toString());
    }

    /** A vehicle icon download that fails after the main screen has gone adds nothing and crashes nothing. */
    @Test
    public void iconDownloadFailingAfterTheMainScreenHasGone() {
        // MainActivity is built by hand from the intent LoginActivity started, so the test holds
        // its controller and can destroy it later.
        submit(launch(LoginActivity.class), USER, PASSWORD);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // The icon download is held until the screen, and then the server, have gone.
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is collected into the list instead of being run, so the icon download
        // waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        check(main.get(), "Bus 01");

        // The order matters. The screen is destroyed and the server stopped before the held
        // downloads run, so each download fails against a screen that has gone.
        main.pause().stop().destroy();
        server.stop();
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The map fragment must be detached, with no activity left for a failed download to touch.
        assertNull(Global.googleMapFragment.getActivity());
    }

    private MainActivity signedInAndConnected() {
        MainActivity main = signIn();
        waitFor(() -> statusIcon() == R.drawable.connected);
        return main;
    }

    /**
     * Returns the resource id the status drawable was created from, or 0 before any drawable is
     * set, so polling can start before the first status arrives.
     */
    private static int statusIcon() {
        ImageView icon = Global.googleMapFragment.connectionStatus;
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Finds the vehicle through the drawer's search and taps its row, as a person would. */
    private static void check(MainActivity main, String name) {
        ((SearchView) main.findViewById(R.id.search)).setQuery(name, false);
        // Rows are built through the adapter's getView rather than read from laid-out children, so
        // a match is found even when the filtered list has not been laid out. An AssertionError is
        // thrown if no row carries the name.
        ListView tree = main.findViewById(R.id.mainTreeView);
        for (int i = 0; i < tree.getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (name.equals(((TextView) row.findViewById(R.id.demo_list_item_description)).getText().toString())) {
                tree.performItemClick(row, i, tree.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static GoogleMap map() {
        // The one-element array receives the map from the getMapAsync callback. The main looper is
        // idled so that the callback runs before the map is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) Global.googleMapFragment.getChildFragmentManager().findFragmentById(R.id.googleMapView))
                .getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertToast(String message, int colour) {
        View view = ShadowToast.getLatestToast().getView();
        assertEquals(message, ((TextView) view.findViewById(R.id.alert_notification_message)).getText().toString());
        // The toast's background is a GradientDrawable whose colour must equal the resolved
        // importance colour resource.
        assertEquals(view.getContext().getColor(colour), ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }

    private static String alert(String message, String importance) {
        // The message is inserted without escaping, so it must not contain a double quote or a
        // backslash.
        return "{\"VehicleName\": \"Bus 01\", \"AlertTypeName\": \"Overspeed\", \"Message\": \"" + message
                + "\", \"Importance\": \"" + importance + "\", \"Coordinates\": \"51.54,25.3\"}";
    }

    private static VehicleModel vehicle(String latitude) {
        // Every vehicle built here has id 1 and the name "Bus 01". Only the latitude differs.
        VehicleModel vehicle = new VehicleModel(1, "Bus 01");
        vehicle.setLatitude(latitude);
        return vehicle;
    }

    /** Posts a device input to the server, as a vehicle's device would. */
    private void device(String input, String json) throws Exception {
        // The device URL is the server's config address with "/config/" replaced by "/device/"
        // plus the input name, for example ".../device/position".
        URL url = new URL(server.configAddress().replace("/config/", "/device/" + input));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request. Anything other than 200 fails the test
        // at once.
        assertEquals(200, connection.getResponseCode());
    }
}
