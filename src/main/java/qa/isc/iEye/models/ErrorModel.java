/*
 * Parses an error reply from a top-level JSON object, keeping only its "Message" text.
 */
package qa.isc.iEye.models;

import com.google.gson.Gson;

public class ErrorModel {

    String Message;

    public static ErrorModel fromJson(String message){
        return new Gson().fromJson(message, ErrorModel.class);
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
