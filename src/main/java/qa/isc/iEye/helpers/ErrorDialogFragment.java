package qa.isc.iEye.helpers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
