/*
 * Holds paging and scope settings for a request and is only written out as JSON, never parsed.
 * Gson omits null fields by default. So leaving DepartmentIds unset drops that key from the
 * request, while an empty array sends "[]".
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

public class FilterModel {

    int CompanyId;
    int UserId;
    int CurrentPage;
    int PageSize;
    int[] DepartmentIds;

    public String toJson(){
        return new Gson().toJson(this);
    }

    public int getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(int companyId) {
        CompanyId = companyId;
    }

    public int getCurrentPage() {
        return CurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        CurrentPage = currentPage;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int[] getDepartmentIds() {
        return DepartmentIds;
    }

    public void setDepartmentIds(int[] departmentIds) {
        DepartmentIds = departmentIds;
    }
}
