// Stand-in for the AVLoadingIndicatorView loading-animation widget: a plain indeterminate
// spinner, shown and hidden with setVisibility.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
