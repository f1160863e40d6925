/*
 * Runs the main screen: a map fragment fills the content frame, a side drawer shows a fleet and
 * vehicle tree that a search box can filter, the action bar carries an alert counter and a menu,
 * and a SignalR connection feeds the tracking and alert hubs. Tree data comes from
 * Global.fleetModels. fillNodeList flattens it depth-first, buildTree numbers the nodes and loads
 * them into a fresh state manager and TreeAdapter, and searches rebuild the tree from the list
 * that filterData returns. The connection is opened on a background thread; after a disconnect, a
 * retry is scheduled ten seconds later until isLoggingOut is set. The static alertsCountBtn is
 * shared by updateAlertCount and the EventBus count events.
 */
package qa.isc.iEye.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.base.BaseFragmentActivity;
import qa.isc.iEye.adapters.TreeAdapter;
import qa.isc.iEye.enums.ConnectionStatusType;
import qa.isc.iEye.events.ChangeCountEvent;
import qa.isc.iEye.fragments.GoogleMapFragment;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.hubs.AlertHub;
import qa.isc.iEye.hubs.TrackingHub;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.VehicleModel;
import qa.isc.tree.InMemoryTreeNode;
import qa.isc.tree.InMemoryTreeStateManager;
import qa.isc.tree.TreeBuilder;
import qa.isc.tree.TreeNodeInfo;
import qa.isc.tree.TreeStateManager;
import qa.isc.tree.TreeViewList;

/**
 * Acts as its own SearchView listener, so each query change rebuilds the whole tree; the view
 * fields used in onCreate are filled by initializeNavigationDrawer and must be set before onCreate
 * touches them.
 */
public class MainActivity extends BaseFragmentActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{

    HubConnection connection;
    AlertHub alertHub;
    TrackingHub trackingHub;
    static RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(55, 55);

    SharedPreferences sharedPreferences;

    /**
     * Static and null until onCreateOptionsMenu inflates the action bar, so callers of
     * updateAlertCount need the menu to exist first; onResume checks for null before calling it.
     */
    public static Button alertsCountBtn;
    static ImageView alertIcon;

    DrawerLayout drawerLayout;
    RelativeLayout leftDrawer;
    private Menu menu;
    ActionBarDrawerToggle drawerToggle;
    CharSequence currentTitle;

    private TreeViewList treeView;
    private TreeAdapter treeAdapter;
    /**
     * The same set instance is handed to every TreeAdapter that buildTree creates.
     */
    private final Set<Long> selected = new HashSet<>();
    /**
     * Row of the node whose context menu was opened last; notifyAdapterAfterSelection redraws only
     * this row.
     */
    View selectedView;

    /**
     * Result of Helper.copyList on Global.fleetModels, remade on every query, so filterData edits
     * this list rather than the global one.
     */
    ArrayList<FleetModel> originalList;
    /**
     * Accumulator that filterData appends to across its recursive calls; it is cleared before each
     * non-empty search.
     */
    ArrayList<FleetModel> filteredList;
    /**
     * Flat node list that fillNodeList appends to, so it is cleared before every rebuild.
     */
    static List<TreeNodeInfo> AllNodes;
    SearchView search;
    TextView noFleets;

    final Handler handler = new Handler();

    /**
     * True once initializeHub has created a connection and started the first attempt, not proof
     * that the attempt succeeded.
     */
    boolean isConnected;
    SignalRFuture<Void> awaitConnection;
    boolean hasCallback = false;
    /**
     * Once set, the state callback and tryToConnect stop starting connections; no shown code sets
     * it back to false.
     */
    boolean isLoggingOut = false;
    /**
     * Running maximum that getNumberOfLevel keeps across its recursive calls.
     */
    int tempLevel = 0;
    /**
     * Depth count passed to each TreeAdapter, taken from getNumberOfLevel in onCreate.
     */
    int levelNumber = 1;
    /**
     * Replaced on every buildTree call, so the context menu handlers always work on the tree
     * currently shown.
     */
    private TreeStateManager<Object> manager = null;

    /**
     * Ancestor stack for filterData: each call pushes its parent node (null at the top call) and
     * pops it on return.
     */
    private ArrayList<FleetModel> parentList = new ArrayList<>();
    private ArrayList<FleetModel> children;

    private EventBus bus = EventBus.getDefault();

    GoogleMapFragment googleMapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeNavigationDrawer looks up its views.
        setContentView(R.layout.navigationdrawer_main);

        sharedPreferences = getSharedPreferences("UserSettings", Context.MODE_PRIVATE);

        initializeNavigationDrawer();

        this.getActionBar().setDisplayShowHomeEnabled(false);

        // Registers onEvent to receive ChangeCountEvent posts until onDestroy unregisters it.
        bus.register(this);

        //Check if internet is connected...
        if (Helper.isConnected(this)) {
            // On recreation the fragment manager restores the fragment, so it is added only on a
            // fresh start and looked up otherwise.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Only the Google map type adds a fragment; for any other type the frame stays
                // empty and googleMapFragment stays null.
                switch (Global.mapType) {
                    case Google:
                        googleMapFragment = new GoogleMapFragment();
                        ft.add(R.id.content_frame, googleMapFragment);
                        // onBackPressed is overridden with an empty body, so this back stack entry
                        // is never popped by the back key.
                        ft.addToBackStack(null);
                        ft.commit();

                        // Published globally so the clear-all menu action can reach the fragment.
                        Global.googleMapFragment = googleMapFragment;

                        break;
                }
            } else {
                googleMapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                Global.googleMapFragment = googleMapFragment;
            }

            // Static list, replaced here, so later activity instances start with an empty node
            // list.
            AllNodes = new ArrayList<TreeNodeInfo>();
            filteredList = new ArrayList<>();

            levelNumber = getNumberOfLevel(Global.fleetModels);

            // When Global.fleetModels is null, none of the three views is toggled and the layout's
            // own visibility stays; buildTree still runs and yields an empty tree.
            if (Global.fleetModels != null) {
                if (Global.fleetModels.size() > 0) {
                    noFleets.setVisibility(View.GONE);
                    treeView.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    noFleets.setVisibility(View.VISIBLE);
                    treeView.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                }
            }

            buildTree(Global.fleetModels, AllNodes, false);

            //Set the search bar ...
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            search.setIconifiedByDefault(false);
            search.setOnQueryTextListener(this);
            search.setOnCloseListener(this);

            // Looks up the framework id of the SearchView's inner text field by name, so its typed
            // text can be drawn white on the drawer.
            int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

            TextView searchPlate = search.findViewById(searchPlateId);

            searchPlate.setTextColor(Color.WHITE);

            // initializeHub returns before any connection finishes; false here means only that no
            // connection could be created.
            isConnected = initializeHub();

            if (!isConnected) {
                Helper.alert(this, "Failed to connect to SignalR");
            }
        }

        else {
            Helper.alert(this, "Please connect to the internet and relaunch the application");
        }
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);

        // As at logout the hub connection is dropped, and no reconnect is scheduled or started.
        disconnectHub();
        // Drops any pending status-icon update and the delayed reconnect runnable, so none of them
        // runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(ChangeCountEvent event) {
        // Delivered by EventBus through the onEvent naming rule; this handler can show the counter
        // but never hides it.
        alertsCountBtn.setText(event.getValue());

        if (event.isVisible()) {
            alertsCountBtn.setVisibility(View.VISIBLE);
        }

        alertsCountBtn.setTextSize(event.getTextSize());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar, menu);

        this.menu = menu;

        final View alertActionView = menu.findItem(R.id.alert_action).getActionView();
        alertsCountBtn = alertActionView.findViewById(R.id.alerts_count_btn);
        alertIcon = alertActionView.findViewById(R.id.alert_icon);

        // Must follow the lookup above, because updateAlertCount dereferences the static button.
        updateAlertCount();

        alertsCountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alert = new Intent(getApplicationContext(), AlertActivity.class);
                startActivity(alert);
            }
        });

        alertIcon = alertActionView.findViewById(R.id.alert_icon);
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alert = new Intent(getApplicationContext(), AlertActivity.class);
                startActivity(alert);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // toggle nav drawer on selecting action bar app icon/title
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
                return true;
            case R.id.mute_notifications_action:
                showMuteSoundDialog();
                return true;
            case R.id.landmark_action:
                Intent i = new Intent(getApplicationContext(), LandMarkActivity.class);
                startActivity(i);
                return true;
            case R.id.geofence_action:
                Intent j = new Intent(getApplicationContext(), GeofenceActivity.class);
                startActivity(j);
                return true;
            case R.id.point_of_interest_action:
                Intent k = new Intent(getApplicationContext(), PointOfInterestActivity.class);
                startActivity(k);
                return true;
            case R.id.change_password_action:
                Intent l = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(l);
                return true;
            case R.id.logout_action:
                logout();
                return true;
            case R.id.clear_all_action:
                switch (Global.mapType) {
                    case Google:
                        // Uses the globally published fragment, which exists only for the Google
                        // map type.
                        Global.googleMapFragment.clearAllMarkers();
                        break;
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so it can be called without an activity reference, but it relies on alertsCountBtn
     * already being set. If reading the count throws (for example, with no company model loaded),
     * count stays 0 and the button is hidden. The text is shrunk for longer counts: 1234 has 4
     * digits and gets size 11, 12345 has 5 digits and gets size 10, and counts of 1 to 3 digits
     * keep whatever size the button already had.
     */
    public static void updateAlertCount() {
        int count = 0;

        try {
            count = Global.companyModel.getAlertCount();
        }

        catch (Exception e) {

        }

        if (count == 0) {
            alertsCountBtn.setVisibility(View.GONE);
        }

        else {
            alertsCountBtn.setVisibility(View.VISIBLE);
            alertsCountBtn.setText(String.valueOf(count));

            if (String.valueOf(count).length() == 4) {
                alertsCountBtn.setTextSize(11);
            }

            if (String.valueOf(count).length() == 5) {
                alertsCountBtn.setTextSize(10);
            }
        }
    }

    /**
     * Shows a switch that starts at the stored "isSoundOn" value (false when unset); the value is
     * written only when OK is pressed, so closing the dialog any other way keeps the old setting.
     */
    private void showMuteSoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.mute_notification_dialog, null);

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        Window window = alertDialog.getWindow();

        if (window != null) {
            // The window is sized and centred before show, so the dialog wraps its content instead
            // of taking the default dialog width.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        final Switch sound_switch = dialogView.findViewById(R.id.sound_switch);

        boolean isSoundOn = sharedPreferences.getBoolean("isSoundOn", false);

        sound_switch.setChecked(isSoundOn);

        Button okButton = dialogView.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sound_switch.isChecked()) {
                    sharedPreferences.edit().putBoolean("isSoundOn", true).apply();
                }

                else {
                    sharedPreferences.edit().putBoolean("isSoundOn", false).apply();
                }

                // A new dialog is built on every call, so this one is dismissed.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Caches the drawer, tree, empty-list label and search views that onCreate uses afterwards,
     * and wires the toggle that swaps the action bar title: the company name (or the map string
     * with no company) when closed, the fleets string when open.
     */
    void initializeNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        leftDrawer = findViewById(R.id.left_drawer);
        treeView = findViewById(R.id.mainTreeView);
        noFleets = findViewById(R.id.no_fleet);
        search = findViewById(R.id.search);

        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.actionbar_icon, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                if (Global.companyModel != null) getActionBar().setTitle(Global.companyModel.getName());
                else getActionBar().setTitle(R.string.map);

                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View view) {
                getActionBar().setTitle(R.string.fleets);

                super.onDrawerOpened(view);
            }
        };

        // Lets the toggle follow drawer slides and open/close events, so its callbacks above run.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedView = info.targetView;
        TreeNodeInfo<Object> nodeInfo = manager.getNodeInfo(info.id);

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.tree_context_menu, menu);

        if (nodeInfo.isWithChildren()) {
            if (nodeInfo.isExpanded()) {
                MenuItem expandItem = menu.findItem(R.id.context_menu_expand_item);
                MenuItem expandAll = menu.findItem(R.id.context_menu_expand_all);
                expandItem.setVisible(false);
                expandAll.setVisible(false);
            }

            else {
                MenuItem collapseItem = menu.findItem(R.id.context_menu_collapse);
                collapseItem.setVisible(false);
            }
        }

        else {
            MenuItem expand_this_item = menu.findItem(R.id.context_menu_expand_item);
            MenuItem expand_all = menu.findItem(R.id.context_menu_expand_all);
            MenuItem collapse = menu.findItem(R.id.context_menu_collapse);
            MenuItem selectAll = menu.findItem(R.id.context_menu_select_all);
            MenuItem unselectAll = menu.findItem(R.id.context_menu_unselect_all);

            expand_this_item.setVisible(false);
            expand_all.setVisible(false);
            collapse.setVisible(false);
            selectAll.setVisible(false);
            unselectAll.setVisible(false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.context_menu_collapse) {
            manager.collapseChildren(info.id);

            return true;
        }

        if (item.getItemId() == R.id.context_menu_expand_all) {
            manager.expandEverythingBelow(info.id);

            return true;
        }

        if (item.getItemId() == R.id.context_menu_expand_item) {
            manager.expandDirectChildren(info.id);
            return true;
        }

        if (item.getItemId() == R.id.context_menu_select_all) {
            manager.selectItWithEverythingBelow(info.id);
            manager.expandEverythingBelow(info.id);

            notifyAdapterAfterSelection(info.id);

            return true;
        }

        if (item.getItemId() == R.id.context_menu_unselect_all) {
            manager.unSelectItWithEverythingBelow(info.id);
            manager.expandEverythingBelow(info.id);

            notifyAdapterAfterSelection(info.id);

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Walks the nodes that the manager returns and, for each node with no children, adds or
     * removes its vehicle id in the adapter's selected set to match the node's selection flag. A
     * childless fleet (no sub-fleets and no vehicles) fails the VehicleModel cast and is skipped
     * by the empty catch. Only the last long-pressed row is then redrawn with the node's current
     * info.
     */
    public void notifyAdapterAfterSelection(Long id) {
        List<InMemoryTreeNode<Object>> list = manager.getAllNodesInSpecificLevel();

        for (int i = 0; i < list.size(); i = i + 1) {
            InMemoryTreeNode<Object> treeNode = list.get(i);

            if (treeNode.getChildren().size() == 0) {
                try {
                    VehicleModel vehicleModel = (VehicleModel) treeNode.getObject();

                    if (treeNode.isSelected()) {
                        treeAdapter.selected.add(new Long(vehicleModel.getId()));
                    }

                    else {
                        treeAdapter.selected.remove(new Long(vehicleModel.getId()));
                    }
                }

                catch (Exception e) {

                }
            }
        }

        LinearLayout linearLayout = selectedView.findViewById(R.id.row);

        TreeNodeInfo<Object> nodeInfo = manager.getNodeInfo(id);

        treeAdapter.updateView(linearLayout, nodeInfo);
    }

    public List<FleetModel> insertSomeFleets() {
        List<FleetModel> fleetModels = new ArrayList<>();

        for (int i = 0; i < 2; i = i + 1) {
            ArrayList<FleetModel> children = new ArrayList<>();

            for (int k = i; k < 2; k = k + 1) {
                FleetModel fleetModel;

                if (i == 0) {
                    List<VehicleModel> list = insertSomeVehicles(k * 2);

                    fleetModel = new FleetModel(k + i * 2, "SubFleet" + (k + i * 2), list);
                }

                else {
                    List<VehicleModel> list = insertSomeVehicles(k * 4);

                    fleetModel = new FleetModel(k + i, "SubFleet" + (k + i), list);
                }

                children.add(fleetModel);
            }

            FleetModel fleetModel = new FleetModel(i,"Fleet" + i, children);

            fleetModels.add(fleetModel);
        }

        return fleetModels;
    }

    public List<VehicleModel> insertSomeVehicles(int i) {
        List<VehicleModel> list = new ArrayList<>();

        for (int k = 0; k < 4; k = k + 1) {
            VehicleModel vehicleModel = new VehicleModel(i * 2 + k, "VehicleType" + (i * 2 + k));

            list.add(vehicleModel);
        }

        return list;
    }

    /**
     * Returns the deepest level found plus one, counting vehicles one level below their fleet. For
     * example, fleet level 0 → sub-fleet level 1 holding vehicles → vehicles at level 2 →
     * tempLevel 2 → returns 3. The return values of the recursive calls are ignored because they
     * only raise tempLevel, and tempLevel is not reset here, so the result covers every call made
     * on this instance.
     */
    public int getNumberOfLevel(List<FleetModel> input) {
        //Traverse the fleet models collection and the vehicle collection

        if (input != null) {
            for (int i = 0; i < input.size(); i = i + 1) {
                int level = input.get(i).getLevel();

                if (level > tempLevel) {
                    tempLevel = level;
                }

                // Only fleets with vehicles add a vehicle level; the loop gives the same value for
                // each vehicle of one fleet.
                if (input.get(i).getChildren() != null && input.get(i).getChildren().size() > 0) {
                    getNumberOfLevel(input.get(i).getChildren());
                }

                if (input.get(i).getVehicles() != null && input.get(i).getVehicles().size() > 0) {
                    for (int k = 0; k < input.get(i).getVehicles().size(); k = k + 1) {
                        int vehicleLevel =  input.get(i).getLevel() + 1;

                        if (vehicleLevel > tempLevel) {
                            tempLevel = vehicleLevel;
                        }
                    }
                }
            }
        }

        return tempLevel + 1;
    }

    /**
     * Flattens the model depth-first, each node followed by its subtree. A fleet with sub-fleets
     * is marked by the first flag and recurses, and its own vehicles are not listed. A fleet
     * without sub-fleets is followed by its vehicles at its level plus one. Example: A(level 0) →
     * B(level 1) with v1, v2 gives [A, B, v1(2), v2(2)]. The 0L ids are placeholders that
     * buildTree overwrites.
     */
    private void fillNodeList(List<FleetModel> input, List<TreeNodeInfo> output) {
        if (input != null) {
            for (int i = 0; i < input.size(); i = i + 1) {
                String name = input.get(i).getName();
                int level = input.get(i).getLevel();

                if (input.get(i).getChildren() != null && input.get(i).getChildren().size() > 0) {
                    output.add(new TreeNodeInfo<>(input.get(i), 0L, name ,level, true, false, false, false));

                    fillNodeList(input.get(i).getChildren(), output);
                }

                else {
                    output.add(new TreeNodeInfo<>(input.get(i), 0L, name ,level, false, false, false, false));

                    if (input.get(i).getVehicles() != null && input.get(i).getVehicles().size() > 0) {
                        for (int k = 0; k < input.get(i).getVehicles().size(); k = k + 1) {
                            VehicleModel vehicleModel = input.get(i).getVehicles().get(k);
                            String vehicleName = vehicleModel.getName();
                            int vehicleLevel = input.get(i).getLevel() + 1;

                            output.add(new TreeNodeInfo<>(vehicleModel, 0L, vehicleName, vehicleLevel, false, false, false, false));
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void buildTree(List<FleetModel> input, List<TreeNodeInfo> nodes, boolean visibleByDefault) {
        manager = new InMemoryTreeStateManager<>();

        if (visibleByDefault) {
            manager.setVisibleByDefault(true);
        }

        TreeBuilder<Object> treeBuilder = new TreeBuilder<>(manager);

        fillNodeList(input, nodes);

        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i = i + 1) {
                // Ids equal list positions, which is what onCreateContextMenu and
                // onContextItemSelected receive as info.id.
                nodes.get(i).setId((long) i);
            }

            for (int i = 0; i < nodes.size(); i = i + 1) {
                // Nodes are fed in the depth-first order and with the levels that fillNodeList
                // produced.
                treeBuilder.sequentiallyAddNextNode((long) i, nodes.get(i).getLevel(), nodes.get(i));
            }

            // A fresh adapter per build, bound to the new manager; registering the list again
            // keeps long presses opening the tree context menu.
            treeAdapter = new TreeAdapter(this, selected, manager, levelNumber);
            treeView.setAdapter(treeAdapter);

            registerForContextMenu(treeView);
        }
    }

    /**
     * Matches only vehicle names (case-insensitive substring); fleet names are not tested. With an
     * empty query the whole list is added. Otherwise fleets with sub-fleets recurse, and a leaf
     * fleet with matches keeps only its matching vehicles, in their original order, and is linked
     * upward through parentList. Fleets with neither sub-fleets nor vehicles are dropped.
     */
    public List<FleetModel> filterData(String query, List<FleetModel> mainList, FleetModel parentNode) {
        parentList.add(parentNode);

        query = query.toLowerCase();

        if (query.isEmpty()) {
            filteredList.addAll(mainList);
        }

        else {
            for (FleetModel fleetModel: mainList) {
                if (fleetModel.getChildren() != null && fleetModel.getChildren().size() > 0) {
                    filterData(query, fleetModel.getChildren(), fleetModel);
                }

                else if (fleetModel.getVehicles() != null && fleetModel.getVehicles().size() > 0) {
                    List<VehicleModel> vehicleList = fleetModel.getVehicles();

                    List<VehicleModel> filteredVehicleList = new ArrayList<>();
                    int count = 0;

                    for (VehicleModel vehicleModel: vehicleList) {
                        if (vehicleModel.getName().toLowerCase().contains(query)) {
                            filteredVehicleList.add(count, vehicleModel);

                            count = count + 1;
                        }
                    }

                    // Example for query "ab": root R → S with vehicles "Cab", "Bus". S keeps
                    // [Cab], and parentList is [null, R]. Walking from the end, reverseBuild(R, S)
                    // gives R children [S], the null entry is skipped, and R is added to
                    // filteredList once.
                    if (filteredVehicleList.size() > 0) {
                        fleetModel.setVehicles(filteredVehicleList);

                        FleetModel grandChild = fleetModel;

                        for (int i = parentList.size() - 1; i > - 1; i = i - 1) {
                            if (parentList.get(i) != null) {
                                grandChild = reverseBuild(parentList.get(i), grandChild);
                            }
                        }

                        if (!searchNode(filteredList, grandChild)) {
                            filteredList.add(grandChild);
                        }
                    }
                }
            }
        }

        // Pops this call's entry so that, on return, the stack again holds only the caller's
        // ancestors.
        parentList.remove(parentList.size() - 1);

        Log.v("size of filteredList =", String.valueOf(filteredList.size()));

        return filteredList;
    }

    /**
     * When parent is already in the results, child joins its existing children unless already
     * there. Otherwise parent's children are replaced by a list holding only child, so unmatched
     * siblings drop out of the result.
     */
    private FleetModel reverseBuild(FleetModel parent, FleetModel child) {
        if (searchNode(filteredList, parent)) {
            if (!searchNode(parent.getChildren(), child)) {
                parent.getChildren().add(child);
            }
        }

        else {
            children = new ArrayList<>();

            children.add(child);

            parent.setChildren(children);
        }

        return parent;
    }

    /**
     * Tests membership through List.contains, so it relies on FleetModel's equals, then recurses
     * into sub-fleets only; vehicles are never searched.
     */
    private boolean searchNode(ArrayList<FleetModel> collection, FleetModel targetNode) {
        if (collection.contains(targetNode)) {
            return true;
        }

        for (int i = 0; i < collection.size(); i = i + 1) {
            if (collection.get(i).getChildren() != null) {
                if (searchNode(collection.get(i).getChildren(), targetNode)) return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        String fallbackText = getString(R.string.home);

        // Shows the stored "company" name, or the home string when none is stored.
        setTitle(sharedPreferences.getString("company", fallbackText));

        // Global flag that stays true from resume until stop.
        Global.isMainActive = true;

        if (alertsCountBtn != null) {
            updateAlertCount();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Global.isMainActive = false;

        // Cancels any alert toast still on screen when the activity is no longer visible.
        if (AlertHub.toast != null) {
            AlertHub.toast.cancel();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle's indicator with the drawer state after the activity's state has been
        // restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Every configuration change requests portrait again before the toggle updates for the new
        // configuration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title;

        getActionBar().setTitle(currentTitle);
    }

    /**
     * Loads the Android platform component before any connection is built. With no company model,
     * no connection is made and the method returns false. Otherwise both hubs share one
     * connection, a state callback is attached, and the first connect runs on a new thread; true
     * is returned at once.
     */
    public boolean initializeHub() {
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        if (Global.companyModel != null) {
            String url = Global.companyModel.getHubUrl();

            connection = new HubConnection(url);

            trackingHub = new TrackingHub(connection);

            alertHub = new AlertHub(connection, getApplicationContext());
        }

        if (connection != null) {
            connection.stateChanged(new StateChangedCallback() {

                @Override
                public void stateChanged(final ConnectionState oldState, final ConnectionState newState) {
                    // Runs on SignalR's thread, so all view work is posted to handler, which was
                    // created with the activity on the main thread.
                    if(!isLoggingOut) {
                        ImageView connectionStatusImageView = null;

                        switch (Global.mapType) {
                            case Google:
                                connectionStatusImageView = googleMapFragment.connectionStatus;
                                break;
                        }

                        // On disconnect, show the state now and retry the connection after a delay
                        if (newState.name().contains("Disconnected")) {
                            final ImageView cancelableConnectionStatusImageView = connectionStatusImageView;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelableConnectionStatusImageView != null) {
                                        updateConnectionStatus(cancelableConnectionStatusImageView, ConnectionStatusType.Disconnected);
                                    }
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelableConnectionStatusImageView != null) {
                                        updateConnectionStatus(cancelableConnectionStatusImageView, ConnectionStatusType.Reconnecting);
                                    }

                                    hasCallback = false;

                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tryToConnect(connection);
                                        }
                                    });

                                    thread.start();
                                }
                            }, 10000);
                        }
                    }
                }
            });
        }

        else {
            return false;
        }

        // tryToConnect blocks on the connection future, so it must run off the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tryToConnect(connection);
            }
        });

        thread.start();

        return true;
    }

    /**
     * Maps each status to its icon. Connecting reuses the reconnecting drawable, and Reconnecting
     * also shows a message.
     */
    public void updateConnectionStatus(ImageView displayIcon, ConnectionStatusType status) {
        switch (status) {
            case Connected:
                displayIcon.setImageResource(R.drawable.connected);

                break;

            case Connecting:
                displayIcon.setImageResource(R.drawable.reconnecting);

                break;

            case Disconnected:
                displayIcon.setImageResource(R.drawable.disconnected);

                break;

            case Reconnecting:
                Helper.alert(getApplicationContext(), getString(R.string.reconnecting));

                displayIcon.setImageResource(R.drawable.reconnecting);

                break;
        }
    }

    /**
     * Blocks until start completes, then joins the alert hub's group and the tracking hub's group,
     * in that order. On interruption or a failed start it logs and returns false with no retry of
     * its own; retries come only from the disconnect branch of the state callback. Both callers
     * ignore the result.
     */
    public boolean tryToConnect(HubConnection connection) {
        if (!isLoggingOut) {
            awaitConnection = connection.start();

            try {
                awaitConnection.get();

                alertHub.joinGroup();

                trackingHub.joinGroup();

                // The icon is looked up on the main thread: the joins can finish before the map
                // fragment has made its view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView connectionStatusImageView = null;

                        switch (Global.mapType) {
                            case Google:
                                if (googleMapFragment != null) {
                                    connectionStatusImageView = googleMapFragment.connectionStatus;
                                }

                                break;
                        }

                        if (connectionStatusImageView != null) {
                            updateConnectionStatus(connectionStatusImageView, ConnectionStatusType.Connected);
                        }
                    }
                });

                return true;
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                Log.d("SignalR Connection", "Fail - " + e.getMessage());

                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Rebuilds from scratch on submit, the same way as for each text change below.
        AllNodes.clear();

        Type type = new TypeToken<ArrayList<FleetModel>>(){}.getType();

        // filterData edits the list returned by Helper.copyList, not Global.fleetModels itself.
        originalList = Helper.copyList(Global.fleetModels, type);

        if (s.isEmpty()) {
            buildTree(Global.fleetModels, AllNodes, false);
        }

        else {
            filteredList.clear();

            // The filtered tree is built with visibleByDefault set, unlike the unfiltered tree.
            buildTree(filterData(s, originalList, null), AllNodes, true);
        }

        // False lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Called on every keystroke, so each character rebuilds the tree and a new adapter.
        AllNodes.clear();

        Type type = new TypeToken<ArrayList<FleetModel>>(){}.getType();

        originalList = Helper.copyList(Global.fleetModels, type);

        if (s.isEmpty()) {
            buildTree(Global.fleetModels, AllNodes, false);
        }

        else {
            filteredList.clear();

            buildTree(filterData(s, originalList, null), AllNodes, true);
        }

        return false;
    }

    @Override
    public boolean onClose() {

        // False keeps the SearchView's default close behaviour of clearing its text.
        return false;
    }

    /**
     * The task-clearing flags remove this activity from the back stack behind the login screen.
     */
    public void logout() {
        // Disconnecting first sets isLoggingOut, so the resulting Disconnected state does not
        // schedule a reconnect.
        disconnectHub();

        // Removes the stored credentials and the logged-in flag.
        sharedPreferences.edit().remove("userName").apply();
        sharedPreferences.edit().remove("password").apply();
        sharedPreferences.edit().remove("isLoggedIn").apply();

        Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);

        loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(loginActivity);
    }

    /**
     * isLoggingOut is set first so that state callbacks and tryToConnect stop starting
     * connections. The disconnect runs off the main thread.
     */
    private void disconnectHub() {
        isLoggingOut = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    // Sets the field to null after disconnecting, which also makes a second
                    // disconnectHub call do nothing.
                    connection.disconnect();

                    connection = null;
                }
            }
        });

        thread.start();
    }

    @Override
    public void onBackPressed() {
    }
}
