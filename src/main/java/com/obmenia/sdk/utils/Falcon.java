package com.obmenia.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of an activity: its window's view tree drawn into a bitmap.
 */
public class Falcon {

    /**
     * Writes the screenshot into file as PNG.
     */
    public static void takeScreenshot(Activity activity, File file) {
        Bitmap bitmap = takeScreenshotBitmap(activity);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException("screenshot not written to " + file, e);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Draws the activity's decor view, at its laid-out size, into a new bitmap.
     */
    public static Bitmap takeScreenshotBitmap(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
