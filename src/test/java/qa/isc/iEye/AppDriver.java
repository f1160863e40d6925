package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import qa.isc.iEye.activities.LoginActivity;
import qa.isc.iEye.activities.MainActivity;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;

/**
 * Runs the app under Robolectric against a fresh backend stand-in, as a person would drive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    public static final String USER = "user@fleet.test";
    public static final String PASSWORD = "secret1";
    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        Helper.clearAllStaticVariables();
        server = BackendServer.start();
        Global.configAddress = server.configAddress();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while HTTP and hub threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until the app starts an activity, checks that it is of the given type, and brings it up. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types the user into the login form and presses Login. */
    public static void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Signs the sample user in from the launcher screen and returns the main screen. */
    public static MainActivity signIn() {
        submit(launch(LoginActivity.class), USER, PASSWORD);
        return started(MainActivity.class);
    }
}
