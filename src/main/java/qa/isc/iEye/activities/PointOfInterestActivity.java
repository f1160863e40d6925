/*
 * Shows a company's points of interest in a paged list and lets the user send chosen ones to the
 * map fragment to be located or cleared. onCreate asks for page 1 through getPointsOfInterest(),
 * and a non-empty reply runs initialize(). initialize() builds the adapter over that reply's list,
 * adds a loading footer and attaches EndlessScrollListener, which calls getPointsOfInterest(int)
 * for each further page of 10 rows and appends it. A long press opens a contextual action mode:
 * CustomAdapter keeps selected positions in mSelectedItemsIds, and ModeCallback turns them into
 * ids in selectedItems for the map. A request made without user data opens the login screen
 * instead.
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
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.FilterModel;
import qa.isc.iEye.models.PointOfInterestModel;
import qa.isc.iEye.models.PointOfInterestResponseModel;
import qa.isc.iEye.models.ResponseModel;

public class PointOfInterestActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in initialize() to the first reply's list; the adapter is built over this same list, so
     * later pages added through adapter.addAll land here too, which lets the tap handler look rows
     * up by position.
     */
    public static ArrayList<PointOfInterestModel> pointOfInterestList;
    ListView customListView;
    CustomAdapter adapter;
    TextView Result;
    Button retryBtn ;
    ProgressBar loading;
    PointOfInterestResponseModel pointOfInterestResponseModel;
    /**
     * Maps list positions to true for selected rows only, so its size is the selection count; the
     * CustomAdapter constructor creates it and removeSelection swaps in an empty one.
     */
    private SparseBooleanArray mSelectedItemsIds;
    ActionMode mActionMode;
    /**
     * Ids handed to the map fragment. Plain taps and the locate button add to it, and the
     * action-mode handler adds the selected rows' ids. It is cleared only when the action mode
     * ends, so the same id can appear more than once.
     */
    ArrayList<Integer> selectedItems;
    /**
     * Written by EndlessScrollListener each time the list grows; read by select-all.
     */
    public int visible_itemCount;
    /**
     * Page the scroll listener last moved to; the footer retry buttons request it again after a
     * failure.
     */
    public int currentPageNumber;
    /**
     * Footer row that shows the load-more spinner, or a warning and a retry button; removing it
     * marks the end of the data.
     */
    private View footerView;
    ProgressBar footerLoading;
    TextView loadingMoreTxt;
    ImageView warningImageView;
    TextView footerWarningMessage;
    ImageButton footerRetryBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_point_of_interest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loading = findViewById(R.id.loading);
        // The full-screen spinner stays until the first reply is handled.
        loading.setVisibility(View.VISIBLE);
        Result = findViewById(R.id.result);
        retryBtn = findViewById(R.id.retryBtn);
        getPointsOfInterest();

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getResources().getString(R.string.points_of_interest));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the select-all action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.minor_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.select_all_action)
        {
            // visible_itemCount is the ListView's total item count, which includes the footer row,
            // so the loop stops one short to skip it. It stays 0 until the first page shows, so
            // the loop runs zero times before that. Rows already selected stay selected.
            for (int i = 0; i < (visible_itemCount-1); i++)
            {
                // onListItemSelect flips a row, so calling it on a row already selected would
                // deselect it; the first call opens the action mode and each call updates the
                // count in its title.
                if (!adapter.getSelectedIds().get(i))
                    onListItemSelect(i);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only after the first page comes back non-empty, so the list, adapter and footer views
     * exist before any paging call uses them; getPointsOfInterest(int) relies on that.
     */
    private void initialize()
    {
       selectedItems = new ArrayList<>();
       pointOfInterestList = pointOfInterestResponseModel.List;
       customListView = findViewById(R.id.point_of_interest_list);
       // The constructor also starts a fresh, empty selection array.
       adapter = new CustomAdapter(this, R.layout.landmark_list_row,pointOfInterestList);

        //////////Inflate footer
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer,null,false);

        //Initialize footer views

        footerLoading = footerView.findViewById(R.id.footerLoading);
        loadingMoreTxt = footerView.findViewById(R.id.loadingMoreTxt);
        warningImageView = footerView.findViewById(R.id.warningImageView);
        footerWarningMessage = footerView.findViewById(R.id.footerWarningMessage);
        footerRetryBtn = footerView.findViewById(R.id.footerRetryBtn);

       //adding the footer initially to display the progress bar; the footer row takes no taps
       customListView.addFooterView(footerView, null, false);

       // Adding the footer before setAdapter makes ListView wrap the adapter in a
       // HeaderViewListAdapter, which onListItemSelect unwraps to reach CustomAdapter.
       customListView.setAdapter(adapter);
       customListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // While the action mode is open, a tap changes the row's selection instead.
                if (mActionMode != null) {
                    PointOfInterestActivity.this.onItemClick(parent, view, position, id);
                    return;
                }
                // Outside the action mode a tap only queues the row's id for the next map action.
                // Positions index the list directly because there are no header rows, and the
                // footer row takes no taps.
                selectedItems.add(pointOfInterestList.get(position).getId());
                adapter.notifyDataSetChanged();
            }
        });
        customListView.setLongClickable(true);
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning true consumes the long press, so it is not also handled as a tap.
                onListItemSelect(position);
                return true;
            }
        });

        customListView.setOnScrollListener(new EndlessScrollListener());
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection: the first selected row
     * starts it, deselecting the last one finishes it, and while it is open its title shows the
     * count in the current language.
     */
    private void onListItemSelect(int position) {
        CustomAdapter adapter = (CustomAdapter) ((HeaderViewListAdapter)customListView.getAdapter()).getWrappedAdapter();
        adapter.notifyDataSetChanged();
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null) {

            if (Global.CurrentLanguage.equals(Language.Arabic)) {
                mActionMode.setTitle("تم تحديد (" + adapter.getSelectedCount() + ")");
            } else {
                mActionMode.setTitle("(" + adapter.getSelectedCount() + ") selected");
            }
        }
    }

    /**
     * Callbacks for the contextual bar opened by onListItemSelect; a picked action turns the
     * selected positions into ids for the map, and closing the bar resets all selection state.
     */
    private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SparseBooleanArray selectedIds = adapter.getSelectedIds();
            PointOfInterestModel pointOfInterestModel;
            int position;
            // Only positions still marked true give an id. Ids gathered here join those added to
            // selectedItems since the last action, and the whole list goes to the map.
            for (int i = (selectedIds.size() - 1); i >= 0; i--) {
                if (selectedIds.valueAt(i)) {
                    position = selectedIds.keyAt(i);
                    // Keys are list positions, which match adapter positions because the list has
                    // no header rows.
                    pointOfInterestModel = adapter.getItem(position);
                    if (pointOfInterestModel != null)
                    {
                        selectedItems.add(pointOfInterestModel.getId());
                    }
                }
            }
            switch (item.getItemId())
            {
                case R.id.menu_locate_selected:
                    switch(Global.mapType)
                    {
                        case Google:
                            // The map call comes before mode.finish(), because finishing leads to
                            // onDestroyActionMode, which clears selectedItems.
                            Global.googleMapFragment.locateSelectedMarkers(selectedItems, MarkerType.PoiType);
                            break;
                    }

                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.menu_clear:
                    switch(Global.mapType)
                    {
                        case Google:
                            Global.googleMapFragment.clearSelectedMarkers(selectedItems, MarkerType.PoiType);
                            break;
                    }

                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    // Unknown items return false so the framework can handle them.
                    return false;
            }
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This drops the ids acted on and resets mActionMode so the next selection starts a
            // fresh action mode.
            adapter.removeSelection();
            selectedItems.clear();
            mActionMode = null;
        }
    }
    /**
     * Opens the login screen in a task emptied first by NEW_TASK with CLEAR_TASK, so back does not
     * return to this list.
     */
    private void backToLogin()
    {
        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Acts only while the action mode is open, where a tap toggles the row; the list's own tap
        // listener forwards here in that case.
        if (mActionMode != null) {
            onListItemSelect(position);
        }
    }

    /**
     * Watches how close the user has scrolled to the end and asks for the next page, taking growth
     * of totalItemCount as proof that the requested page has arrived.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Rows still below the visible ones at which the next page is requested.
         */
        private int visibleThreshold = 10;
        /**
         * Page to request next; it is raised to 2 when the first page appears, since onCreate
         * already fetched page 1.
         */
        private int currentPage = 1;
        /**
         * Starts at 1 so the first page plus its footer, e.g. 11 rows, counts as growth.
         */
        private int previousTotal = 1;
        /**
         * True while a page is pending or the list has not yet grown; starting true stops any
         * request before the first page shows.
         */
        private boolean loading = true;
        private EndlessScrollListener() {
        }
        @SuppressWarnings("unused")
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loading)
            {
                // Growth means the pending page arrived, so the next page number is recorded and
                // shared with the activity for retries.
                if (totalItemCount > previousTotal)
                {
                    loading = false;
                    previousTotal = totalItemCount;
                    visible_itemCount = totalItemCount;
                    currentPage++;
                    currentPageNumber = currentPage;
                }
            }
            // Example: 10 rows plus the footer give totalItemCount 11 > 1, so page 2 becomes
            // current; with 8 rows showing from firstVisibleItem 0, 11 - 8 = 3 <= 0 + 10, so page
            // 2 is requested at once. A failed page leaves loading true, so only a retry that adds
            // rows lets paging go on.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
            {
                getPointsOfInterest(currentPage);
                loading = true;
            }

        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }
    }

    /**
     * Array adapter over the shared point list that draws each row with its name, description and
     * a locate button. It keeps the row selection in the activity's mSelectedItemsIds, so
     * ModeCallback and select-all read the same state.
     */
    public class CustomAdapter extends ArrayAdapter<PointOfInterestModel>
    {
        private Context context;
        private ArrayList data;
        /**
         * Self reference for the click listeners, where this would mean the listener itself.
         */
        private CustomAdapter adapter;

        private CustomAdapter(Context context, int resource, ArrayList<PointOfInterestModel> data)
        {
            super(context, resource, data);
            mSelectedItemsIds = new SparseBooleanArray();
            this.context = context;
            this.data = data;
            adapter = this;
        }

        public ArrayList getData() {
            return data;
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent)
        {
            ViewHolder holder;
            PointOfInterestModel pointOfInterestModel = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Row views are reused: a new one is inflated and its child views cached once in a
            // ViewHolder tag, and a recycled one takes the cached holder.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.point_of_interest_list_row, null);
                holder = new ViewHolder();
                holder.pointOfInterestName = convertView.findViewById(R.id.point_of_interest_name);
                holder.description = convertView.findViewById(R.id.point_of_interest_description);
                holder.row = convertView.findViewById(R.id.point_of_interest_row);
                holder.locate = convertView.findViewById(R.id.locateBtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();

            }
            // recycled rows must point the locate button at the current position
            holder.locate.setTag(position);

            if (pointOfInterestModel != null)
            {
                holder.pointOfInterestName.setText(pointOfInterestModel.getName());
                holder.description.setText(pointOfInterestModel.getDescription());
                // Both colours are set on every bind, so a reused view never keeps another row's
                // highlight.
                if (mSelectedItemsIds.get(position) )
                {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.selected));
                    holder.description.setTextColor(getResources().getColor(R.color.unread));
                }
                else
                {
                    holder.row.setBackgroundColor(getResources().getColor(R.color.unread));
                    holder.description.setTextColor(getResources().getColor(R.color.line));
                }
            }

            // A new listener replaces the old one on each bind; it reads the position from the
            // button's tag.
            holder.locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Integer clickedPosition = (Integer) v.getTag();
                    PointOfInterestModel pointOfInterestModel = (PointOfInterestModel) adapter.getItem(clickedPosition);

                    switch (Global.mapType)
                    {
                        case Google:
                            Global.googleMapFragment.addPointOfInterestMarker(pointOfInterestModel);
                            break;
                    }

                    if (pointOfInterestModel != null)
                    {
                        // The id also joins selectedItems, so the next action-mode action includes
                        // it.
                        selectedItems.add(pointOfInterestModel.getId());
                    }

                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, getString(R.string.locate_poi), Toast.LENGTH_SHORT).show();
                }
            });

            return convertView;
        }
        /**
         * Stores only true entries and deletes the key on false, so size() equals the number of
         * selected rows; toggling position 3 twice leaves the array empty.
         */
        private void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        private void toggleSelection(int position)
        {
            // get returns false for a missing key, so an unselected row becomes true.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        private int getSelectedCount()
        {
            return mSelectedItemsIds.size();
        }
        private void removeSelection()
        {
            // A new array replaces the old one, so a reference taken earlier through
            // getSelectedIds keeps the old entries.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        private SparseBooleanArray getSelectedIds()
        {
            return mSelectedItemsIds;
        }
        private class ViewHolder
        {
            TextView pointOfInterestName;
            TextView description;
            LinearLayout row;
            Button locate;
        }
    }
    /**
     * Loads page 1 for the whole screen. With no connection it shows the message and a retry
     * button at once, and with no user data it goes to login. Otherwise it posts a filter for the
     * user's company asking for page 1 of 10 rows.
     */
    @SuppressLint("StaticFieldLeak")
    public void getPointsOfInterest()
    {
        if (Helper.isConnected(getApplicationContext()))
        {
            if (Global.userModel != null && Global.userCookieModel != null)
            {
                FilterModel filterModel = new FilterModel() ;
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(1);
                filterModel.setPageSize(10);

                String requestJson = filterModel.toJson();
                HttpAsyncPost poiTask = new HttpAsyncPost(getApplicationContext(), requestJson)
                {
                    @Override
                    protected void onPostExecute(ResponseModel responseModel)
                    {
                        try
                        {
                            if (responseModel.isSuccess())
                            {
                                pointOfInterestResponseModel = PointOfInterestResponseModel.fromJson(responseModel.getResponse());

                                // An empty first page shows the no-result text and skips
                                // initialize, so no list, footer or scroll paging is set up.
                                if (pointOfInterestResponseModel.List.size() == 0)
                                {
                                    Result.setText(getString(R.string.no_result));
                                    Result.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    initialize();
                                }
                            }
                            else
                            {
                                ErrorModel errorModel = ErrorModel.fromJson(responseModel.getResponse());
                                Helper.alert(getApplicationContext(),errorModel.getMessage());
                            }

                            // Reached after success or a server error, so the spinner hides either
                            // way.
                            loading.setVisibility(View.GONE);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);

                            // Any failure while reading the reply lands here; online it is
                            // reported as a server error, offline the screen offers a retry that
                            // starts again from page 1.
                            if (Helper.isConnected(getApplicationContext()))
                            {
                                Helper.alert(getApplicationContext(),getString(R.string.server_error_message));
                            }
                            else
                            {
                                Result.setText(getString(R.string.connection_error_message));
                                Result.setVisibility(View.VISIBLE);
                                retryBtn.setVisibility(View.VISIBLE);
                                retryBtn.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        loading.setVisibility(View.VISIBLE);
                                        Result.setVisibility(View.GONE);
                                        retryBtn.setVisibility(View.GONE);
                                        getPointsOfInterest();
                                    }
                                });

                            }
                        }
                    }
                };
                poiTask.execute(Global.serverAddress+"PointOfInterest/List");
            }
            else
            {
                backToLogin();
            }
        }
        else
        {
            loading.setVisibility(View.GONE);
            Result.setText(getString(R.string.connection_error_message));
            Result.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    loading.setVisibility(View.VISIBLE);
                    Result.setVisibility(View.GONE);
                    retryBtn.setVisibility(View.GONE);
                    getPointsOfInterest();
                }
            });
        }
    }

    /**
     * Loads one more page into the existing list. It shows the footer spinner and hides the footer
     * warnings first, then appends the rows or, on an empty page, removes the footer to mark the
     * end.
     */
    @SuppressLint("StaticFieldLeak")
    public void getPointsOfInterest(int pageNumber)
    {
        //ProgressBar will be displayed
        if (Helper.isConnected(getApplicationContext()))
        {
            if (Global.userModel != null && Global.userCookieModel != null) {

                footerLoading.setVisibility(View.VISIBLE);
                loadingMoreTxt.setVisibility(View.VISIBLE);
                warningImageView.setVisibility(View.GONE);
                footerWarningMessage.setVisibility(View.GONE);
                footerRetryBtn.setVisibility(View.GONE);
                FilterModel filterModel = new FilterModel();
                filterModel.setCompanyId(Global.userModel.getCompanyId());
                filterModel.setCurrentPage(pageNumber);
                filterModel.setPageSize(10);

                String requestJson = filterModel.toJson();
                HttpAsyncPost poiTask = new HttpAsyncPost(getApplicationContext(), requestJson) {
                    @Override
                    protected void onPostExecute(ResponseModel responseModel) {
                        try {
                            if (responseModel.isSuccess()) {
                                // Each page overwrites the shared response field; initialize reads
                                // it only for the first page.
                                pointOfInterestResponseModel = PointOfInterestResponseModel.fromJson(responseModel.getResponse());

                                if (pointOfInterestResponseModel.List.size() == 0) {

                                    // Removing the footer shrinks totalItemCount, so the scroll
                                    // listener never sees growth again and stops asking for pages.
                                    customListView.removeFooterView(footerView);
                                } else {
                                    Result.setVisibility(View.GONE);
                                    // addAll appends to the adapter's backing list, which is
                                    // pointOfInterestList, so row positions keep matching their
                                    // models.
                                    adapter.addAll(pointOfInterestResponseModel.List);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ErrorModel errorModel = ErrorModel.fromJson(responseModel.getResponse());
                                Helper.alert(getApplicationContext(), errorModel.getMessage());
                                Log.d("Get POI Paging", getString(R.string.server_error_message));
                                // The page is offered again, so paging does not stop here.
                                footerLoading.setVisibility(View.GONE);
                                loadingMoreTxt.setVisibility(View.GONE);
                                footerRetryBtn.setVisibility(View.VISIBLE);
                                footerRetryBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // currentPageNumber is the page the scroll listener moved
                                        // to, which is the page that just failed.
                                        getPointsOfInterest(currentPageNumber);
                                    }
                                });
                            }

                            // This hides the initial full-screen spinner; the footer spinner stays
                            // until the footer is removed or a page fails.
                            loading.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();

                            // Online failures only alert; offline ones swap the footer spinner for
                            // the warning and a retry of the same page.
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
                                    public void onClick(View view)
                                    {
                                        getPointsOfInterest(currentPageNumber);
                                    }
                                });

                            }
                        }
                    }
                };
                poiTask.execute(Global.serverAddress + "PointOfInterest/List" );
            }
            else
            {
                backToLogin();
            }
        }
        else
        {
            //ProgressBar will be gone
            footerLoading.setVisibility(View.GONE);
            // With no connection the footer shows the warning and a retry; the scroll listener's
            // loading flag stays true, so scrolling alone won't request the page again.
            loadingMoreTxt.setVisibility(View.GONE);
            warningImageView.setVisibility(View.VISIBLE);
            footerWarningMessage.setVisibility(View.VISIBLE);
            footerRetryBtn.setVisibility(View.VISIBLE);
            footerRetryBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getPointsOfInterest(currentPageNumber);
                }
            });

        }
    }
}
