/*
 * Holds a user profile read from the "Object" member of a JSON reply, along with token, role,
 * company, department, database and server address details. fromJson picks out that member and
 * lets Gson fill the fields by their exact names. The getters and setters then expose the values
 * unchanged.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UserModel {

    String DatabaseName;

    /**
     * The server address is stored as given; nothing here checks it as a URL.
     */
    String DestinationServerAPIAddress;

    /**
     * Gson fills this from a JSON number array; the getter hands out the same array, not a copy.
     */
    int [] DepartmentIds;

    int Id;

    String Key;

    String FirstName;

    String LastName;

    String PhoneNumber;

    String Email;

    int RoleId;

    String RoleName;

    /**
     * CompanyId is private, unlike the other fields, so code in this package must use getCompanyId
     * and setCompanyId for it.
     */
    private int CompanyId;

    String TimeZoneInfoId;
    /**
     * Token is returned exactly as Gson read it.
     */
    String Token;

    /**
     * The expiry date stays an unparsed string.
     */
    String LicenseExpiredDate;
    int VersionType;

    /**
     * The reply must be a JSON object, or getAsJsonObject throws IllegalStateException; keys match
     * case-sensitively, so a "firstName" key would not fill FirstName.
     */
    public static UserModel fromJson(String jsonString){
        JsonParser jsonParser=new JsonParser();
        JsonObject jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
        Gson gson = new Gson();
        // A key missing from "Object" leaves its field at 0 for ints, or null for strings and
        // arrays.
        return gson.fromJson(jsonObject.get("Object"),UserModel.class
        );
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public int getRoleId() {
        return RoleId;
    }

    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public String getTimeZoneInfoId() {
        return TimeZoneInfoId;
    }

    public void setTimeZoneInfoId(String timeZoneInfoId) {
        TimeZoneInfoId = timeZoneInfoId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getDatabaseName() {
        return DatabaseName;
    }

    public void setDatabaseName(String databaseName) {
        DatabaseName = databaseName;
    }

    public String getDestinationServerAPIAddress() {
        return DestinationServerAPIAddress;
    }

    public void setDestinationServerAPIAddress(String destinationServerAPIAddress) {
        DestinationServerAPIAddress = destinationServerAPIAddress;
    }

    public int[] getDepartmentIds() {
        return DepartmentIds;
    }

    public void setDepartmentIds(int[] departmentIds) {
        DepartmentIds = departmentIds;
    }

    public String getLicenseExpiredDate() {
        return LicenseExpiredDate;
    }

    public void setLicenseExpiredDate(String licenseExpiredDate) {
        LicenseExpiredDate = licenseExpiredDate;
    }

    public int getVersionType() {
        return VersionType;
    }

    public void setVersionType(int versionType) {
        VersionType = versionType;
    }
}
