package qa.isc.iEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import qa.isc.iEye.enums.MapType;
import qa.isc.iEye.helpers.ErrorDialogFragment;
import qa.isc.iEye.helpers.Global;
import qa.isc.iEye.helpers.Helper;
import qa.isc.iEye.models.AlertModel;

/** Helpers and models on their own, without the app's screens or the backend. */
@RunWith(RobolectricTestRunner.class)
public class HelpersAndModelsTest {

    /** A wrapped line counts the word it starts with; a first word as wide as the line still comes out. */
    @Test
    public void formatTextWrapsAtTheWidth() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        assertEquals("aaa bbb \nccc ddd \neee fff ", Helper.formatText(view, "aaa bbb ccc ddd eee fff", 10));
        assertEquals("abcdefghij \nk ", Helper.formatText(view, "abcdefghij k", 5));
    }

    /** Clearing the session keeps the config server's address and the map type. */
    @Test
    public void clearingTheSessionKeepsConfigAddressAndMapType() {
        Global.configAddress = "http://config.test/";
        Global.mapType = MapType.Google;
        Helper.clearAllStaticVariables();
        assertEquals("http://config.test/", Global.configAddress);
        assertEquals(MapType.Google, Global.mapType);
    }

    @Test
    public void alertPageReadsItsAlerts() {
        List<?> alerts = AlertModel.fromJson("{\"TotalRecords\": 1, \"List\": [{\"Id\": 4, \"Message\": \"Bus 01 braked hard\"}]}");
        assertEquals("Bus 01 braked hard", ((AlertModel) alerts.get(0)).getMessage());
    }

    /** Recreated by the system, the error dialog's fragment comes back without its dialog and without a crash. */
    @Test
    public void errorDialogFragmentSurvivesRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setDialog(new Dialog(controller.get()));
        fragment.show(controller.get().getSupportFragmentManager(), "error");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("error");
        assertNotNull(restored);
        assertNull(restored.getDialog());
    }
}
