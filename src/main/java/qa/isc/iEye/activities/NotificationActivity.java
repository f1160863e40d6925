/*
 * Handles a tap on a notification. It records the tap as NotificationClick in the shared
 * "UserSettings" preferences, then opens the alert screen if Global holds a user cookie, or the
 * login screen if it does not. It closes itself before showing anything.
 */
package qa.isc.iEye.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import qa.isc.iEye.R;
import qa.isc.iEye.helpers.Global;

public class NotificationActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        sharedPreferences = getSharedPreferences("UserSettings", MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        sharedPreferences.edit().putBoolean("NotificationClick", true).apply();
        if (Global.userCookieModel == null) {
            startActivity (new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            startActivity (new Intent(getApplicationContext(), AlertActivity.class));
        }
        // The activity finishes at once, so only the started screen stays in the back stack.
        finish();
        super.onStart();
    }
}
