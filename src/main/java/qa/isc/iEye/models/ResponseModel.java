/*
 * Pairs a response string with a success flag; they start as null and false and are set through
 * the setters or directly within the package.
 */
package qa.isc.iEye.models;

public class ResponseModel {
    String Response;
    boolean Success;

    public ResponseModel() {
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
