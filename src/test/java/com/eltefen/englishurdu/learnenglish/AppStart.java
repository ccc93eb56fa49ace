/*
 * Starts the app in Robolectric and records what its first two screens show. A WebStandIn server
 * listens on port 8765 while Splash is launched with a launcher intent and MainActivity is opened
 * after it. show prints the text of each screen's visible TextViews, renders the window into a
 * bitmap and saves it as a PNG.
 */
package com.eltefen.englishurdu.learnenglish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltefen.englishurdu.learnenglish.appdict.activities.MainActivity;
import com.eltefen.englishurdu.learnenglish.appdict.activities.Splash;
import com.eltefen.stubs.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): does the host's part and no more. It starts the web stand-in,
 * lets Robolectric create MyApplication, starts Splash as the launcher would, then MainActivity,
 * and prints what each screen shows and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so the port is freed even when an activity fails to start.
        WebStandIn server = WebStandIn.start(8765);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start, resume and making it visible, as a
            // real launch would.
            Activity splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
            show("Splash", splash);
            // getTextOfLatestToast gives null when no toast was shown, and the suffix shows
            // whether Splash finished itself.
            System.out.println("Splash toast: " + ShadowToast.getTextOfLatestToast()
                    + (splash.isFinishing() ? " (Splash closed)" : ""));

            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the main-thread tasks that are due within the next three seconds, including
            // delayed ones, so the screenshot shows what MainActivity has loaded by then.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            show("MainActivity", main);
        } finally {
            server.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        printTexts(root);
        // The decor view is measured and laid out at a fixed 1080 by 1920 pixels, so the PNG has
        // the same size whatever the configured screen is.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file is written under the directory the test runs in; mkdirs
        // creates target/screens the first time.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " written to " + file);
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE along with its
     * subtree. Buttons and EditTexts are TextViews too, so their non-empty text is printed as
     * well, indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
