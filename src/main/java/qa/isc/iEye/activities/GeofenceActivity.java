/*
 * Loads a company's geofences from the server ten at a time, shows them in a list, and lets the
 * user pick some and send their ids to the Google map to locate or clear them. onCreate calls
 * getGeofences() for page 1. If that page has rows, initialize builds the adapter, the footer and
 * the listeners, and EndlessScrollListener then calls getGeofences(page), which appends each later
 * page until an empty page removes the footer. Selection is kept as list positions in
 * mSelectedItemsIds, which the adapter draws and the activity reads. ModeCallback turns those
 * positions into geofence ids in selectedItems, hands them to Global.googleMapFragment, and then
 * clears both.
 */
package qa.isc.iEye.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.base.BaseActivity;
import qa.isc.iEye.enums.Language;
import qa.isc.iEye.enums.MarkerType;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.helpers.HttpAsyncPost;
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.FilterModel;
import qa.isc.iEye.models.GeofenceModel;
import qa.isc.iEye.models.GeofenceResponseModel;
import qa.isc.iEye.models.ResponseModel;

/**
 * Row taps reach onItemClick only through the list's own click listener, which forwards them only
 * while an action mode is open.
 */
public class GeofenceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set from the first page in initialize and given to the adapter; the row tap listener reads
     * ids from it by list position.
     */
    public static ArrayList<GeofenceModel> geofenceList;
    CustomAdapter adapter;
    /**
     * Each response, first page or later, overwrites this. initialize reads its List, so it must
     * hold the first page when initialize runs.
     */
    GeofenceResponseModel geofenceResponseModel;
    TextView Result;
    Button retryBtn;
    ProgressBar loading;
    ListView customListView;
    /**
     * Set by the scroll listener to the list's total item count, which includes the footer row.
     * Select-all stops one short of it for that reason.
     */
    public int visible_itemCount;
    /**
     * The page the scroll listener has moved on to. The footer retry buttons request this page
     * again.
     */
    public int currentPageNumber;

    ProgressBar footerLoading;
    TextView loadingMoreTxt;

    /**
     * Built in initialize and shown as the last list row while paging. It holds either the
     * loading-more state or a warning with a retry button.
     */
    View footerView;
    ImageView warningImageView;
    TextView footerWarningMessage;
    ImageButton footerRetryBtn;

    /**
     * Non-null while the contextual selection bar is open; taps then toggle selection instead of
     * recording an id.
     */
    ActionMode mActionMode;
    /**
     * Geofence ids passed to the map actions. Row taps, the locate button and the selected
     * positions at action time all add to it, and onDestroyActionMode empties it.
     */
    ArrayList<Integer> selectedItems;
    /**
     * Holds only true entries keyed by list position, so its size is the number of selected rows.
     * The adapter constructor creates it and removeSelection replaces it.
     */
    SparseBooleanArray mSelectedItemsIds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_geofence);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above installs the toolbar as the action bar, so requireNonNull is
        // expected to pass here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loading = findViewById(R.id.loading);
        // The spinner stays up until the first request ends or the offline branch hides it.
        loading.setVisibility(View.VISIBLE);
        Result = findViewById(R.id.result);
        retryBtn = findViewById(R.id.retryBtn);

        // The list, adapter and footer do not exist until this first request returns at least one
        // row.
        getGeofences();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Set on every resume, not only on create.
        setTitle(getResources().getString(R.string.geofences));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.minor_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // visible_itemCount includes the footer, so the loop stops one short. With 10 rows
            // plus the footer it is 11 and positions 0 to 9 are visited. It stays 0 until the
            // scroll listener first sets it, and then the loop runs zero times.
            case R.id.select_all_action:
                // Only rows not yet selected are toggled, so rows already selected stay selected.
                for (int i = 0; i < visible_itemCount-1; i++) {
                    if (!adapter.getSelectedIds().get(i))
                        onListItemSelect(i);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once, after the first page comes back with rows. It creates the adapter over that page,
     * the footer, and the tap, long-press and scroll listeners. getGeofences(page) depends on the
     * footer widgets and adapter made here.
     */
    @SuppressLint("InflateParams")
    private void initialize()
    {
        // Row taps and the locate button add to this list, and both exist only after this method
        // has run.
        selectedItems = new ArrayList<>();
        geofenceList = geofenceResponseModel.List;

        customListView = findViewById(R.id.geofence_list);
        // The adapter constructor also creates a new mSelectedItemsIds.
        adapter = new CustomAdapter(this, R.layout.geofence_list_row, geofenceList);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = Objects.requireNonNull(inflater).inflate(R.layout.footer, null, false);

        // Get references to widgets
        footerLoading = footerView.findViewById(R.id.footerLoading);
        loadingMoreTxt = footerView.findViewById(R.id.loadingMoreTxt);
        warningImageView = footerView.findViewById(R.id.warningImageView);
        footerWarningMessage = footerView.findViewById(R.id.footerWarningMessage);
        footerRetryBtn = footerView.findViewById(R.id.footerRetryBtn);

        // Adding a footer makes getAdapter return a HeaderViewListAdapter, which onListItemSelect
        // unwraps. The footer goes in before setAdapter, as older platform versions require. The
        // footer row takes no taps.
        customListView.addFooterView(footerView, null, false);
        customListView.setAdapter(adapter);

        // The footer was added as not selectable, so every position reaching here is a data row
        // that can index geofenceList.
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // While the action mode is open, a tap changes the row's selection instead.
                if (mActionMode != null) {
                    GeofenceActivity.this.onItemClick(a, v, position, id);
                    return;
                }

                // Outside action mode a tap only records the id for the next map action.
                // Highlighting follows mSelectedItemsIds, so the row does not change colour.
                selectedItems.add(geofenceList.get(position).getId());
                adapter.notifyDataSetChanged();
            }
        });

        customListView.setLongClickable(true);
        // A long-press toggles the row, and the first selected row opens the action mode.
        // Returning true consumes the event, so no tap follows it.
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                onListItemSelect(position);
                return true;
            }
        });

        // The no-argument constructor starts at page 1 with a threshold of 10 rows.
        customListView.setOnScrollListener(new EndlessScrollListener());
    }

    private void backToLogin(){

        Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the login screen in a fresh task, so back does
        // not return to this list.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * First-page load. When offline or after a connection failure it shows a retry button that
     * reruns this method. With no session globals it goes to login. The filter asks for page 1
     * with 10 rows for the user's company.
     */
    @SuppressLint("StaticFieldLeak")
    public void getGeofences(){

        if (Helper.isConnected(getApplicationContext())) {

            if (Global.userModel != null && Global.userCookieModel != null) {

                FilterModel filterModel = new FilterModel();
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(1);
                filterModel.setPageSize(10);

                String requestBody = filterModel.toJson();

                new HttpAsyncPost(getApplicationContext(), requestBody) {
                    protected void onPostExecute(ResponseModel result) {

                        try{
                            if(result.isSuccess()) {

                                geofenceResponseModel = GeofenceResponseModel.fromJson(result.getResponse());

                                // An empty first page only shows the no-result text. initialize is
                                // not called, so no list, footer or scroll paging is set up.
                                if(geofenceResponseModel.List.size() == 0) {
                                    Result.setText(getString(R.string.no_result));
                                    Result.setVisibility(View.VISIBLE);
                                }
                                else
                                    initialize();
                            }
                            else{
                                // A failed response carries an ErrorModel whose message is shown
                                // as an alert.
                                ErrorModel error = ErrorModel.fromJson(result.getResponse());
                                Helper.alert(getApplicationContext(), error.getMessage());
                            }

                            // Reached after both the success and the error branches, so the
                            // spinner goes away either way.
                            loading.setVisibility(View.GONE);
                        }
                        catch (Exception x){
                            x.printStackTrace();
                            loading.setVisibility(View.GONE);

                            if(Helper.isConnected(getApplicationContext()))
                                Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                            else{

                                Result.setText(getString(R.string.connection_error_message));
                                Result.setVisibility(View.VISIBLE);
                                retryBtn.setVisibility(View.VISIBLE);
                                retryBtn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        // Retry restores the loading state, then repeats the whole
                                        // first-page load.
                                        loading.setVisibility(View.VISIBLE);
                                        Result.setVisibility(View.GONE);
                                        retryBtn.setVisibility(View.GONE);
                                        getGeofences();
                                    }
                                });
                            }
                        }
                    }
                }.execute(Global.serverAddress + "Geofence/List");
            }
            else
                backToLogin();
        }
        else{

            // The device was offline before any request was sent. The retry controls match those
            // in the catch branch above.
            loading.setVisibility(View.GONE);

            Result.setText(getString(R.string.connection_error_message));
            Result.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    loading.setVisibility(View.VISIBLE);
                    Result.setVisibility(View.GONE);
                    retryBtn.setVisibility(View.GONE);
                    getGeofences();
                }
            });
        }
    }

    /**
     * Loads a later page into the existing list, and needs the footer widgets and adapter that
     * initialize creates. The footer is switched to its loading state first. Each failure path
     * offers a retry for currentPageNumber.
     */
    @SuppressLint("StaticFieldLeak")
    public void getGeofences(final int page) {

        if (Helper.isConnected(getApplicationContext())) {

            if (Global.userModel != null && Global.userCookieModel != null) {

                footerLoading.setVisibility(View.VISIBLE);
                loadingMoreTxt.setVisibility(View.VISIBLE);
                warningImageView.setVisibility(View.GONE);
                footerWarningMessage.setVisibility(View.GONE);
                footerRetryBtn.setVisibility(View.GONE);

                FilterModel filterModel = new FilterModel();
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(page);
                filterModel.setPageSize(10);

                String requestBody = filterModel.toJson();

                new HttpAsyncPost(getApplicationContext(), requestBody) {
                    protected void onPostExecute(ResponseModel result) {

                        try {

                            if (result.isSuccess()) {

                                geofenceResponseModel = GeofenceResponseModel.fromJson(result.getResponse());

                                // An empty page ends paging. Removing the footer lowers the total
                                // item count, so the scroll listener never sees growth again and
                                // keeps loading true.
                                if (geofenceResponseModel.List.size() == 0) {
                                    customListView.removeFooterView(footerView);
                                }
                                else {
                                    Result.setVisibility(View.GONE);
                                    // New rows are appended after those already shown, and the
                                    // list redraws to include them.
                                    adapter.addAll(geofenceResponseModel.List);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            else {
                                ErrorModel error = ErrorModel.fromJson(result.getResponse());
                                Helper.alert(getApplicationContext(), error.getMessage());
                                Log.d("Get Alerts Paging", getString(R.string.server_error_message));
                                // The page is offered again, so paging does not stop here.
                                footerLoading.setVisibility(View.GONE);
                                loadingMoreTxt.setVisibility(View.GONE);
                                footerRetryBtn.setVisibility(View.VISIBLE);
                                footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getGeofences(currentPageNumber);
                                    }
                                });
                            }

                            // After a successful first load this spinner is already hidden.
                            loading.setVisibility(View.GONE);
                        }
                        catch (Exception x){

                            x.printStackTrace();

                            // When the device is still connected only an alert is shown, and the
                            // footer is left as it is.
                            if(Helper.isConnected(getApplicationContext()))
                                Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                            else{

                                footerLoading.setVisibility(View.GONE);
                                loadingMoreTxt.setVisibility(View.GONE);
                                warningImageView.setVisibility(View.VISIBLE);
                                footerWarningMessage.setVisibility(View.VISIBLE);
                                footerRetryBtn.setVisibility(View.VISIBLE);
                                footerRetryBtn.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        getGeofences(currentPageNumber);
                                    }
                                });
                            }
                        }
                    }
                }.execute(Global.serverAddress + "Geofence/List");
            }
            else
                backToLogin();
        }
        else{

            // The scroll listener's loading flag stays true after a failed request, so only this
            // retry button asks for the page again.
            footerLoading.setVisibility(View.GONE);
            loadingMoreTxt.setVisibility(View.GONE);
            warningImageView.setVisibility(View.VISIBLE);
            footerWarningMessage.setVisibility(View.VISIBLE);
            footerRetryBtn.setVisibility(View.VISIBLE);
            footerRetryBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    getGeofences(currentPageNumber);
                }
            });
        }
    }

    /**
     * Drives paging from the list's item count. It waits for the count to grow past the last
     * total, then requests the next page once the last row is within visibleThreshold rows of
     * view.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Rows left beyond the last visible one at which the next page is requested.
         */
        private int visibleThreshold = 10;
        private int currentPage = 1;
        /**
         * Starting at 1 with loading true makes the first onScroll call after the first page
         * appears count that page as arrived.
         */
        private int previousTotal = 1;
        private boolean loading = true;

        /**
         * Used by initialize, so the defaults above apply.
         */
        private EndlessScrollListener() {
        }
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * Trace with 10 first-page rows: the first call sees 11 items (with footer) > 1, sets
         * visible_itemCount to 11 and moves to page 2. If 11 minus the visible count is at most
         * firstVisibleItem + 10, page 2 is requested at once. When page 2 arrives the total is 21,
         * and page 3 comes next.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A grown item count means the previous page has arrived
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    visible_itemCount = totalItemCount;
                    currentPage++;
                    currentPageNumber = currentPage;
                }
            }

            // Example: with 21 items, 8 visible and the first visible at 5, 13 <= 15 asks for the
            // next page. With the first visible at 2, 13 <= 12 waits.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Close to the end of the list: request the next page
                getGeofences(currentPage);
                loading = true;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Shows one row per geofence with its name, speed, trigger and importance, plus a locate
     * button. Selected positions in the shared mSelectedItemsIds are drawn in the selected
     * colours.
     */
    public class CustomAdapter extends ArrayAdapter<GeofenceModel> {

        private Context context;
        /**
         * The same list passed to the constructor, returned by getData.
         */
        private ArrayList data;
        /**
         * Points at this adapter so the locate listener created in getView can reach getItem and
         * notifyDataSetChanged.
         */
        private CustomAdapter adapter;

        private CustomAdapter(Context context, int resource, ArrayList<GeofenceModel> objects) {

            super(context, resource, objects);
            mSelectedItemsIds = new SparseBooleanArray();
            this.context = context;
            this.data = objects;
            adapter = this;
        }

        public ArrayList getData() {
            return this.data;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // A new ViewHolder is made on every call. When a row is recycled it is replaced by the
            // one stored in the view's tag.
            GeofenceModel item = getItem(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = new ViewHolder();

            // Views are looked up only when a row is first inflated, and the holder is stored on
            // the view for reuse.
            if (convertView == null) {

                if (inflater != null)
                    convertView = inflater.inflate(R.layout.geofence_list_row, null);
                else
                    convertView = null;

                if (convertView != null) {

                    holder.geofenceName = convertView.findViewById(R.id.geofence_name);
                    holder.trigger = convertView.findViewById(R.id.geofence_trigger);
                    holder.speed = convertView.findViewById(R.id.geofence_speed);
                    holder.row = convertView.findViewById(R.id.geofence_row);
                    holder.importance_layout = convertView.findViewById(R.id.importance_layout);
                    holder.importance = convertView.findViewById(R.id.geofence_importance);
                    holder.locate = convertView.findViewById(R.id.locateBtn);

                    convertView.setTag(holder);
                }
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // A null item leaves the text fields as they were, while the selection colours and
            // locate tag below are still applied.
            if (item != null) {

                holder.geofenceName.setText(item.getName());
                holder.speed.setText(String.format("%s: %s", getString(R.string.speed), item.getSpeed()));

                switch(Global.CurrentLanguage){

                    case English:
                        holder.trigger.setText(String.format("%s: %s", getString(R.string.trigger), item.getTrigger()));
                        break;

                    // Arabic puts the value before the label, the reverse of the English order.
                    case Arabic:
                        holder.trigger.setText(String.format("%s :%s", item.getTrigger(), getString(R.string.trigger)));
                        break;
                }

                setGeofenceImportance(item, holder);
            }

            // Selection is keyed by position, so a recycled view takes the colours of the position
            // it now shows.
            if (mSelectedItemsIds.get(position)) {

                holder.row.setBackgroundColor(getResources().getColor(R.color.selected));
                holder.trigger.setBackgroundColor(getResources().getColor(R.color.selected_type));
                holder.speed.setBackgroundColor(getResources().getColor(R.color.selected_type));
            }
            else {

                holder.row.setBackgroundColor(getResources().getColor(R.color.unread));
                holder.trigger.setBackground(getResources().getDrawable(R.drawable.alert_type_background));
                holder.speed.setBackground(getResources().getDrawable(R.drawable.alert_type_background));
            }

            // Recycled rows must point at their current position
            holder.locate.setTag(position);
            holder.locate.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The position comes from the tag set just above, not from the position
                    // variable captured when the listener was made.
                    Integer index = (Integer)v.getTag();
                    GeofenceModel selectedGeofence = (GeofenceModel) adapter.getItem(index);

                    // Only the Google map type gets the geofence; other map types still record the
                    // id and show the toast.
                    switch(Global.mapType){

                        case Google:
                            Global.googleMapFragment.addGeofence(selectedGeofence);
                            break;

                        default:
                            break;
                    }

                    // A null item is recorded as id 0.
                    selectedItems.add(selectedGeofence != null ? selectedGeofence.getId() : 0);
                    adapter.notifyDataSetChanged();

                    Toast.makeText(context, getString(R.string.locate_geofence), Toast.LENGTH_SHORT).show();
                }
            });

            return convertView;
        }

        /**
         * Only the exact texts High and Medium get their own colour and letter. Any other value,
         * including a different casing, is shown as low importance.
         */
        private void setGeofenceImportance(GeofenceModel item, ViewHolder holder) {

            if(item.getImportance().contentEquals("High")) {

                holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.high_importance));
                holder.importance.setText("H");
            }
            else if(item.getImportance().contentEquals("Medium")) {

                holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.med_importance));
                holder.importance.setText("M");
            }
            else {

                holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.low_importance));
                holder.importance.setText("L");
            }
        }

        /**
         * False removes the key instead of storing false, so the size of mSelectedItemsIds stays
         * equal to the number of selected rows.
         */
        private void selectView(int position, boolean value) {

            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        private void toggleSelection(int position) {

            // get returns false for a position never stored, so the first toggle selects it.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        private int getSelectedCount() {

            return mSelectedItemsIds.size();
        }

        /**
         * A new array replaces the shared field instead of clearing it. The activity reads the
         * field each time, so it sees the new instance too.
         */
        private void removeSelection() {

            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        private SparseBooleanArray getSelectedIds() {

            return mSelectedItemsIds;
        }

        /**
         * Caches a row's child views between getView calls on the same recycled view.
         */
        private class ViewHolder {

            TextView geofenceName;
            TextView trigger;
            TextView speed;
            TextView importance;
            LinearLayout importance_layout;
            RelativeLayout row;
            Button locate;
        }
    }

    /**
     * Reached from the list's tap listener only while an action mode is open; at other times it
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (mActionMode != null)
            onListItemSelect(i);
    }

    private void onListItemSelect(int position) {

        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) customListView.getAdapter();
        CustomAdapter adapter = (CustomAdapter) wrapper.getWrappedAdapter();
        adapter.notifyDataSetChanged();
        // toggleSelection also redraws the list, so the new highlight shows at once.
        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new GeofenceActivity.ModeCallback());
        }
        else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }

        if (mActionMode != null) {

            // The title shows the current selected count, with Arabic or English wording.
            if(Global.CurrentLanguage.equals(Language.Arabic))
                mActionMode.setTitle("تم تحديد " + "(" + adapter.getSelectedCount() + ")");
            else
                mActionMode.setTitle(String.format("(%s) %s", adapter.getSelectedCount(), "selected"));
        }
    }

    /**
     * Callback for the selection action mode. Its two menu actions send the collected ids to the
     * Google map, and closing the mode resets all selection state.
     */
    private class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The context menu supplies the clear and locate-selected actions handled below.
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that nothing in the menu changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Keys are list positions, mapped back to adapter items. Ids added since the last
            // action by row taps or the locate button are passed along too.
            SparseBooleanArray selected = adapter.getSelectedIds();

            // Collect the ids of the selected geofences
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    GeofenceModel selectedGeofence = adapter.getItem(selected.keyAt(i));

                    if (selectedGeofence != null)
                        selectedItems.add(selectedGeofence.getId());
                }
            }

            switch (item.getItemId()) {

                // Removes the chosen geofences' markers from the Google map. Finishing the mode
                // then drops the selection.
                case R.id.menu_clear:

                    switch(Global.mapType){

                        case Google:
                            Global.googleMapFragment.clearSelectedMarkers(selectedItems, MarkerType.GeofenceType);
                            break;

                        default:
                            break;
                    }

                    mode.finish();
                    return true;

                // Moves the Google map to the chosen geofences' markers, then closes the mode.
                case R.id.menu_locate_selected:

                    switch(Global.mapType){

                        case Google:
                            Global.googleMapFragment.locateSelectedMarkers(selectedItems, MarkerType.GeofenceType);
                            break;

                        default:
                            break;
                    }

                    mode.finish();
                    return true;

                default:
                    // Any other item is not handled, and the mode stays open.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clearing the field lets the next long-press start a new action mode. The ids acted
            // on are dropped, so the next action takes only its own.
            adapter.removeSelection();
            selectedItems.clear();
            mActionMode = null;
        }
    }
}
