package qa.isc.iEye.helpers;

import android.graphics.Bitmap;

/**
 * A challenge image and the text the user must type to pass it.
 */
public abstract class Captcha {
    public Bitmap image;
    public String answer;
    public int width;
    public int height;
}
