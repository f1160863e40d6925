/*
 * Static utilities shared across the app: a network check that toasts on failure, fleet-tree and
 * deep list copying, date and text formatting, JSON and geofence parsing, and session handling.
 * getToken and clearAllStaticVariables both work on Global's shared state. The first builds the
 * encoded cookie that HttpAsyncPost and HttpAsyncTask attach to each request. The second wipes the
 * session fields, so those headers stop being sent. sendLogToEmail hands off to
 * HttpAsyncEmailTask, and the process ends on either of its paths.
 */
package qa.isc.iEye.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.isc.iEye.R;
import qa.isc.iEye.enums.JSONType;
import qa.isc.iEye.models.FleetModel;
import qa.isc.iEye.models.UserCookieModel;

public class Helper {

    public static void alert(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when an active network reports connected; with no network it also shows a
     * toast, while a missing connectivity service returns false silently.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
            else {
                Toast.makeText(context, context.getString(R.string.connection_error_message),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return false;
    }

    /**
     * Shifts a fleet subtree up one level by decrementing the node and, recursively, every
     * descendant in place; a root at level 2 with a child at 3 ends at 1 and 2.
     */
    public static void adjustFleetLevel(FleetModel model) {
        model.setLevel(model.getLevel() - 1);
        if (model.getChildren() != null) {
            for (int i = 0; i < model.getChildren().size(); i++) {
                adjustFleetLevel(model.getChildren().get(i));
            }
        }
    }

    /**
     * Deep-copies by serializing to JSON and parsing back, so the copy shares no objects with the
     * source. The type must carry the generic parameters, such as a Gson TypeToken of
     * ArrayList<FleetModel>, because erasure loses them. Transient fields are not copied.
     */
    public static <T> T copyList(T objectList, Type type) {
        Gson gson = new Gson();
        String str = gson.toJson(objectList);
        return gson.fromJson(str, type);
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateToString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // formats in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Rearranges the text by splitting rather than parsing, so no time zone conversion happens:
     * yyyy-MM-ddTHH:mm:ssZ becomes dd/MM/yyyy, two spaces, then HH:mm:ss. Input without a T, or
     * with fewer than three dash-separated date parts, throws ArrayIndexOutOfBoundsException.
     */
    public static String formatDate(String date) {
        String formatDate;
        // The time runs from after the T up to the first Z; fractional seconds are kept, and with
        // no Z the whole remainder, including any offset, is kept.
        String time = date.split("T")[1].split("Z")[0];
        String year = date.split("T")[0].split("-")[0];
        String month = date.split("T")[0].split("-")[1];
        String day = date.split("T")[0].split("-")[2];
        formatDate = day + "/" + month + "/" + year + "  " + time;
        return formatDate;
    }

    /**
     * Word-wraps the value at roughly width characters, appending a space after every word,
     * including the last, and a newline before any word that would bring the line to width or
     * beyond.
     */
    public static String formatText(TextView textView, String value, int width) {

        String[] textArray = value.split("\\s+");
        String text = "";
        // countChar is the current line's length, counting one space between words.
        int countChar = textArray[0].length();
        int countWords = 0;

        while (countWords < textArray.length) {
            text += textArray[countWords] + " ";
            countWords++;
            if (countWords >= textArray.length)
                break;
            countChar += 1;
            countChar += textArray[countWords].length();
            // The >= means a line exactly width long also wraps. With "ab cd ef" and width 5, each
            // added word brings the count to 2+1+2=5, so the result is "ab \ncd \nef ".
            if (countChar >= width) {
                countChar = textArray[countWords].length();
                text += "\n";
                // Each break also appends one newline to the view's existing text, so the view
                // gains a line for every wrap.
                textView.setText(String.format("%s\n", textView.getText()));
            }
        }
        return text;
    }

    /**
     * Unboxes each element; a null element throws NullPointerException.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = list.get(i);
        return ret;
    }

    /**
     * Builds the session cookie from Global.userModel, the current language and the device's Wi-Fi
     * IP, then stores it in Global.userCookieModel for the APICookie header. Global.userModel and
     * Global.CurrentLanguage must be set first. The user's token travels separately in the
     * Authorization header.
     */
    public static void getToken(Context context) {
        UserCookieModel userCookieModel = new UserCookieModel();
        userCookieModel.setUserId(Global.userModel.getId());
        userCookieModel.setUserKey(Global.userModel.getKey());
        userCookieModel.setEmail(Global.userModel.getEmail());
        userCookieModel.setRoleId(Global.userModel.getRoleId());
        userCookieModel.setRoleName(Global.userModel.getRoleName());
        userCookieModel.setCompanyId(Global.userModel.getCompanyId());
        userCookieModel.setDatabaseName(Global.userModel.getDatabaseName());
        userCookieModel.setCulture(Global.CurrentLanguage.getValue());
        userCookieModel.setTimeZoneInfoId(Global.userModel.getTimeZoneInfoId());
        userCookieModel.setIpAddress(getIPAddress(context));
        userCookieModel.setDepartmentIds(Global.userModel.getDepartmentIds());
        userCookieModel.setLicenseExpiredDate(Global.userModel.getLicenseExpiredDate());
        userCookieModel.setVersionType(Global.userModel.getVersionType());

        String userCookieString = new Gson().toJson(userCookieModel);
        // The JSON is encoded as UTF-16LE bytes, then as Base64 without line breaks, so the value
        // fits in a single header line.
        Global.userCookieModel = Base64.encodeToString(Charset.forName("UTF-16LE")
                .encode(userCookieString).array(), Base64.NO_WRAP);
    }

    /**
     * Formats the Wi-Fi interface's integer address as dotted text; it comes from WifiManager, so
     * it reflects Wi-Fi only, not mobile data.
     */
    private static String getIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Resets Global's public static fields by reflection, so any new public field in Global is
     * cleared too. A failed write is reported to Firebase and printed, and the loop continues with
     * the next field.
     */
    public static void clearAllStaticVariables() {
        Field[] fields = Global.class.getFields();
        for (Field field : fields) {
            try {
                // The config server's address and the map type are settings, not session state.
                if (field.getName().equals("configAddress") || field.getName().equals("mapType"))
                    continue;
                // Fields of primitive type int or long, matched by type name, get 0, booleans get
                // false and everything else gets null.
                if (field.getType().getName().contains("int") || field.getType().getName().contains("long"))
                    field.set(null, 0);
                else if (field.getType() == boolean.class)
                    field.set(null, false);
                else
                    field.set(null, null);
            } catch (IllegalAccessException e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries an object first, then an array: {"a":1} gives Object, [1,2] fails the object parse and
     * gives Array, and abc gives Invalid.
     */
    public static JSONType getJSONType(String json) {
        try {
            new JSONObject(json);
            return JSONType.Object;
        } catch (JSONException e1) {
            try {
                new JSONArray(json);
                return JSONType.Array;
            } catch (JSONException e2) {
                return JSONType.Invalid;
            }
        }
    }

    /**
     * Parses whitespace-separated lon,lat pairs into two-element lists in that order; "51.5,25.3
     * 51.6,25.4" gives [[51.5, 25.3], [51.6, 25.4]].
     */
    public static List<List<Double>> getGeofencePoints(String geofenceString) {
        String[] values = geofenceString.split("\\s+");
        List<List<Double>> geofenceData = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            // Fields past the second are ignored, so lon,lat,alt drops the altitude. A token
            // without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
            // NumberFormatException.
            String[] point = value.split(",");
            Double lon = Double.valueOf(point[0]);
            Double lat = Double.valueOf(point[1]);

            List<Double> coordinate = new ArrayList<>();
            coordinate.add(lon);
            coordinate.add(lat);
            geofenceData.add(coordinate);

        }
        return geofenceData;
    }

    /**
     * URL-encodes the text and asks the server to email it as a query parameter. Offline, it shows
     * a toast and ends the process at once. Online, HttpAsyncEmailTask ends the process after the
     * request, so the app does not outlive this call.
     */
    void sendLogToEmail(final Context context, String value) {
        String Error = "";
        try {
            Error = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (Helper.isConnected(context)) {
            new HttpAsyncEmailTask().execute(Global.serverAddress + "Helper/SendEmail?message=" + Error);
        } else {
            Helper.alert(context, "Could not send email");
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }


}
