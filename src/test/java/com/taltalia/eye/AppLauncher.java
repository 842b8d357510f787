package com.taltalia.eye;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone does on a fresh install (the manifest's launcher activity and
 * Application), lets the start run, and saves a PNG of the screen it reaches.
 * Run: mvn -B test -Dtest=AppLauncher [-Dscreen=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppDriver.launch();
        AppDriver.follow();
        // Past the start screen's 2 s wait, then the screen it opens is followed.
        AppDriver.idle(2100);
        Activity screen = AppDriver.follow();

        View root = screen.getWindow().getDecorView();
        // A fixed phone-sized layout, so the PNG has this size whatever the emulated display.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen", "target/screen.png"));
        // getAbsoluteFile gives a bare file name a parent, so mkdirs has a folder to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless; the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + screen.getClass().getName() + "; screen saved to " + out.getAbsolutePath());
    }
}
