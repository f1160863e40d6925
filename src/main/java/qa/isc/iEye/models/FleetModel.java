/*
 * Holds one node of the fleet tree. A node holds either child fleets or vehicles; the tracking hub
 * treats any node with non-empty Children as a branch and ignores its Vehicles. fromJson reads the
 * top-level list from the "List" key of a wrapper object. setUpdatedVehicle copies live readings
 * into a stored vehicle in place, so everything already holding that vehicle, including map
 * markers built from it, sees the new values.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FleetModel {

    int Id;
    String Name;
    int Level;
    int CompanyId;
    int ParentId;
    String Key;
    ArrayList<FleetModel> Children;
    List<VehicleModel> Vehicles;
    int Count;

    /**
     * Builds a leaf fleet, leaving Children null, which the tracking search reads as "not a
     * branch".
     */
    public FleetModel(int id, String name, List<VehicleModel> vehicles){
        Id = id;
        Name = name;
        Vehicles = vehicles;
    }

    /**
     * Builds a branch fleet, leaving Vehicles null.
     */
    public FleetModel(int id, String name, ArrayList<FleetModel> children){
        Id = id;
        Name = name;
        Children = children;
    }

    public FleetModel(int id, String key, String name, int level, int companyId, int parentId, ArrayList<FleetModel> children, List<VehicleModel> vehicles, int count){
        Id = id;
        Key = key;
        Name = name;
        Level = level;
        CompanyId = companyId;
        ParentId = parentId;
        Children = children;
        Vehicles = vehicles;
        Count = count;
    }

    /**
     * The root must be a JSON object. A missing "List" key returns null, not an empty list.
     */
    public static ArrayList<FleetModel> fromJson(String jsonObject){

        JsonObject jObject = new JsonParser().parse(jsonObject).getAsJsonObject();
        Gson gson = new Gson();

        Type listType = new TypeToken<List<FleetModel>>() {}.getType();
        return gson.fromJson( jObject.get("List"), listType);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public ArrayList<FleetModel> getChildren() {
        return Children;
    }

    public void setChildren(ArrayList<FleetModel> children) {
        Children = children;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public List<VehicleModel> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(List<VehicleModel> vehicles) {
        Vehicles = vehicles;
    }

    /**
     * Copies ten live fields (position, heading, speed, engine state, odometer, driver name and
     * phone, server and GPS dates) from the incoming model. Name and the other identity fields of
     * the stored vehicle are left unchanged. The index must be within Vehicles, or get throws
     * IndexOutOfBoundsException.
     */
    public VehicleModel setUpdatedVehicle(VehicleModel newVehicleModel, int index){
        VehicleModel oldVehicleModel = Vehicles.get(index);
        oldVehicleModel.setLatitude(newVehicleModel.getLatitude());
        oldVehicleModel.setLongitude(newVehicleModel.getLongitude());
        oldVehicleModel.setHeading(newVehicleModel.getHeading());
        oldVehicleModel.setSpeed(newVehicleModel.getSpeed());
        oldVehicleModel.setEngineOn(newVehicleModel.isEngineOn());
        oldVehicleModel.setOdometer(newVehicleModel.getOdometer());
        oldVehicleModel.setDriverName(newVehicleModel.getDriverName());
        oldVehicleModel.setDriverPhone(newVehicleModel.getDriverPhone());
        oldVehicleModel.setServerDate(newVehicleModel.getServerDate());
        oldVehicleModel.setGpsDate(newVehicleModel.getGpsDate());

        // Returns the stored instance, not the incoming one, so callers keep working with the
        // object held in the list.
        return oldVehicleModel;
    }
}
