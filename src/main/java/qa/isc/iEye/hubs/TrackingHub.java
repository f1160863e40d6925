/*
 * Receives vehicle position updates from the "trackingHub" SignalR proxy and applies them to the
 * fleet tree held in Global.fleetModels. As with the alert hub, building the object creates and
 * subscribes the proxy, and joinGroup registers the user's email on the server and blocks until
 * the server replies. send parses each message into a VehicleModel on the calling thread, then
 * posts the update to the handler's thread. There, updateFleetList finds matching vehicles by
 * name, copies the new readings onto them, and moves their markers on the Google map fragment when
 * it exists.
 */
package qa.isc.iEye.hubs;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import qa.isc.iEye.enums.JSONType;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.VehicleModel;

public class TrackingHub {

    private HubConnection connection;
    private HubProxy trackingHub;
    private Gson gson;
    private Handler handler;

    public TrackingHub (HubConnection connection){
        this.connection = connection;
        // Bound to the constructing thread's looper. Fleet and marker updates run on that thread,
        // so it should be the UI thread.
        handler = new Handler();
        gson = new Gson();
        initializeHub();
    }

    public void initializeHub() {
        trackingHub = connection.createHubProxy("trackingHub");
        trackingHub.subscribe(this);
    }

    public void joinGroup() {
        try {
            // Blocks until the server answers. Failures, including a null Global.userModel, are
            // only logged.
            trackingHub.invoke("JoinGroup", Global.userModel.getEmail()).get();
            Log.d("TrackingHub Join Group", "Success!!");
        } catch (Exception e) {
            Log.d("TrackingHub Join Group", "Failed");
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.d("TrackingHub Join Group", e.getMessage());
            }
        }
    }

    @SuppressWarnings("unused")
    public void send(Object message, String msg) {
        try {
            // Non-object JSON is logged and dropped. Parse exceptions are logged but, unlike in
            // the alert hub, not reported to FirebaseCrash.
            if(Helper.getJSONType(msg) == JSONType.Object) {
                final VehicleModel vehicleModel = gson.fromJson(msg, VehicleModel.class);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TrackingHubErrorMsg", "Vehicle Info received!");
                        Log.d("gbsDate=", String.valueOf(vehicleModel.getGpsDate()));
                        // Global.fleetModels is read when the Runnable runs, not when the message
                        // arrived, so it uses whatever fleet tree is loaded at that moment.
                        updateFleetList(Global.fleetModels, vehicleModel);
                    }
                });
            }
            else{
                Log.d("TrackingHubErrorMsg", "Invalid JSON");
            }
        }
        catch (Exception e){
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.d("TrackingHubErrorMsg", e.getMessage());
            }
        }
    }

    /**
     * Searches the fleet tree depth-first. A fleet with non-empty children is searched only
     * through its children, and its own Vehicles list is skipped. Within a leaf fleet, only the
     * first vehicle whose name equals the update's name is changed. The outer loop keeps going,
     * though, so a same-named vehicle in another fleet is updated too. A null fleets list does
     * nothing.
     */
    public void updateFleetList(List<FleetModel> fleets, VehicleModel vehicleModel){
        if(fleets != null) {
            for (int i = 0; i < fleets.size(); i++) {
                //descend into sub-fleets until a level holding vehicles is reached
                if (fleets.get(i).getChildren() != null && fleets.get(i).getChildren().size() > 0) {
                    updateFleetList(fleets.get(i).getChildren(), vehicleModel);
                } else if (fleets.get(i).getVehicles() != null && fleets.get(i).getVehicles().size() > 0) {
                    List<VehicleModel> vehicles = fleets.get(i).getVehicles();
                    for (int j = 0; j < vehicles.size(); j++) {
                        if (vehicles.get(j).getName().equals(vehicleModel.getName())) {
                            // Copies the new readings into the stored vehicle and gets that stored
                            // instance back. The marker is therefore updated from the object the
                            // fleet list already holds.
                            VehicleModel updatedVehicleModel = fleets.get(i).setUpdatedVehicle(vehicleModel, j);
                            // Only the Google map type has a marker to move. Any other map type
                            // updates the model alone.
                            switch (Global.mapType){
                                case Google:{
                                    if(Global.googleMapFragment != null)
                                        Global.googleMapFragment.updateMarker(updatedVehicleModel);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
