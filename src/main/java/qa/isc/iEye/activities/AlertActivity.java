/*
 * Shows a company's alerts in a paged list and lets the user mark them read, select them, and
 * locate or clear their markers on the map. Each onResume first posts to the mark-as-read
 * endpoint, whose returned count is stored in Global.companyModel, and then fetches page one of
 * ten alerts. A non-empty first page goes to initialize, which builds the adapter, footer and
 * listeners. EndlessScrollListener then asks for later pages as the user nears the end and appends
 * them to the list that alertsList also holds. Long-pressing rows toggles entries in
 * mSelectedItemsIds, which the activity and adapter share, and opens an action mode whose menu
 * acts on the checked alerts.
 */
package qa.isc.iEye.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import qa.isc.iEye.models.AlertModel;
import qa.isc.iEye.models.AlertResponseModel;
import qa.isc.iEye.models.CountModel;
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.FilterModel;
import qa.isc.iEye.models.ResponseModel;

/**
 * Its onItemClick is reached from the list's own click listener only while the action mode is
 * open, where it toggles the tapped row.
 */
public class AlertActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt each time initialize runs, so it always wraps the list from the latest first-page
     * load.
     */
    public CustomAdapter adapter;
    /**
     * Non-null only while the contextual mode is open: onListItemSelect sets it and
     * onDestroyActionMode clears it, and tap handling branches on it.
     */
    ActionMode mActionMode;
    /**
     * Holds true for each checked list position. Unchecking deletes the key, so size() equals the
     * number of checked rows. The adapter constructor and removeSelection replace it with a new
     * instance.
     */
    SparseBooleanArray mSelectedItemsIds;
    /**
     * After initialize this is the same list object the adapter was built over, so pages appended
     * through adapter.addAll grow it too, and click positions index both.
     */
    public static ArrayList<AlertModel> alertsList;
    TextView Result;
    /**
     * Overwritten by every response, first page or later, so it only describes the most recent
     * page.
     */
    AlertResponseModel alertResponseModel;
    ProgressBar loading;
    Button retryBtn;
    ListView customListView;
    /**
     * Alert ids gathered from plain taps, Locate presses and checked rows, then handed to the map
     * fragment; emptied when the action mode ends.
     */
    ArrayList<Integer> selectedItems;
    SharedPreferences sharedPreferences;
    /**
     * Published by the scroll listener as the page it is about to request; the footer retry
     * buttons request this page again.
     */
    public int currentPageNumber;
    public int visible_itemCount;
    View footerView;
    ProgressBar footerLoading;
    TextView loadingMoreTxt;
    ImageView warningImageView;
    TextView footerWarningMessage;
    ImageButton footerRetryBtn;
    /**
     * Read once per creation, so it reflects only how this instance of the screen was opened.
     */
    boolean wasNotificationClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_alert);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        Result = findViewById(R.id.result);
        retryBtn = findViewById(R.id.retryBtn);

        // The flag is cleared right after it is read, so a later open from anywhere else starts
        // with false.
        sharedPreferences = getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
        wasNotificationClicked = sharedPreferences.getBoolean("NotificationClick",false);
        sharedPreferences.edit().putBoolean("NotificationClick",false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getResources().getString(R.string.alerts));
        // onResume runs on every return to the screen, so the list is reloaded from page one each
        // time.
        markAlertAsRead();
        getAlerts();
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, Back starts MainActivity and closes this screen instead
        // of returning to whatever is beneath it.
        if(wasNotificationClicked){
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.minor_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all_action) {
            // visible_itemCount is the total recorded by the scroll listener, which includes the
            // footer row, so subtracting one stops before the footer. Example: 10 alerts plus the
            // footer give 11, so rows 0 to 9 are selected. Only rows not yet selected are toggled,
            // so rows already selected stay selected. Until the listener records a count the field
            // is 0 and nothing happens.
            for (int i = 0; i < visible_itemCount - 1; i++)
                if (!adapter.getSelectedIds().get(i))
                    onListItemSelect(i);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("InflateParams")
    private void initialize() {
        selectedItems = new ArrayList<>();
        // Keeps a static reference to the same list the adapter will hold.
        alertsList = alertResponseModel.List;
        customListView = findViewById(R.id.alerts_list);
        // A reload drops the footer of the previous load before adding its own.
        customListView.removeFooterView(footerView);
        // The adapter constructor also swaps in a fresh mSelectedItemsIds, so a reload drops any
        // previous selection.
        adapter = new CustomAdapter(this, R.layout.alert_list_row, alertsList);
        LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        footerView = layoutInflater.inflate(R.layout.footer, null, false);
        footerLoading = footerView.findViewById(R.id.footerLoading);
        loadingMoreTxt = footerView.findViewById(R.id.loadingMoreTxt);
        warningImageView = footerView.findViewById(R.id.warningImageView);
        footerWarningMessage = footerView.findViewById(R.id.footerWarningMessage);
        footerRetryBtn = footerView.findViewById(R.id.footerRetryBtn);

        // Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, and
        // onListItemSelect depends on that wrapper when it casts. The footer row takes no taps.
        customListView.addFooterView(footerView, null, false);
        customListView.setAdapter(adapter);

        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the action mode is open, a tap changes the row's selection instead.
                if (mActionMode != null) {
                    AlertActivity.this.onItemClick(parent, view, position, id);
                    return;
                }
                // The position indexes alertsList directly; this is valid because the footer comes
                // after the alert rows, and there is no header to shift positions.
                alertsList.get(position).setRead(true);
                selectedItems.add(alertsList.get(position).getId());
                adapter.notifyDataSetChanged();
            }
        });

        // ListView On Item Long Click
        customListView.setLongClickable(true);
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                onListItemSelect(position);
                return true;
            }
        });

        // A new listener per load restarts its page counter at 1 and its baseline total at 1.
        customListView.setOnScrollListener(new EndlessScrollListener());
    }

    /**
     * Drives the contextual menu that opens once the first row is checked; its destroy step resets
     * all selection state.
     */
    private class ModeCallback implements android.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.alert_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SparseBooleanArray selected = adapter.getSelectedIds();
            // Ids of checked positions are appended to selectedItems, which also gathers ids from
            // taps and Locate since the last action. The list is emptied when the mode ends.
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    AlertModel selectedItem = adapter.getItem(selected.keyAt(i));
                    selectedItems.add(selectedItem.getId());
                }
            }
            // Both actions call the map only when Global.mapType is Google; with any other map
            // type the ids are collected and the mode still finishes.
            switch (item.getItemId()) {
                case R.id.menu_locate_selected:
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.locateSelectedMarkers(selectedItems, MarkerType.AlertType);
                            break;
                        default:
                            break;
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                    // selection and selectedItems.
                    mode.finish();
                    break;
                case R.id.menu_clear:
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.clearSelectedMarkers(selectedItems, MarkerType.AlertType);
                            break;
                        default:
                            break;
                    }
                    mode.finish();
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // removeSelection replaces the shared array, so the checked-row highlights disappear
            // on the next redraw.
            adapter.removeSelection();
            selectedItems.clear();
            mActionMode = null;
        }
    }

    /**
     * Renders alert rows through a cached ViewHolder and keeps the checked-position helpers that
     * the action mode uses.
     */
    private class CustomAdapter extends ArrayAdapter<AlertModel> {

        /**
         * Points at this adapter instance, so the Locate listener inside getView reaches it rather
         * than the activity's field of the same name.
         */
        private CustomAdapter adapter;
        private Context context;
        private ArrayList data;

        /**
         * Besides storing the list, this constructor resets the activity's mSelectedItemsIds, so
         * every new adapter starts with nothing checked.
         */
        CustomAdapter(Context context, int resource, ArrayList<AlertModel> data) {
            super(context, resource, data);
            mSelectedItemsIds = new SparseBooleanArray();
            this.context = context;
            this.data = data;
            adapter = this;
        }

        public ArrayList getData() {
            return this.data;
        }

        /**
         * The row background is first set from the read flag and then overridden by the selected
         * colour when the position is checked. A recycled view keeps its holder in its tag, so
         * findViewById runs only when a view is first inflated.
         */
        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            AlertModel alert = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewHolder viewHolder; // view lookup cache stored in tag
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.alert_list_row, null);
                }
                // Lookup view for data population
                if (convertView != null) {
                    viewHolder.vehicleName = convertView.findViewById(R.id.vehicle_name);
                    viewHolder.message = convertView.findViewById(R.id.alert_message);
                    viewHolder.type = convertView.findViewById(R.id.alert_type);
                    viewHolder.date = convertView.findViewById(R.id.date);
                    viewHolder.row = convertView.findViewById(R.id.alert_row);
                    viewHolder.importance_layout = convertView.findViewById(R.id.importance_layout);
                    viewHolder.importance = convertView.findViewById(R.id.alert_importance);
                    viewHolder.locate = convertView.findViewById(R.id.locateBtn);
                    // Cache the viewHolder object inside the fresh view
                    convertView.setTag(viewHolder);
                }
            } else {
                // View is being recycled, retrieve the viewHolder object from tag
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Populate the data from the data object via the viewHolder object
            // into the template view.
            if (alert != null) {
                // The position is stored on the button because views are recycled; the listener
                // reads the tag when clicked instead of capturing a position that may be stale.
                viewHolder.locate.setTag(position);
                viewHolder.vehicleName.setText(alert.getVehicleName());
                viewHolder.message.setText(alert.getMessage());
                viewHolder.type.setText(alert.getAlertTypeName());
                viewHolder.date.setText(Helper.formatDate(alert.getCreatedDate()));
                setAlertImportance(alert, viewHolder);
                if (alert.isRead()) {
                    viewHolder.row.setBackgroundColor(getResources().getColor(R.color.read));
                } else {
                    viewHolder.row.setBackgroundColor(getResources().getColor(R.color.unread));
                }
            }

            // This runs after the read/unread colour, so a checked row shows the selected colour
            // whatever its read state.
            if (mSelectedItemsIds.get(position)) {
                viewHolder.row.setBackgroundColor(getResources().getColor(R.color.selected));
                viewHolder.type.setBackgroundColor(getResources().getColor(R.color.selected_type));
            } else {
                viewHolder.type.setBackground(getResources().getDrawable(R.drawable.alert_type_background));
            }
            // A fresh listener is attached on every bind, replacing the one from the view's
            // previous row.
            viewHolder.locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored in the tag when the row was bound.
                    Integer position = (Integer) v.getTag();
                    AlertModel selectedItem = adapter.getItem(position);
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.addAlertMarker(selectedItem);
                            break;
                        default:
                            break;
                    }
                    if (selectedItem != null) {
                        selectedItems.add(selectedItem.getId());
                    }
                    // The alert is marked read only in local memory, and finish() then closes this
                    // screen after the toast.
                    alertsList.get(position).setRead(true);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, getString(R.string.locate_marker), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
            // Return the completed view to render on screen
            return convertView;
        }

        /**
         * Maps the importance text to a colour and letter. "High" gives H and "Medium" gives M,
         * both matched case-sensitively by contentEquals. Any other non-empty text gives L, so
         * "high" in lower case shows L. A null or empty value falls back to M.
         */
        void setAlertImportance(AlertModel alertModel, ViewHolder holder) {
            String alertImportance = alertModel.getImportance();
            if (!TextUtils.isEmpty(alertImportance)) {
                if (alertModel.getImportance().contentEquals("High")) {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.high_importance));
                    holder.importance.setText("H");
                } else if (alertModel.getImportance().contentEquals("Medium")) {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.med_importance));
                    holder.importance.setText("M");
                } else {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.low_importance));
                    holder.importance.setText("L");
                }
            } else {
                holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.med_importance));
                holder.importance.setText("M");
            }
        }

        private class ViewHolder {
            TextView vehicleName;
            TextView message;
            TextView type;
            TextView date;
            LinearLayout row;
            LinearLayout importance_layout;
            TextView importance;
            Button locate;
        }

        /**
         * Only true entries are stored; unselecting removes the key, which keeps getSelectedCount
         * equal to the number of checked rows.
         */
        void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, true);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        void toggleSelection(int position) {
            // SparseBooleanArray.get returns false for an absent key, so an unchecked position
            // flips to checked.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        /**
         * A new instance is assigned rather than cleared, so the activity's field and this adapter
         * keep seeing the same array through the field.
         */
        void removeSelection() {
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode != null)
            onListItemSelect(position);
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection: the first check opens
     * the mode, and unchecking the last row finishes it.
     */
    private void onListItemSelect(int position) {
        // The cast holds only after initialize has added the footer, since that is when ListView
        // wraps the adapter in HeaderViewListAdapter.
        CustomAdapter adapter = (CustomAdapter) ((HeaderViewListAdapter) customListView.getAdapter()).getWrappedAdapter();
        adapter.notifyDataSetChanged();
        // toggleSelection also calls notifyDataSetChanged through selectView, so the row redraws
        // with its new state.
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = AlertActivity.this.startActionMode(new ModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        // The title shows the checked count, in Arabic or English according to
        // Global.CurrentLanguage.
        if (mActionMode != null) {
            if (Global.CurrentLanguage.equals(Language.Arabic))
                mActionMode.setTitle("تم تحديد (" + adapter.getSelectedCount() + ")");
            else
                mActionMode.setTitle("(" + adapter.getSelectedCount() + ") selected");
        }
    }

    /**
     * Requests the next page once the user is within ten rows of the end, and then waits until the
     * list grows before it can request again. Example: page one gives 10 alerts plus the footer, a
     * total of 11. That exceeds previousTotal of 1, so the lock opens and currentPage becomes 2.
     * With 8 rows visible from row 0, 11 - 8 = 3 <= 0 + 10, so page 2 is requested at once.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * The page the next request will ask for; it is incremented before each request, so page 1
         * is never fetched here.
         */
        private int currentPage = 1;
        /**
         * Total row count, footer included, recorded when the last page arrived; starts at 1 so
         * the first non-empty load unlocks the listener.
         */
        private int previousTotal = 1;
        /**
         * True while a request is outstanding or before the first page has been laid out; no new
         * request is made while it is set.
         */
        private boolean loading = true;

        EndlessScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (loading) {
                // A larger total means the requested page was appended, so paging is unlocked and
                // the next page number is prepared.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    visible_itemCount = totalItemCount;
                    currentPage++;
                    currentPageNumber = currentPage;
                }
            }
            // Rows below the visible window (total minus visible) being at most ten more than the
            // first visible index means the end is near.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 10)) {

                getAlerts(currentPage);
                // An empty page removes the footer, so the total shrinks by one instead of growing
                // and this lock never opens again, which ends paging. A failed page also leaves it
                // locked until a footer retry succeeds and the total grows.
                loading = true;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getAlerts() {
        if (Helper.isConnected(getApplicationContext())) {
            FilterModel filterModel = new FilterModel();
            filterModel.setCompanyId(Global.userModel.getCompanyId());
            filterModel.setCurrentPage(1);
            filterModel.setPageSize(10);
            String json = filterModel.toJson();
            new HttpAsyncPost(getApplicationContext(), json) {
                @Override
                protected void onPostExecute(ResponseModel responseStatus) {
                    try {
                        if (responseStatus.isSuccess()) {
                            alertResponseModel = AlertResponseModel.fromJson(responseStatus.getResponse());
                            // On an empty first page initialize is not called, so no adapter,
                            // footer or scroll listener is set up by this load.
                            if (alertResponseModel.List.size() == 0) {
                                Result.setText(getString(R.string.no_result));
                                Result.setVisibility(View.VISIBLE);
                            } else {
                                initialize();
                            }
                        } else {
                            ErrorModel errorModel = ErrorModel.fromJson(responseStatus.getResponse());
                            Helper.alert(getApplicationContext(), errorModel.getMessage());
                        }
                        loading.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loading.setVisibility(View.GONE);
                        if (Helper.isConnected(getApplicationContext())) {
                            Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        } else {
                            Result.setText(getString(R.string.connection_error_message));
                            Result.setVisibility(View.VISIBLE);
                            retryBtn.setVisibility(View.VISIBLE);
                            retryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry shows the spinner again and reruns the whole page-one
                                    // load.
                                    loading.setVisibility(View.VISIBLE);
                                    Result.setVisibility(View.GONE);
                                    retryBtn.setVisibility(View.GONE);
                                    getAlerts();
                                }
                            });
                        }
                    }
                }
            }.execute(Global.serverAddress + "Alert/List");
        } else {
            loading.setVisibility(View.GONE);
            Result.setText(getString(R.string.connection_error_message));
            Result.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loading.setVisibility(View.VISIBLE);
                    Result.setVisibility(View.GONE);
                    retryBtn.setVisibility(View.GONE);
                    getAlerts();
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getAlerts(int pageNumber) {
        if (Helper.isConnected(getApplicationContext())) {
            // The footer is reset to its loading state before the request, hiding any warning left
            // from an earlier failure.
            footerLoading.setVisibility(View.VISIBLE);
            loadingMoreTxt.setVisibility(View.VISIBLE);
            warningImageView.setVisibility(View.GONE);
            footerWarningMessage.setVisibility(View.GONE);
            footerRetryBtn.setVisibility(View.GONE);

            FilterModel model = new FilterModel();
            model.setCompanyId(Global.userModel.getCompanyId());
            model.setCurrentPage(pageNumber);
            model.setPageSize(10);
            String json = model.toJson();
            new HttpAsyncPost(getApplicationContext(), json) {
                @Override
                protected void onPostExecute(ResponseModel responseStatus) {
                    try {
                        if (responseStatus.isSuccess()) {
                            alertResponseModel = AlertResponseModel.fromJson(responseStatus.getResponse());
                            if (alertResponseModel.List.size() == 0) {
                                // Removing the footer marks the end of the list and, through the
                                // scroll listener's count check, stops further requests.
                                customListView.removeFooterView(footerView);
                            } else {
                                Result.setVisibility(View.GONE);
                                // addAll appends to the list the adapter was built over, which is
                                // the same object as alertsList.
                                adapter.addAll(alertResponseModel.List);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ErrorModel errorModel = ErrorModel.fromJson(responseStatus.getResponse());
                            Helper.alert(getApplicationContext(), errorModel.getMessage());
                            Log.d("Get Alerts Paging", getString(R.string.server_error_message));
                            // The page is offered again, so paging does not stop here.
                            footerLoading.setVisibility(View.GONE);
                            loadingMoreTxt.setVisibility(View.GONE);
                            footerRetryBtn.setVisibility(View.VISIBLE);
                            footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAlerts(currentPageNumber);
                                }
                            });
                        }
                        // Here loading is the activity's progress bar, not the scroll listener's
                        // flag of the same name.
                        loading.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (Helper.isConnected(getApplicationContext())) {
                            Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        } else {
                            footerLoading.setVisibility(View.GONE);
                            loadingMoreTxt.setVisibility(View.GONE);
                            warningImageView.setVisibility(View.VISIBLE);
                            footerWarningMessage.setVisibility(View.VISIBLE);
                            footerRetryBtn.setVisibility(View.VISIBLE);
                            footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getAlerts(currentPageNumber);
                                }
                            });
                        }
                    }
                }
            }.execute(Global.serverAddress + "Alert/List");
        } else {
            footerLoading.setVisibility(View.GONE);
            loadingMoreTxt.setVisibility(View.GONE);
            warningImageView.setVisibility(View.VISIBLE);
            footerWarningMessage.setVisibility(View.VISIBLE);
            footerRetryBtn.setVisibility(View.VISIBLE);
            footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlerts(currentPageNumber);
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void markAlertAsRead() {
        if (Helper.isConnected(getApplicationContext())) {
            new HttpAsyncPost(getApplicationContext()) {
                @Override
                protected void onPostExecute(ResponseModel responseStatus) {
                    try {
                        if (responseStatus.isSuccess()) {
                            CountModel countModel = CountModel.fromJson(responseStatus.getResponse());
                            Global.companyModel.setAlertCount(countModel.getCount());
                        } else {
                            ErrorModel errorModel = ErrorModel.fromJson(responseStatus.getResponse());
                            Helper.alert(getApplicationContext(), errorModel.getMessage());
                        }
                    } catch (Exception ex) {
                        Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                        ex.printStackTrace();
                    }
                }
            }.execute(Global.serverAddress + "Alert/MarkAsRead");
        }
    }
}
