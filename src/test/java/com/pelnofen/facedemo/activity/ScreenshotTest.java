/*
 * Renders three screens to PNG files with native graphics, as a visual record; the only assertion
 * is that each file is non-empty. shoot builds an activity and lets posted work run. It then lays
 * out the decor view at a fixed width of 480 and the given height, draws it into an ARGB bitmap
 * and writes that bitmap beside the build's resource APK.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

/** PNGs of the verification screen, admin menu and Settings in <build dir>/screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    private static void shoot(Class<? extends Activity> screen, int h) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        // Ten rounds of 100 ms looper time plus a short real sleep let delayed and background work
        // settle before drawing.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = a.getWindow().getDecorView();
        int w = 480;
        // EXACTLY specs and a manual layout fix the bitmap size, whatever display the test device
        // emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        Properties p = new Properties();
        // The build's test configuration on the classpath names android_resource_apk, and the
        // screenshots folder is created next to that file.
        try (InputStream in = ScreenshotTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        File dir = new File(new File(p.getProperty("android_resource_apk")).getParentFile(), "screenshots");
        dir.mkdirs();
        // Files are named by the screen's simple class name, so each run overwrites the previous
        // PNG.
        File png = new File(dir, screen.getSimpleName() + ".png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void screens() throws Exception {
        shoot(FaceCompareActivity.class, 800);
        shoot(GridLayoutpopup.class, 800);
        // tall enough for the whole Settings scroll content
        shoot(Settings.class, 1000);
    }
}
