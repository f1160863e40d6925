/*
 * Carries a password change request and its reply. fromJson reads the model from the "Object" key
 * of a wrapper object, and returns null if that key is missing. toJson writes the fields at the
 * top level with no wrapper. So the output of toJson cannot be passed straight back to fromJson.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChangePasswordModel {
    /**
     * Package-private fields named after the JSON keys, so Gson reads and writes them directly.
     */
    int Id;
    String OldPassword;
    String NewPassword;
    String ConfirmPassword;

    public static ChangePasswordModel fromJson(String jsonObject){

        JsonObject jObject = new JsonParser().parse(jsonObject).getAsJsonObject();
        Gson gson = new Gson();

        return gson.fromJson( jObject.get("Object"), ChangePasswordModel.class);
    }

    public String toJson(){
        return new Gson().toJson(this);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getOldPassword() {
        return OldPassword;
    }

    public void setOldPassword(String oldPassword) {
        OldPassword = oldPassword;
    }

    public String getNewPassword() {
        return NewPassword;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }
}
