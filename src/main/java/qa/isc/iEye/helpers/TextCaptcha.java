package qa.isc.iEye.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random text of the given length, one rotated character per cell, over a few noise
 * lines.
 */
public class TextCaptcha extends Captcha {

    public enum TextOptions {
        NUMBERS_AND_LETTERS
    }

    // Letters and digits without O, 0, I and 1, which are hard to tell apart.
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public TextCaptcha(int width, int height, int length, TextOptions options) {
        this.width = width;
        this.height = height;

        Random random = new Random();
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < length; i++) {
            text.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }

        answer = text.toString();
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);

        for (int i = 0; i < 5; i++) {
            paint.setColor(randomColor(random));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }

        paint.setTextSize(height * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);

        float cellWidth = (float) width / length;
        float baseline = height * 0.75f;

        for (int i = 0; i < length; i++) {
            float x = cellWidth * (i + 0.5f);

            paint.setColor(randomColor(random));
            canvas.save();
            canvas.rotate(random.nextInt(41) - 20, x, height / 2f);
            canvas.drawText(answer, i, i + 1, x, baseline, paint);
            canvas.restore();
        }
    }

    // Dark colours, so the text stays readable on white.
    private static int randomColor(Random random) {
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
