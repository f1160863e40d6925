// Stand-in for Firebase Crash Reporting's FirebaseCrash: a report goes to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported: " + throwable, throwable);
    }
}
