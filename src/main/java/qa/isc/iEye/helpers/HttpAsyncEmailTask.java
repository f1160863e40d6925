/*
 * Sends one GET off the UI thread to the URL in the first parameter, ignoring the response and
 * reporting any failure to Firebase crash reporting. It then kills its own process, so nothing is
 * returned to the caller.
 */
package qa.isc.iEye.helpers;

import android.os.AsyncTask;
import android.os.Process;

import com.google.firebase.crash.FirebaseCrash;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpAsyncEmailTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpGet httpget = new HttpGet(params[0]);
            httpclient.execute(httpget);
        } catch (Exception exception) {
            exception.printStackTrace();
            FirebaseCrash.report(exception);
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
        return null;
    }
}
