/*
 * Holds a user's identity, role, company, culture, time zone, address, token, database and
 * department details as a plain bean. Its setters store values unchecked, and its getters return
 * them unchanged.
 */
package qa.isc.iEye.models;

public class UserCookieModel {
    /**
     * The fields are package-private, so classes in this package can read or write them directly
     * without the accessors.
     */
    int UserId;
    String UserKey;
    String Email;
    int RoleId;
    String RoleName;
    int CompanyId;
    String Culture;
    String TimeZoneInfoId;
    String IpAddress;
    String Token;

    String DatabaseName;
    /**
     * getDepartmentIds returns this same array, so changing its elements changes the stored list;
     * a null array stays null.
     */
    int [] DepartmentIds;
    /**
     * The expiry date is kept as an unparsed string; nothing here checks its format or compares it
     * with the current time.
     */
    String LicenseExpiredDate;
    /**
     * VersionType is a raw int with no range check; it reads 0 until it is set.
     */
    int VersionType;

    /**
     * All ints start at 0 and all references at null until the setters run.
     */
    public UserCookieModel() {
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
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

    public String getCulture() {
        return Culture;
    }

    public void setCulture(String culture) {
        Culture = culture;
    }

    public String getTimeZoneInfoId() {
        return TimeZoneInfoId;
    }

    public void setTimeZoneInfoId(String timeZoneInfoId) {
        TimeZoneInfoId = timeZoneInfoId;
    }

    public String getIpAddress() {
        return IpAddress;
    }

    public void setIpAddress(String ipAddress) {
        IpAddress = ipAddress;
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
