package qa.isc.iEye.helpers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system, the fragment has no dialog to show.
        if (mDialog == null)
            setShowsDialog(false);
        return mDialog;
    }
}
