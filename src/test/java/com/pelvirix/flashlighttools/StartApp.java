/*
 * Finds the launcher activity of the app's own package through the manifest and drives it through
 * a full start with Robolectric. It then lets the main looper run for one simulated second, draws
 * the activity's decor view into a bitmap and writes that bitmap out as a PNG. NATIVE graphics
 * mode is what makes the drawing produce real pixels.
 */
package com.pelvirix.flashlighttools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here: launches the activity that the manifest names
 * as launcher, lets it draw and saves its screen as target/start-screen.png. Not part of the test
 * run; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when nothing matches, so a manifest without a launcher
        // activity fails on the next line.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent name the resolved activity, as a real launch would; setup
        // runs create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass,
                launcher.setClassName(context, info.activityInfo.name)).setup().get();
        // Idling runs the work posted during start-up before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist; each run overwrites the file.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + info.activityInfo.name + " saved to " + file.getAbsolutePath());
    }
}
