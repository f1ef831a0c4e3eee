/*
 * Launches the activity that the package's launch intent names, with the stub server as proxy, and
 * waits for its place and rainfall requests. It then prints both fields and renders the window to
 * a PNG. The coordinates come from system properties and default to Chennai.
 */
package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: runs the app in its host, Robolectric, with the GPS fix
 * given as -Dlat and -Dlon, prints what the main screen shows and saves it as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StubbedServices {

    @Test
    public void start() throws Exception {
        giveFix(Double.parseDouble(System.getProperty("lat", "13.08")), Double.parseDouble(System.getProperty("lon", "80.27")));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent; the cast on the next line
        // throws ClassCastException unless it is MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        awaitRequests();
        System.out.println("Place: " + activity.location.getText());
        System.out.println("Rainfall (mm): " + activity.mm.getText());

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes the decor view draw real pixels into this ARGB bitmap, sized
        // to the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/main-screen.png");
    }
}
