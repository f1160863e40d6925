package qa.isc.iEye.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.wang.avi.AVLoadingIndicatorView;

public class UiUtils {

    /**
     * While show is true the indicator is shown and the form is hidden, so it cannot be used;
     * false restores both. The indicator must therefore not sit inside the form.
     */
    public static void showLoading(AVLoadingIndicatorView indicator, View form, boolean show) {
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        form.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
