/*
 * Drives the sign-in screen and the main screen under Robolectric, using the launch, submit,
 * started and waitFor helpers inherited from AppDriver, and judges each result from toasts, view
 * visibility, started intents, log lines and saved preferences. It covers empty fields, wrong
 * passwords, the captcha that appears after failed tries, a remembered sign-in followed by
 * sign-out, the language choice surviving a restart, and an expired licence both at sign-in and
 * during a session. Tests share state through Global's statics, the "UserSettings" preferences and
 * Robolectric's toast and started-activity records. Several tests wait on a toast count or a clock
 * because the server replies asynchronously.
 */
package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import qa.isc.iEye.activities.AlertActivity;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.enums.Language;
import qa.isc.iEye.helpers.Captcha;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;

/** Sign in, captcha, remembered sign-in and sign-out, language, expired licence. */
public class SignInTest extends AppDriver {
    /**
     * Text the latest toast must carry after a sign-in with the right user and a wrong password.
     */
    private static final String WRONG = "The user name or password is incorrect.";

    @Test
    public void signInOpensMainScreenTitledWithCompany() {
        MainActivity main = signIn();
        assertEquals("Gulf Fleet Services", main.getActionBar().getTitle().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsSendNothing() {
        LoginActivity login = launch(LoginActivity.class);
        // An empty password must set the required-field error on the password box and leave the
        // form up; the empty user name case below is the same check for the other box.
        submit(login, USER, "");
        assertEquals(login.getString(R.string.required_field), field(login, R.id.passwordText).getError());
        assertSentNothing(login);
        submit(login, "", PASSWORD);
        assertEquals(login.getString(R.string.required_field), field(login, R.id.usernameText).getError());
        assertSentNothing(login);
        // Only a real round trip to the server can produce the wrong-password toast, unlike the
        // two local checks above.
        fail(login);
        assertEquals(WRONG, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
        // Null means nothing was started, so a rejected sign-in leaves the user on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void captchaShowsAfterNumberOfTriesAndGuardsTheSignIn() {
        LoginActivity login = launch(LoginActivity.class);
        View captcha = login.findViewById(R.id.captcha_layout);
        // Two failures keep the captcha hidden and the third shows it, so it appears on the third
        // failed try.
        fail(login);
        fail(login);
        assertEquals(View.GONE, captcha.getVisibility());
        fail(login);
        assertEquals(View.VISIBLE, captcha.getVisibility());

        // A wrong answer with correct credentials must be refused locally with the captcha error,
        // before anything is sent.
        field(login, R.id.editTextCaptcha).setText("????");
        submit(login, USER, PASSWORD);
        assertEquals(login.getString(R.string.captcha_error_message), ShadowToast.getTextOfLatestToast());
        assertSentNothing(login);

        ImageView image = login.findViewById(R.id.imageViewCaptcha);
        // Compared by identity, so refresh must install a new Bitmap object, not redraw the old
        // one.
        Object before = ((BitmapDrawable) image.getDrawable()).getBitmap();
        login.findViewById(R.id.refreshButton).performClick();
        assertNotSame(before, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // The answer is lowercased, so this passes only if the check ignores case.
        field(login, R.id.editTextCaptcha).setText(captchaAnswer(login).toLowerCase());
        submit(login, USER, PASSWORD);
        started(MainActivity.class);
    }

    @Test
    public void rememberedSignInAndLogout() throws Exception {
        submit(launch(LoginActivity.class), USER, PASSWORD);
        // The first sign-in saves the session; waiting for any started activity means it has
        // finished.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // A second launch of the sign-in screen must move straight on to MainActivity without a
        // submit.
        launch(LoginActivity.class);
        MainActivity main = started(MainActivity.class);
        // Alerts are only counted once the app has joined its alert group, which it logs with this
        // message.
        waitFor(() -> ShadowLog.getLogsForTag("AlertHub Join Group").stream().anyMatch(log -> log.msg.equals("Success!!")));
        deviceAlert();
        waitFor(() -> Global.companyModel.getAlertCount() == 7);
        shadowOf(main).clickMenuItem(R.id.logout_action);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second alert after sign-out, then two seconds for it to arrive; the count staying at 7
        // shows the signed-out app no longer receives alerts.
        deviceAlert();
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(7, Global.companyModel.getAlertCount());
        SharedPreferences saved = main.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
        // Sign-out must remove all three saved keys, not just clear the logged-in flag.
        assertFalse(saved.contains("isLoggedIn") || saved.contains("userName") || saved.contains("password"));
    }

    @Test
    public void languageChoiceIsShownAndKept() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Spinner position 1 gives English and position 2 Arabic, as the button text and
        // Global.CurrentLanguage show.
        choose(controller, 1);
        assertEquals("Login", loginText(controller));
        assertEquals(Language.English, Global.CurrentLanguage);
        choose(controller, 2);
        assertEquals("تسجيل الدخول", loginText(controller));
        // After a restart the locale is back to US English, so the Arabic text can only come from
        // the stored choice.
        controller = restart();
        assertEquals("تسجيل الدخول", loginText(controller));
        // Choosing the language that is already selected must not lose it across another restart.
        choose(controller, 2);
        controller = restart();
        assertEquals("تسجيل الدخول", loginText(controller));
        choose(controller, 1);
        assertEquals("Login", loginText(controller));
    }

    /** A new start: a new process has the device's locale and none of the app's statics. */
    private ActivityController<LoginActivity> restart() {
        // Resets the default locale and the resource qualifiers to US English, so any other
        // language after this must come from the app's own saved setting.
        Locale.setDefault(Locale.US);
        RuntimeEnvironment.setQualifiers("en-rUS");
        Helper.clearAllStaticVariables();
        // Clearing the statics also clears the config address, so it is set again to reach the
        // test server.
        Global.configAddress = server.configAddress();
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @Test
    public void expiredLicenceIsRefusedAtSignInAndEndsARunningSession() {
        LoginActivity login = launch(LoginActivity.class);
        // Baseline count, so the wait below ends on a new toast rather than an older one.
        int toasts = ShadowToast.shownToastCount();
        submit(login, "expired@fleet.test", "secret2");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("The licence has expired.", ShadowToast.getTextOfLatestToast());
        long end = System.currentTimeMillis() + 1000;
        // Waits another second, then expects exactly one toast more and no activity started, so
        // the refusal happens once and leads nowhere.
        waitFor(() -> System.currentTimeMillis() > end);
        assertSentNothing(login);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        SharedPreferences saved = login.getSharedPreferences("UserSettings", Context.MODE_PRIVATE);
        assertFalse(saved.contains("isLoggedIn") || saved.contains("userName") || saved.contains("password"));
        LoginActivity again = launch(LoginActivity.class);
        assertSentNothing(again);
        // A fresh launch keeps the form up with an empty user name, so the refused account was not
        // remembered.
        assertEquals("", field(again, R.id.usernameText).getText().toString());

        // The licence runs out during a session: the date that the app sends in its cookie has passed.
        MainActivity main = signIn();
        // A date in the past makes the licence expire during the session.
        Global.userModel.setLicenseExpiredDate("2020-01-01T00:00:00Z");
        Helper.getToken(main);
        MainActivity.alertsCountBtn.performClick();
        started(AlertActivity.class);
        // A one-element array lets the lambda store the intent it finds, because
        // getNextStartedActivity removes the intent from Robolectric's queue and a second call
        // would not return it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // CLEAR_TASK must be set so the signed-in screens are removed from the task, not just
        // covered.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static void choose(ActivityController<LoginActivity> controller, int position) {
        ((Spinner) controller.get().findViewById(R.id.spinnerLanguages)).setSelection(position);
        waitFor(() -> true);
    }

    private static String loginText(ActivityController<LoginActivity> controller) {
        return ((TextView) controller.get().findViewById(R.id.loginButton)).getText().toString();
    }

    /**
     * Submits a wrong password and returns only after a new toast, so the reply has been handled
     * before the next step.
     */
    private static void fail(Activity login) {
        int toasts = ShadowToast.shownToastCount();
        submit(login, USER, "wrong");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Treats the form still being visible as proof that no request went out.
     */
    private static void assertSentNothing(Activity login) {
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
    }

    /**
     * Reads the private captcha field by reflection; a missing or inaccessible field is turned
     * into an AssertionError so the test fails instead of throwing a checked exception.
     */
    private static String captchaAnswer(LoginActivity login) {
        try {
            java.lang.reflect.Field field = LoginActivity.class.getDeclaredField("captcha");
            field.setAccessible(true);
            return ((Captcha) field.get(login)).answer;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void deviceAlert() throws Exception {
        // Builds the alert endpoint from the config address by replacing "/config/" with
        // "/device/alert", so an address ending in "/config/" ends in "/device/alert" instead.
        HttpURLConnection http = (HttpURLConnection) new URL(server.configAddress().replace("/config/", "/device/alert")).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"VehicleName\": \"Bus 01\", \"AlertTypeName\": \"Idle\", \"Coordinates\": \"51.53,25.29\"}".getBytes(StandardCharsets.UTF_8));
        }
        // A reply other than 200 fails here, before any wait on the alert count.
        assertEquals(200, http.getResponseCode());
    }
}
