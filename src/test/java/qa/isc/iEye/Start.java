/*
 * Runs the app under Robolectric: it starts the activity that the package manager gives as the
 * launcher, draws its window and saves it as target/login.png. When the login system property
 * holds email:password, it submits those, waits for MainActivity and saves target/main.png as
 * well. Native graphics mode makes the drawing produce real pixels for the PNGs.
 */
package qa.isc.iEye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import qa.isc.iEye.activities.MainActivity;

/**
 * The app's start, with Robolectric as its host: run with -Dtest=Start, and -Dlogin=email:password
 * to sign in. It starts the backend stand-in, opens the launcher activity and writes PNGs of the
 * screens under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppDriver {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("qa.isc.iEye");
        // The launcher's class is loaded by name, so the test keeps working if the launcher
        // activity changes.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(type, launcher).setup().get();
        waitFor(() -> true);
        write(login, "target/login.png");
        String credentials = System.getProperty("login");
        if (credentials != null) {
            String[] parts = credentials.split(":", 2);
            submit(login, parts[0], parts[1]);
            MainActivity main = started(MainActivity.class);
            waitFor(() -> true);
            write(main, "target/main.png");
        }
    }

    /**
     * Draws the whole decor view into an ARGB bitmap of the same size and writes it as PNG, where
     * the quality value of 100 has no effect because PNG is lossless.
     */
    private static void write(Activity activity, String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
