/*
 * Runs one HTTP POST off the UI thread to the URL in the first parameter, optionally with a JSON
 * body, and returns a ResponseModel. When Global holds a session cookie, the Authorization and
 * APICookie headers are added from Global.userModel and Global.userCookieModel. A 200 marks
 * success and carries the body. Several error codes pass the server's body back as a failure. A
 * 402 also restarts the app at the login screen. Any other status or exception yields a JSON
 * ErrorModel with a localized message. The client's connections are shut down before returning.
 */
package qa.isc.iEye.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.ResponseModel;

public class HttpAsyncPost extends AsyncTask<String, Void, ResponseModel> {
    /**
     * Kept for the whole background run to build the localized fallback message and to launch the
     * login screen.
     */
    Context context;
    /**
     * Raw JSON text sent as the body; null or empty sends neither a body nor a content type.
     */
    String jsonObject;

    public HttpAsyncPost(Context context, String jsonObject) {
        this.context = context;
        this.jsonObject = jsonObject;
    }

    /**
     * Without a body the request is an empty POST carrying only the URL and any auth headers.
     */
    public HttpAsyncPost(Context context) {
        this.context = context;
    }

    @Override
    protected ResponseModel doInBackground(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        ResponseModel responseModel = new ResponseModel();
        try {
            HttpPost httpPost = new HttpPost(params[0]);

            if (jsonObject != null && !jsonObject.isEmpty()) {
                StringEntity stringEntity = new StringEntity(jsonObject, "UTF8");
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("Content-type", "application/json");
            }

            // Only the cookie is checked, so Global.userModel must be set whenever the cookie is.
            // Helper.getToken builds the cookie from that user, and clearAllStaticVariables nulls
            // both.
            if (Global.userCookieModel != null) {
                httpPost.addHeader("Authorization", "Basic " + Global.userModel.getToken());
                httpPost.addHeader("APICookie", Global.userCookieModel);
            }

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // The body of any buffered response is decoded with the platform default charset.
            switch (statusCode) {
                case HttpsURLConnection.HTTP_OK:
                    ByteArrayOutputStream outputHTTP_OK = new ByteArrayOutputStream();
                    response.getEntity().writeTo(outputHTTP_OK);
                    outputHTTP_OK.close();
                    responseModel.setResponse(outputHTTP_OK.toString());
                    responseModel.setSuccess(true);
                    break;
                // 500, 409, 417, 401 and 403 return the server's body with success false, so the
                // caller sees the server's text rather than the generic message.
                case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                case HttpsURLConnection.HTTP_CONFLICT:
                case 417:
                case HttpsURLConnection.HTTP_UNAUTHORIZED:
                case HttpsURLConnection.HTTP_FORBIDDEN:
                    ByteArrayOutputStream outputHTTP_INTERNAL_ERROR = new ByteArrayOutputStream();
                    response.getEntity().writeTo(outputHTTP_INTERNAL_ERROR);
                    outputHTTP_INTERNAL_ERROR.close();
                    responseModel.setResponse(outputHTTP_INTERNAL_ERROR.toString());
                    responseModel.setSuccess(false);
                    break;
                // 402 is handled like the errors above and also sends the user back to login from
                // this background thread.
                case HttpsURLConnection.HTTP_PAYMENT_REQUIRED:
                    ByteArrayOutputStream outputHTTP_PAYMENT_REQUIRED = new ByteArrayOutputStream();
                    response.getEntity().writeTo(outputHTTP_PAYMENT_REQUIRED);
                    outputHTTP_PAYMENT_REQUIRED.close();
                    responseModel.setResponse(outputHTTP_PAYMENT_REQUIRED.toString());
                    responseModel.setSuccess(false);
                    backToLogin();
                    break;
                // Any other status, such as 404, closes the content stream and throws, so the
                // catch below replaces the response with the generic error.
                default:
                    response.getEntity().getContent().close();
                    responseModel.setSuccess(false);
                    throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            // Network failures land here too. Success is not set here, and the response becomes
            // the JSON of an ErrorModel holding the localized server error string.
            e.printStackTrace();
            ErrorModel errorModel = new ErrorModel();
            errorModel.setMessage(context.getString(R.string.server_error_message));
            responseModel.setResponse(new Gson().toJson(errorModel));
        }
        // Reached on every path, since every exception is caught above.
        httpclient.getConnectionManager().shutdown();

        return responseModel;
    }

    /**
     * NEW_TASK allows starting from a non-activity context, and with CLEAR_TASK it empties the
     * current task, so login becomes the only screen and Back cannot return to the old ones.
     */
    private void backToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
