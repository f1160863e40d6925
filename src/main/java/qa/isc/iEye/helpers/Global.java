/*
 * Process-wide static state shared across the app: settings, the logged-in user, company and fleet
 * data, the server address and the session cookie. Helper.getToken writes userCookieModel, and the
 * HTTP tasks read it together with userModel. Helper.clearAllStaticVariables resets every public
 * field here except configAddress and mapType.
 */
package qa.isc.iEye.helpers;

import java.util.ArrayList;

import qa.isc.iEye.enums.Language;
import qa.isc.iEye.enums.MapType;
import qa.isc.iEye.fragments.GoogleMapFragment;
import qa.isc.iEye.models.CompanyConfigurationModel;
import qa.isc.iEye.models.CompanyModel;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.UserModel;

public class Global {
    //Config
    public static String configAddress = "http://config-server.example:2424/";
    //App Configuration
    public static Language CurrentLanguage;
    public static MapType mapType = MapType.Google;
    //User configuration
    public static UserModel userModel;
    public static CompanyModel companyModel;
    public static CompanyConfigurationModel companyConfigurationModel;
    /**
     * Base64 cookie built by Helper.getToken; while it is non-null, every HTTP task request
     * carries the auth headers.
     */
    public static String userCookieModel;
    public static boolean IsLoggingEnabled = false;
    public static boolean isMainActive = false;
    public static ArrayList<FleetModel> fleetModels;
    public static String serverAddress;
    //Fragments
    public static GoogleMapFragment googleMapFragment;
}
