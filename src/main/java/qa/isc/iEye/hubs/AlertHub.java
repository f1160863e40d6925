/*
 * Receives alert messages pushed through a SignalR hub proxy and turns each into an in-app and
 * system alert. Building an AlertHub creates the "alertHub" proxy and subscribes this object, so
 * the server's "send" calls arrive at send. joinGroup must then be called to register the
 * signed-in user's email with the server. Each valid message is parsed into an AlertModel on the
 * calling thread. The UI work is then posted to the handler: it raises the shared company alert
 * count, broadcasts the new count, shows a toast colored by importance, and posts a notification
 * that opens NotificationActivity. State is shared through Global (userModel, companyModel,
 * isMainActive) and the static toast.
 */
package qa.isc.iEye.hubs;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.NotificationActivity;
import qa.isc.iEye.enums.JSONType;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.models.AlertModel;

public class AlertHub {

    private HubConnection connection;
    private HubProxy alertHub;
    private Gson gson;
    private Handler handler;
    private AlertDialog alert;
    private SharedPreferences sharedPreferences;
    private Context context;
    private TextView alertMessage;
    /**
     * Static, so every AlertHub instance reuses one Toast object, and each alert's toast reuses
     * the Toast of the one before it.
     */
    public static Toast toast;

    public AlertHub(HubConnection connection, Context context){
        this.connection = connection;
        // The no-argument Handler binds to the looper of the thread running this constructor. The
        // runnables posted from send run on that thread, so the hub must be built on a thread with
        // a looper, normally the main thread.
        handler = new Handler();
        gson = new Gson();
        this.context = context;
        initializeHub();
    }

    public void initializeHub() {
        // The proxy name must match the server hub's name. subscribe(this) registers this object's
        // public methods as handlers, matched by method name.
        alertHub = connection.createHubProxy("alertHub");
        alertHub.subscribe(this);
    }

    public void joinGroup() {
        try {
            // get() waits for the server's reply, so this call blocks its thread. Any failure,
            // including a null Global.userModel, is caught and only logged, so the caller cannot
            // tell whether joining worked.
            alertHub.invoke("JoinGroup", Global.userModel.getEmail()).get();
            Log.d("AlertHub Join Group", "Success!!");
        } catch (Exception e) {
            Log.d("AlertHub Join Group", "Failed");
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.d("AlertHub Join Group", e.getMessage());
            }
        }
    }

    /**
     * The first argument is ignored, and msg carries the JSON text. Parsing and its exceptions are
     * handled here, but anything thrown later inside the posted Runnable escapes this try block,
     * because the Runnable runs on the handler's thread after send returns.
     */
    @SuppressWarnings("unused")
    public void send(Object message, String msg) {
        try {
            // Only a JSON object is accepted. An array or other value is logged as invalid and
            // dropped, with no count change.
            if (Helper.getJSONType(msg) == JSONType.Object) {
                final AlertModel alertModel = gson.fromJson(msg, AlertModel.class);

                //update the UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("AlertHub SignalR", "Alert Info received!");
                        // The count is raised even when the main screen is inactive, so the stored
                        // total stays current for when that screen returns.
                        if(Global.companyModel != null)
                            Global.companyModel.setAlertCount(Global.companyModel.getAlertCount()+1);

                        // With the main screen inactive, or no company model, there is no
                        // broadcast, toast or notification, only the count change.
                        if (Global.isMainActive && Global.companyModel != null) {
                            String count = String.valueOf(Global.companyModel.getAlertCount());

                            Intent intent = new Intent();
                            // Receivers must register for this exact action string to get the new
                            // count.
                            intent.setAction(".helpers.updateCountIntent");
                            intent.putExtra("value", count);
                            intent.putExtra("isVisible", true);

                            // Chooses a smaller text size for three or more digits. For example, a
                            // count of 99 gives "99" (length 2, size 12), while 100 gives "100"
                            // (length 3, size 9).
                            if(count.length() > 2)
                                intent.putExtra("textSize", 9);
                            else
                                intent.putExtra("textSize", 12);

                            context.sendBroadcast(intent);

                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = inflater.inflate(R.layout.alert_notification, null);

                            // The cast requires the root background of alert_notification to be a
                            // GradientDrawable, or a ClassCastException is thrown inside the
                            // Runnable.
                            GradientDrawable drawable = (GradientDrawable) layout.getBackground();

                            //Set background color based on importance
                            String importance = alertModel.getImportance();

                            // Matching uses contains and tests "Low" before "Medium". "Low" or
                            // "LowPriority" gets the low color, and "Medium" gets the medium
                            // color. Any other non-empty value, such as "High" or "Critical",
                            // falls to the high color. A null or empty importance uses the medium
                            // color. Every branch sets the same message text.
                            if(!TextUtils.isEmpty(importance)){
                                if(importance.contains("Low")){
                                    drawable.setColor(context.getResources().getColor(R.color.low_importance));
                                    alertMessage = layout.findViewById(R.id.alert_notification_message);
                                    alertMessage.setText(alertModel.getMessage());
                                }
                                else if(importance.contains("Medium")){
                                    drawable.setColor(context.getResources().getColor(R.color.med_importance));
                                    alertMessage = layout.findViewById(R.id.alert_notification_message);
                                    alertMessage.setText(alertModel.getMessage());
                                }
                                else{
                                    drawable.setColor(context.getResources().getColor(R.color.high_importance));
                                    alertMessage = layout.findViewById(R.id.alert_notification_message);
                                    alertMessage.setText(alertModel.getMessage());
                                }
                            }
                            else{
                                drawable.setColor(context.getResources().getColor(R.color.med_importance));
                                alertMessage = layout.findViewById(R.id.alert_notification_message);
                                alertMessage.setText(alertModel.getMessage());
                            }

                            // The Toast is created once, with the context of the first alert to
                            // reach this point, and later alerts only swap its view and settings.
                            if(toast == null)
                                toast = new Toast(context);

                            // Placed at bottom center, raised 20 pixels from the bottom edge.
                            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 20);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();

                            //Initiate the notifications
                            Intent resultIntent = new Intent(context, NotificationActivity.class);
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 0 with FLAG_ONE_SHOT lets this PendingIntent be sent
                            // only once.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setSmallIcon(R.drawable.bell_white)
                                    .setContentTitle(context.getString(R.string.app_notification))
                                    .setContentText(context.getString(R.string.new_notification))
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);

                            //Play the notification sound only if enabled in the user settings
                            sharedPreferences = context.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
                            // A missing "isSoundOn" key counts as off, so sound plays only after
                            // the setting has been stored as true.
                            if(sharedPreferences.getBoolean("isSoundOn", false))
                                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The fixed id 1 makes each new alert replace the previous
                            // notification rather than add another.
                            notificationManager.notify(1, builder.build());
                        }
                    }
                });
            }
            else {
                Log.d("AlertHubSignalRErrorMsg", "Invalid JSON");
            }
        }
        catch (Exception e){
            // Some exceptions carry a null or empty message, so the message is logged only when
            // present. Every exception is still reported to FirebaseCrash.
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.d("AlertHubSignalRErrorMsg", e.getMessage());
            }

            FirebaseCrash.report(e);
        }
    }
}
