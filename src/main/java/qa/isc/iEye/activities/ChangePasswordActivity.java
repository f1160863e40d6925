/*
 * Lets a signed-in user change their password. onCreate wires a toolbar back button and a save
 * button, and a save tap runs applyPasswordChange. That method reads the three fields and
 * validates them with checkValidation. It then requires the new and confirm entries to match and
 * posts a JSON ChangePasswordModel to Account/ChangePassword through an anonymous HttpAsyncPost.
 * On success the response handler shows the server's message, stores the new password in the
 * UserSettings preferences and closes the screen.
 */
package qa.isc.iEye.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import qa.isc.iEye.R;
import qa.isc.iEye.activities.base.BaseActivity;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.helpers.HttpAsyncPost;
import qa.isc.iEye.models.ChangePasswordModel;
import qa.isc.iEye.models.ErrorModel;
import qa.isc.iEye.models.ResponseModel;

public class ChangePasswordActivity extends BaseActivity {

    EditText currentPassword;
    EditText newPassword;
    EditText confirmPassword;

    /**
     * Field texts captured at save time; the response callback reads textNewPassword later, so it
     * holds the value that was actually submitted.
     */
    String textCurrentPassword;
    String textNewPassword;
    String textConfirmPassword;

    /**
     * Opened in onCreate and written only by the response callback, so onCreate must run before
     * any save.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        sharedPreferences = this.getSharedPreferences("UserSettings", MODE_PRIVATE);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar is expected to be present;
        // requireNonNull throws if it is not.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        currentPassword = findViewById(R.id.currentPasswordText);
        confirmPassword = findViewById(R.id.confirmPasswordText);
        newPassword = findViewById(R.id.newPasswordText);

        Button saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPasswordChange();
            }
        });

    }
    /**
     * The anonymous HttpAsyncPost subclass keeps a reference to this activity; the annotation
     * silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    public void applyPasswordChange(){
        textCurrentPassword = currentPassword.getText().toString();
        textNewPassword = newPassword.getText().toString();
        textConfirmPassword = confirmPassword.getText().toString();

        boolean result = checkValidation(textCurrentPassword, textNewPassword, textConfirmPassword);

        if(result){
            // The match check runs only after checkValidation passes, so a mismatch is reported on
            // the confirm field only when the other rules hold.
            if(textNewPassword.equals(textConfirmPassword)){
                boolean isConnected = Helper.isConnected(getApplicationContext());
                // When there is no connection the method returns without any message.
                if(isConnected){
                    try{
                        ChangePasswordModel changePasswordModel = new ChangePasswordModel();
                        changePasswordModel.setId(Global.userModel.getId());
                        changePasswordModel.setOldPassword(textCurrentPassword);
                        changePasswordModel.setNewPassword(textNewPassword);
                        changePasswordModel.setConfirmPassword(textConfirmPassword);

                        String body = changePasswordModel.toJson();
                        HttpAsyncPost httpAsyncPost = new HttpAsyncPost(getApplicationContext(), body) {
                            @Override
                            protected void onPostExecute(ResponseModel res) {
                                try{
                                    // Both branches parse the response body as an ErrorModel and
                                    // show its message, whether it reports success or failure.
                                    if(res.isSuccess()){
                                        ErrorModel errorModel = ErrorModel.fromJson(res.getResponse());
                                        Helper.alert(ChangePasswordActivity.this.getApplicationContext(), errorModel.getMessage());
                                        // The stored password is replaced only after the server
                                        // reports success.
                                        sharedPreferences.edit().putString("password", textNewPassword).apply();
                                        ChangePasswordActivity.this.finish();
                                    }
                                    else{
                                        ErrorModel errorModel = ErrorModel.fromJson(res.getResponse());
                                        Helper.alert(ChangePasswordActivity.this.getApplicationContext(), errorModel.getMessage());
                                    }
                                }
                                catch (Exception ex){
                                    Helper.alert(ChangePasswordActivity.this.getApplicationContext(), ChangePasswordActivity.this.getString(R.string.server_error_message));
                                    ex.printStackTrace();
                                }
                            }
                        };
                        httpAsyncPost.execute(Global.serverAddress + "Account/ChangePassword");

                    }catch (Exception ex){
                        Log.d("Change password Result", String.valueOf(ex.getMessage()));
                        Helper.alert(getApplicationContext(), getString(R.string.server_error_message));
                    }
                }
            }
            else{
                confirmPassword.setError(getString(R.string.confirm_password_error_message));
            }
        }
    }


    /**
     * Checks run in order and stop at the first failure, marking only that field. For example, an
     * empty current password with an empty new password flags only the current-password field.
     */
    boolean checkValidation(String oldPassword, String newPassword, String confirmPassword){
        if(oldPassword.isEmpty()){
            currentPassword.setError(getString(R.string.required_validation_message));
            return false;
        }
        if(newPassword.isEmpty()){
            this.newPassword.setError(getString(R.string.required_validation_message));
            return false;
        }
        // matches tests the whole string, hence the surrounding .* patterns. The password is
        // rejected here only if it has neither a letter nor a digit: "!!!!!!" fails, while
        // "abcdef" passes.
        if(!newPassword.matches(".*[a-zA-Z].*") && !newPassword.matches(".*[0-9].*")){
            this.newPassword.setError(getString(R.string.atLeast_one_validation_message));
            return false;
        }
        // Runs after the character check, so "ab1" passes that check and then fails here.
        if(newPassword.length() < 6){
            this.newPassword.setError(getString(R.string.length_validation_message));
            return false;
        }
        // An empty confirm entry gets the required message here rather than the mismatch error
        // that applyPasswordChange would otherwise show.
        if(confirmPassword.isEmpty()){
            this.confirmPassword.setError(getString(R.string.required_validation_message));
            return false;
        }

        return true;
    }
}
