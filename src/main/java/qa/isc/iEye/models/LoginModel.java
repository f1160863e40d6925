/*
 * Collects login fields and turns them into a JSON request body with Gson.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

public class LoginModel {
    String Email;

    String Password;

    String DatabaseName;

    int PermissionId;

    public LoginModel() {
    }

    /**
     * Gson writes the keys as the field names Email, Password, DatabaseName and PermissionId; with
     * a default Gson, null strings are left out and PermissionId is written even when 0.
     */
    public String toJson(){
        Gson gson=new Gson();
        return  gson.toJson(this);
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getDatabaseName() {
        return DatabaseName;
    }

    public void setDatabaseName(String databaseName) {
        DatabaseName = databaseName;
    }

    public int getPermissionId() {
        return PermissionId;
    }

    public void setPermissionId(int permissionId) {
        PermissionId = permissionId;
    }
}
