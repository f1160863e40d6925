/*
 * Drives the change-password screen opened from a signed-in main screen. One test saves a new
 * password, then checks that launching the login screen still leads to the main screen and that
 * the old password typed into the form is refused. The other walks the form's validation rules one
 * field at a time and then sends a wrong current password. The save helper reports which field
 * carries an error and what it says, so each assertion pins both the field and the rule.
 */
package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import qa.isc.iEye.activities.ChangePasswordActivity;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;

/** Change password from the main screen's menu. */
public class ChangePasswordTest extends AppDriver {

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        ChangePasswordActivity screen = open();
        assertEquals("Change password", screen.getSupportActionBar().getTitle().toString());
        save(screen, PASSWORD, "secret9", "secret9");
        waitFor(screen::isFinishing);
        assertEquals("The password has been changed.", ShadowToast.getTextOfLatestToast());
        // Launching the login screen goes straight on to the main screen; once UserSettings is
        // cleared, the old password typed into the form must be refused.
        launch(LoginActivity.class);
        started(MainActivity.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", Context.MODE_PRIVATE).edit().clear().commit();
        submit(launch(LoginActivity.class), USER, PASSWORD);
        waitFor(() -> "The user name or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formRulesInTheCodesOrderSendNothing() {
        ChangePasswordActivity screen = open();
        // The toast count taken here lets the end check that the server's answer is the only toast
        // added.
        int toasts = ShadowToast.shownToastCount();
        String required = screen.getString(R.string.required_validation_message);
        // Each form fails one rule only (an empty new password fails three), so a rule that marked
        // its field but let the form through would send it.
        assertEquals("0 " + required, save(screen, "", "abcdef", "abcdef"));
        assertEquals("1 " + required, save(screen, PASSWORD, "", "abcdef"));
        assertEquals("1 " + screen.getString(R.string.atLeast_one_validation_message), save(screen, PASSWORD, "!!!!!!", "!!!!!!"));
        assertEquals("1 " + screen.getString(R.string.length_validation_message), save(screen, PASSWORD, "abc12", "abc12"));
        assertEquals("2 " + required, save(screen, PASSWORD, "abcdef", ""));
        assertEquals("2 " + screen.getString(R.string.confirm_password_error_message), save(screen, PASSWORD, "abcdef", "abcdeg"));
        // A wrong current password passes the form; the server's answer is the only toast and the screen stays.
        assertEquals("", save(screen, "wrong1", "abcdef", "abcdef"));
        // Waits for the answer, since the request is handled off the main thread.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    private static ChangePasswordActivity open() {
        shadowOf(signIn()).clickMenuItem(R.id.change_password_action);
        return started(ChangePasswordActivity.class);
    }

    /** Fills the form, presses Save and gives the first field marked with an error: "index message". */
    private static String save(Activity screen, String... texts) {
        int[] ids = {R.id.currentPasswordText, R.id.newPasswordText, R.id.confirmPasswordText};
        for (int i = 0; i < ids.length; i++) {
            EditText field = screen.findViewById(ids[i]);
            field.setText(texts[i]);
            // Errors from the previous save are cleared first, so any error read below comes from
            // this click.
            field.setError(null);
        }
        screen.findViewById(R.id.saveButton).performClick();
        for (int i = 0; i < ids.length; i++) {
            CharSequence error = ((EditText) screen.findViewById(ids[i])).getError();
            // Fields are checked in form order and the first marked one wins, so later errors go
            // unreported; an empty string means no field was marked.
            if (error != null) return i + " " + error;
        }
        return "";
    }
}
