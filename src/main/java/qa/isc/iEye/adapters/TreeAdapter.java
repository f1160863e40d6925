/*
 * Binds a tree whose leaf nodes can hold VehicleModel objects to list rows, and only such leaves
 * get a checkbox. Toggling one adds or removes the vehicle id in the shared selected set. When the
 * global map type is Google, it also adds or removes that vehicle's marker on the global map
 * fragment. updateView replays the checkbox listener on every bind so the map follows the set.
 * Clicks on parent rows go to the superclass, and clicks on leaf rows toggle the checkbox.
 */
package qa.isc.iEye.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;
import java.util.Set;

import qa.isc.iEye.R;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.models.VehicleModel;
import qa.isc.tree.AbstractTreeViewAdapter;
import qa.isc.tree.TreeNodeInfo;
import qa.isc.tree.TreeStateManager;

public class TreeAdapter extends AbstractTreeViewAdapter<Object> {

    /**
     * Vehicle ids currently shown on the map; supplied by the caller and changed in place by
     * changeSelected.
     */
    public Set<Long> selected;
    private final CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the tree node id set in updateView, not the vehicle id.
            Long vehicleId = (Long) buttonView.getTag();
            try {
                TreeNodeInfo<?> info = getManager().getNodeInfo(vehicleId);
                // The set is keyed by the vehicle's own id from its model. A node whose object is
                // not a VehicleModel throws here and ends up in the catch below.
                changeSelected(isChecked, (long) ((VehicleModel) info.getObject()).getId());
                if (isChecked) {
                    // For any other map type, only the selection changes.
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.addMarker((VehicleModel) info.getObject());
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (Global.mapType) {
                        case Google:
                            Global.googleMapFragment.removeMarker(((VehicleModel) info.getObject()).getId());
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("Fail to cast", Objects.requireNonNull(e.getMessage()));
            }
        }
    };

    public TreeAdapter(Activity activity,
                       Set<Long> selected,
                       TreeStateManager<Object> manager,
                       int level_numbers) {
        super(activity, manager, level_numbers);
        this.selected = selected;
    }

    /**
     * Adding an id that is already present, or removing one that is absent, leaves the set
     * unchanged, so repeated calls for the same state have no effect.
     */
    private void changeSelected(boolean isChecked, Long id) {
        if (isChecked) {
            selected.add(id);
        } else {
            selected.remove(id);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getNewChildView(TreeNodeInfo<Object> treeNodeInfo) {
        LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.demo_list_item, null);
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public LinearLayout updateView(View view, TreeNodeInfo<Object> treeNodeInfo) {
        LinearLayout viewLayout = (LinearLayout) view;
        TextView descriptionView = viewLayout.findViewById(R.id.demo_list_item_description);
        descriptionView.setText(treeNodeInfo.getDescription());
        // Size shrinks by two per level: level 0 gives 19, level 1 gives 17 and level 3 gives 13.
        descriptionView.setTextSize(19 - 2 * treeNodeInfo.getLevel());

        if (treeNodeInfo.getLevel() == 0)
            descriptionView.setTextColor(Color.WHITE);
        else
            descriptionView.setTextColor(Color.parseColor("#222222"));
        CheckBox box = viewLayout.findViewById(R.id.demo_list_checkbox);
        box.setTag(treeNodeInfo.getId());
        Resources system = Resources.getSystem();
        // Resolved by name from the platform's resources at runtime.
        int holo_check = system.getIdentifier("btn_check_holo_light", "drawable", "android");
        box.setButtonDrawable(holo_check);
        // Parent rows never show a checkbox; a leaf whose object is not a VehicleModel fails the
        // cast, and its box is hidden too.
        if (treeNodeInfo.isWithChildren()) {
            box.setVisibility(View.GONE);
        } else {
            try {
                Long vehicleId = (long) ((VehicleModel) treeNodeInfo.getObject()).getId();
                box.setVisibility(View.VISIBLE);
                box.setChecked(selected.contains(vehicleId));
                box.setOnCheckedChangeListener(onCheckedChange);
            } catch (Exception e) {
                box.setVisibility(View.GONE);
            }
        }
        // Runs the listener for every bound row, checked or not, so the vehicle's marker is added
        // or removed to match selected each time the row is shown.
        onCheckedChange.onCheckedChanged(box, box.isChecked());
        return viewLayout;
    }

    @Override
    public void handleItemClick(View view, Object id) {
        try {
            TreeNodeInfo<?> treeNode = getManager().getNodeInfo((Long) id);
            if (treeNode.isWithChildren()) {
                super.handleItemClick(view, id);
            } else {
                ViewGroup vg = (ViewGroup) view;
                CheckBox cb = vg.findViewById(R.id.demo_list_checkbox);
                cb.performClick();
            }
        } catch (Exception e) {
            // If the first attempt throws, the same steps run again outside any handler, so a
            // second failure propagates to the caller.
            TreeNodeInfo<?> treeNode = getManager().getNodeInfo((Long) id);
            if (treeNode.isWithChildren()) {
                super.handleItemClick(view, id);
            } else {
                ViewGroup vg = (ViewGroup) view;
                CheckBox cb = vg.findViewById(R.id.demo_list_checkbox);
                cb.performClick();
            }
        }
    }


    @Override
    public long getItemId(int position) {
        return getTreeId(position);
    }

    @Override
    public Drawable getBackgroundDrawable(TreeNodeInfo<Object> treeNodeInfo) {
        // Top-level rows use the border drawable lightened with the fleet colour. Deeper rows get
        // a flat sub-fleet colour, and the vehicle colour is used only if that lookup throws.
        Drawable drawable = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.tree_border);

        if (treeNodeInfo.getLevel() == 0)
            drawable.setColorFilter(new PorterDuffColorFilter(getActivity().getApplicationContext().getResources().getColor(R.color.fleet_level_background), PorterDuff.Mode.LIGHTEN));
        else {
            try {
                return new ColorDrawable(getActivity().getApplicationContext().getResources().getColor(R.color.sub_fleet_level_background));
            } catch (Exception e) {
                return new ColorDrawable(getActivity().getApplicationContext().getResources().getColor(R.color.vehicle_level_background));
            }
        }
        return drawable;
    }
}
