/*
 * Shows the company's landmarks as a paged list fetched by HTTP POST, and lets the user pick rows
 * to locate or clear matching markers on the shared Google map fragment. onCreate calls
 * getLandMarks() for page 1. A non-empty first page runs initialize(), which builds the adapter,
 * the footer row and the listeners. EndlessScrollListener then calls getLandMarks(page) near the
 * end of the list, and each later page is appended to the adapter. A long press opens an
 * ActionMode through onListItemSelect. Selected row positions live in mSelectedItemsIds, and
 * landmark ids collect in selectedItems. ModeCallback sends those ids to the map and clears both
 * lists when the mode ends.
 */
package qa.isc.iEye.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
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
import qa.isc.iEye.models.LandMarkModel;
import qa.isc.iEye.models.LandMarkResponseModel;
import qa.isc.iEye.models.ResponseModel;

/**
 * Its onItemClick is reached only through the row click listener set in initialize, and acts only
 * while the action mode is open.
 */
public class LandMarkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the latest parsed page and is overwritten by every fetch, first page or later.
     */
    LandMarkResponseModel landMarkResponseModel;
    CustomAdapter adapter;
    TextView Result;
    Button retryBtn;
    ProgressBar loading;
    /**
     * Set in initialize from the first page's list and given to the adapter. The row click
     * listener indexes into it by position.
     */
    public static ArrayList<LandMarkModel> landMarkList;
    ListView customListView;
    View footerView;
    /**
     * Item count the scroll listener records when a page arrives. It counts the footer row, so
     * select-all stops one short of it.
     */
    public int visible_itemCount;
    /**
     * Maps row position to true. selectView deletes a key instead of storing false, so size()
     * equals the number of selected rows. The adapter constructor and removeSelection replace this
     * object.
     */
    SparseBooleanArray mSelectedItemsIds;
    /**
     * Page the footer retry buttons request. The scroll listener keeps it equal to its own
     * currentPage.
     */
    public int currentPageNumber;
    ProgressBar footerLoading;
    TextView loadingMoreTxt;
    ImageView warningImageView;
    ImageButton footerRetryBtn;
    TextView footerWarningMessage;
    /**
     * Landmark ids gathered from plain taps, the locate button and the action mode. Emptied
     * whenever the action mode ends.
     */
    ArrayList<Integer> selectedItems;
    /**
     * Non-null only while the contextual selection mode is open.
     */
    ActionMode mActionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_landmark);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loading = findViewById(R.id.loading);
        // The spinner stays visible until the first-page request returns or fails.
        loading.setVisibility(View.VISIBLE);
        Result = findViewById(R.id.result);
        retryBtn = findViewById(R.id.retryBtn);

        // The list, adapter and footer do not exist yet; initialize builds them only if this first
        // page has rows.
        getLandMarks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is set again after returning from another screen.
        setTitle(getResources().getString(R.string.land_marks));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.minor_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_all_action:
                // Only rows not yet selected are toggled, so rows already selected stay selected.
                // visible_itemCount is only set once a page arrives; before that it is 0 and the
                // loop does nothing.
                for (int i = 0; i < visible_itemCount - 1; i++) {
                    if (!adapter.getSelectedIds().get(i))
                        onListItemSelect(i);
                }
                return true;
        }

        // Any other item, such as the home button, goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After any configuration change delivered here, the screen goes back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Must run once, and before any paged fetch, because getLandMarks(page) uses the footer views
     * and the adapter created here.
     */
    private void initialize() {
        selectedItems = new ArrayList<>();
        landMarkList = landMarkResponseModel.List;
        customListView = findViewById(R.id.landmark_list);
        adapter = new CustomAdapter(this, R.layout.landmark_list_row, landMarkList);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer, null, false);
        footerLoading = footerView.findViewById(R.id.footerLoading);
        loadingMoreTxt = footerView.findViewById(R.id.loadingMoreTxt);
        warningImageView = footerView.findViewById(R.id.warningImageView);
        footerWarningMessage = footerView.findViewById(R.id.footerWarningMessage);
        footerRetryBtn = footerView.findViewById(R.id.footerRetryBtn);
        // The footer is added before the adapter is set, so the list wraps the adapter in a
        // HeaderViewListAdapter. onListItemSelect casts to that wrapper to reach CustomAdapter.
        // The footer row takes no taps.
        customListView.addFooterView(footerView, null, false);
        customListView.setAdapter(adapter);
        // Positions handed to this listener never reach the footer, since it was added as not
        // selectable. Each position therefore indexes landMarkList directly.
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the action mode is open, a tap changes the row's selection instead.
                if (mActionMode != null) {
                    LandMarkActivity.this.onItemClick(parent, view, position, id);
                    return;
                }
                // A plain tap only records the landmark id for a later action. It does not select
                // the row.
                selectedItems.add(landMarkList.get(position).getId());
                adapter.notifyDataSetChanged();
            }
        });

        customListView.setLongClickable(true);
        // Returning true consumes the long press, so no click is also delivered for it.
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                onListItemSelect(position);
                return true;
            }
        });

        // The listener starts at page 1, so its first call with the loaded rows advances it to
        // page 2.
        customListView.setOnScrollListener(new EndlessScrollListener());
    }

    /**
     * Toggles one row, then opens or closes the action mode to match the selection count and shows
     * that count in the mode title.
     */
    private void onListItemSelect(int position) {
        // Works only because the footer was added before setAdapter, which makes the list's
        // adapter the header/footer wrapper.
        CustomAdapter adapter = (CustomAdapter) ((HeaderViewListAdapter) customListView.getAdapter()).getWrappedAdapter();

        adapter.notifyDataSetChanged();
        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new LandMarkActivity.ModeCallback());

        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if (mActionMode != null) {
            // For Arabic the title is set in Arabic; for any other language, the count is shown
            // with English text.
            if (Global.CurrentLanguage.equals(Language.Arabic))
                mActionMode.setTitle("تم تحديد (" + adapter.getSelectedCount() + ")");
            else
                mActionMode.setTitle("(" + adapter.getSelectedCount() + ") selected");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode != null) {
            onListItemSelect(position);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getLandMarks() {

        if (Helper.isConnected(getApplicationContext())) {
            if (Global.userModel != null && Global.userCookieModel != null) {
                FilterModel filterModel = new FilterModel();
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(1);
                filterModel.setPageSize(10);

                String model = filterModel.toJson();
                new HttpAsyncPost(getApplicationContext(), model) {
                    @Override
                    protected void onPostExecute(ResponseModel response) {
                        try {
                            if (response.isSuccess()) {
                                landMarkResponseModel = LandMarkResponseModel.fromJson(response.getResponse());
                                // An empty first page shows the no-result text. initialize never
                                // runs then, so adapter and footer stay null.
                                if (landMarkResponseModel.List.size() == 0) {

                                    Result.setText(getString(R.string.no_result));
                                    Result.setVisibility(View.VISIBLE);
                                } else {
                                    initialize();
                                }
                            } else {
                                // The server's error body is parsed for its message; a parse
                                // failure here falls into the catch block.
                                ErrorModel errorModel = ErrorModel.fromJson(response.getResponse());
                                Helper.alert(getApplicationContext(), errorModel.getMessage());
                            }
                            // Hides the spinner after success and after a server-reported error.
                            // The catch block hides it separately.
                            loading.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();

                            loading.setVisibility(View.GONE);
                            // Connectivity is checked again to choose the message: still online
                            // means a server error alert, offline means the retry layout.
                            if (Helper.isConnected(getApplicationContext()))
                                Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                            else {
                                Result.setText(getString(R.string.connection_error_message));
                                Result.setVisibility(View.VISIBLE);
                                retryBtn.setVisibility(View.VISIBLE);
                                retryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loading.setVisibility(View.VISIBLE);
                                        Result.setVisibility(View.GONE);
                                        retryBtn.setVisibility(View.GONE);
                                        // Retry shows the spinner again and repeats the first-page
                                        // request from scratch.
                                        getLandMarks();
                                    }
                                });
                            }
                        }
                    }
                }.execute(Global.serverAddress + "LandMark/List");
            } else
                backToLogin();
        } else {
            // No connection at start: no request is made, and the retry layout is shown at once.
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
                    getLandMarks();
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getLandMarks(final int page) {
        if (Helper.isConnected(getApplicationContext())) {
            if (Global.companyModel != null && Global.userCookieModel != null) {
                // Footer switches to its loading state and hides any warning left from a failed
                // attempt.
                footerLoading.setVisibility(View.VISIBLE);
                loadingMoreTxt.setVisibility(View.VISIBLE);
                warningImageView.setVisibility(View.GONE);
                footerWarningMessage.setVisibility(View.GONE);
                footerRetryBtn.setVisibility(View.GONE);

                FilterModel filterModel = new FilterModel();
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(page);
                filterModel.setPageSize(10);

                String model = filterModel.toJson();
                new HttpAsyncPost(getApplicationContext(), model) {
                    @Override
                    protected void onPostExecute(ResponseModel response) {
                        try {
                            if (response.isSuccess()) {
                                landMarkResponseModel = LandMarkResponseModel.fromJson(response.getResponse());
                                // An empty page removes the footer, which ends paging. Example: 20
                                // rows plus footer gave previousTotal 21. Removing the footer
                                // drops the count to 20, which is not above 21, so the scroll
                                // listener stays in its loading state and asks for nothing more.
                                if (landMarkResponseModel.List.size() == 0) {
                                    customListView.removeFooterView(footerView);
                                } else {
                                    Result.setVisibility(View.GONE);
                                    // Appending grows the item count, and that growth is how the
                                    // scroll listener learns the page arrived.
                                    adapter.addAll(landMarkResponseModel.List);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ErrorModel errorModel = ErrorModel.fromJson(response.getResponse());
                                Helper.alert(getApplicationContext(), errorModel.getMessage());
                                Log.d("Get Alerts Paging", getString(R.string.server_error_message));
                                // The page is offered again, so paging does not stop here.
                                footerLoading.setVisibility(View.GONE);
                                loadingMoreTxt.setVisibility(View.GONE);
                                footerRetryBtn.setVisibility(View.VISIBLE);
                                footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getLandMarks(currentPageNumber);
                                    }
                                });
                            }
                            // The full-screen spinner is already hidden after the first page; this
                            // only makes sure of it.
                            loading.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Online means a server error alert only, leaving the footer in its
                            // loading state. Offline shows the footer warning and retry.
                            if (Helper.isConnected(getApplicationContext()))
                                Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                            else {
                                footerLoading.setVisibility(View.GONE);
                                loadingMoreTxt.setVisibility(View.GONE);
                                warningImageView.setVisibility(View.VISIBLE);
                                footerWarningMessage.setVisibility(View.VISIBLE);
                                footerRetryBtn.setVisibility(View.VISIBLE);
                                footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getLandMarks(currentPageNumber);
                                    }
                                });
                            }
                        }
                    }
                }.execute(Global.serverAddress + "LandMark/List");
            } else
                backToLogin();
        } else {
            // Offline before sending: no request is made, and the scroll listener remains in its
            // loading state. The footer retry button is then the only way to request this page
            // again.
            footerLoading.setVisibility(View.GONE);
            loadingMoreTxt.setVisibility(View.GONE);
            warningImageView.setVisibility(View.VISIBLE);
            footerWarningMessage.setVisibility(View.VISIBLE);
            footerRetryBtn.setVisibility(View.VISIBLE);
            footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the page the scroll listener last set, the same page that just
                    // failed.
                    getLandMarks(currentPageNumber);
                }
            });
        }
    }

    /**
     * Opens the login screen in a cleared task. This activity does not call finish here.
     */
    private void backToLogin() {
        Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
        loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginActivity);
    }

    /**
     * Renders landmark rows and keeps row selection in the activity's mSelectedItemsIds, so the
     * activity and ModeCallback read the same map.
     */
    public class CustomAdapter extends ArrayAdapter<LandMarkModel> {
        private Context context;
        private ArrayList data;
        /**
         * Self reference used inside the locate button's listener, where this means the listener.
         */
        private CustomAdapter adapter;

        private CustomAdapter(Context context, int resource, ArrayList<LandMarkModel> dataList) {
            super(context, resource, dataList);
            // Each new adapter starts with an empty selection.
            mSelectedItemsIds = new SparseBooleanArray();
            this.context = context;
            this.data = dataList;
            adapter = this;
        }

        public ArrayList getData() {
            return data;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder;
            LandMarkModel landMarkModel = getItem(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.landmark_list_row, null);
                holder = new ViewHolder();
                holder.landmarkName = convertView.findViewById(R.id.landmark_name);
                holder.description = convertView.findViewById(R.id.landmark_description);
                holder.trigger = convertView.findViewById(R.id.landmark_trigger);
                holder.radius = convertView.findViewById(R.id.landmark_radius);
                holder.row = convertView.findViewById(R.id.landmark_row);
                holder.importance_layout = convertView.findViewById(R.id.importance_layout);
                holder.importance = convertView.findViewById(R.id.landmark_importance);
                holder.locate = convertView.findViewById(R.id.locateBtn);
                convertView.setTag(holder);

            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) convertView.getTag();
            }
            // recycled rows must point their locate button at the current position
            holder.locate.setTag(position);
            if (landMarkModel != null) {
                holder.landmarkName.setText(landMarkModel.getName());
                holder.description.setText(landMarkModel.getDescription());
                // Example: radius 50 shows as the radius label, a colon, and 50.
                holder.radius.setText(String.format("%s: %s", getString(R.string.radius), String.valueOf(landMarkModel.getRadius())));

                // For Arabic the trigger value comes first and the label after it, to suit
                // right-to-left reading.
                switch (Global.CurrentLanguage) {
                    case English:
                        holder.trigger.setText(String.format("%s: %s", getString(R.string.trigger), landMarkModel.getTrigger()));
                        break;
                    case Arabic:
                        holder.trigger.setText(String.format("%s :%s", landMarkModel.getTrigger(), getString(R.string.trigger)));
                        break;
                }

                setLandMarkImportance(landMarkModel, holder);
            }
            // Selection is keyed by position, so a recycled row gets the right colours for
            // whatever position it now shows.
            if (mSelectedItemsIds.get(position)) {
                holder.row.setBackgroundColor(getResources().getColor(R.color.selected));
                holder.trigger.setBackgroundColor(getResources().getColor(R.color.selected_type));
                holder.radius.setBackgroundColor(getResources().getColor(R.color.selected_type));
            } else {
                holder.row.setBackgroundColor(getResources().getColor(R.color.unread));
                holder.trigger.setBackground(getResources().getDrawable(R.drawable.alert_type_background));
                holder.radius.setBackground(getResources().getDrawable(R.drawable.alert_type_background));
            }


            // locate landMark marker
            holder.locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    LandMarkModel landMarkModel = (LandMarkModel) adapter.getItem(position);

                    // Only the Google map type places a marker; for other map types the id is
                    // still recorded and the toast still shows.
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.addLandMarkMarker(landMarkModel);
                            break;
                    }
                    if (landMarkModel != null) {
                        selectedItems.add(landMarkModel.getId());
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, getString(R.string.locate_landmark), Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }

        /**
         * Exact, case-sensitive match: "High" gives H and "Medium" gives M. Anything else, such as
         * "high", or null, gives L with the low colour.
         */
        private void setLandMarkImportance(LandMarkModel _LandMarkModel, ViewHolder holder) {
            if (_LandMarkModel.getImportance() != null) {
                if (_LandMarkModel.getImportance().contentEquals("High")) {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.high_importance));
                    holder.importance.setText("H");

                } else if (_LandMarkModel.getImportance().contentEquals("Medium")) {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.med_importance));
                    holder.importance.setText("M");
                } else {
                    holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.low_importance));
                    holder.importance.setText("L");
                }
            } else {
                holder.importance_layout.setBackgroundColor(getResources().getColor(R.color.low_importance));
                holder.importance.setText("L");
            }
        }

        /**
         * Caches a row's child views so a recycled row skips the lookups.
         */
        private class ViewHolder {
            TextView landmarkName;
            TextView description;
            Button locate;
            TextView trigger;
            TextView radius;
            RelativeLayout row;
            LinearLayout importance_layout;
            TextView importance;
        }

        /**
         * Stores true or deletes the key, so the map never holds false entries. Each change
         * redraws the list.
         */
        private void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        private void toggleSelection(int position) {
            // A missing key reads as false, so the first toggle of a position selects it.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        private int getSelectedCount() {
            // Equals the number of selected rows only because selectView deletes on deselect.
            return mSelectedItemsIds.size();
        }

        private void removeSelection() {
            // This replaces the shared map object, so code must read mSelectedItemsIds or
            // getSelectedIds again rather than keep an old reference.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        private SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }
    }

    /**
     * Drives the contextual menu shown while rows are selected. Every way the mode ends goes
     * through onDestroyActionMode.
     */
    private class ModeCallback implements android.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
            // inflate contextual menu
            actionMode.getMenuInflater().inflate(R.menu.context_menu, menu);
            // Returning true lets the mode open.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem menuItem) {

            SparseBooleanArray selected = adapter.getSelectedIds();

            // Selected keys are row positions, and each is turned into a landmark id through the
            // adapter before the map call. selectedItems is the activity-wide list that row taps
            // and the locate button also fill, so ids added since the last action are passed along
            // too.
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    LandMarkModel selectedItem = (LandMarkModel) adapter.getItem(selected.keyAt(i));
                    if (selectedItem != null)
                        selectedItems.add(selectedItem.getId());
                }
            }
            // Both actions pass the same id list to the map fragment, tagged as landmark markers.
            // Only the Google map type is handled.
            switch (menuItem.getItemId()) {
                case R.id.menu_locate_selected:
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.locateSelectedMarkers(selectedItems, MarkerType.LandMarkType);
                            break;
                    }
                    // Finishing the mode leads to onDestroyActionMode, which clears the selection
                    // and the ids.
                    actionMode.finish();
                    return true;
                case R.id.menu_clear:
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.clearSelectedMarkers(selectedItems, MarkerType.LandMarkType);
                            break;
                    }
                    actionMode.finish();
                    return true;
                default:
                    // Other items are not handled here, and the mode stays open.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode actionMode) {
            // Runs whenever the mode ends. It empties the selection and the ids, and clears
            // mActionMode so onListItemSelect starts a fresh mode next time.
            adapter.removeSelection();
            selectedItems.clear();
            mActionMode = null;
        }
    }

    /**
     * Notices when a requested page has arrived by watching the total item count grow. It requests
     * the next page when fewer than visibleThreshold items remain below the visible ones.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        // The minimum number of items remaining before we should loading more.
        private int visibleThreshold = 10;
        // The current offset index of data you have loaded
        private int currentPage = 1;
        // The total number of items in the dataset after the last load
        private int previousTotal = 1;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;


        /**
         * Lets a caller choose how close to the end the next page is requested.
         */
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * Keeps the default threshold of 10; initialize uses this constructor.
         */
        private EndlessScrollListener() {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A grown item count means the last requested page has arrived
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    visible_itemCount = totalItemCount;
                    currentPage++;
                    currentPageNumber = currentPage;
                }
            }
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we request the next page.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                // loading is set before any response can be handled, so later scroll events send
                // no duplicate request while the fetch is pending.
                getLandMarks(currentPage);
                loading = true;

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }
}
