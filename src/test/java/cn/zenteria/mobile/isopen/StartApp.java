/*
 * A JUnit run under Robolectric that launches SplashActivity and follows every explicit activity
 * start to the next screen. It stops when 2 s pass with no new screen or 20 s pass in total. It
 * then prints the last screen's class, title and visible texts and tries to save a PNG of it. The
 * nested Runner switches Robolectric to native graphics on Mac and x86-64 hosts so the drawing
 * yields real pixels; on other hosts a screenshot failure is printed rather than thrown.
 */
package cn.zenteria.mobile.isopen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenteria.mobile.isopen.activity.splash.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MallServer;

/** The start command (README): runs the launch flow as a phone would and prints the screen that shows. */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Native graphics (to draw the PNG) where Robolectric ships them: Mac, x86-64 Linux/Windows. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
        }

        static {
            // Runs once when JUnit loads the runner, ahead of any test it starts, so the property
            // is in place when Robolectric sets up graphics.
            String arch = System.getProperty("os.arch");
            // Any Mac qualifies; elsewhere only the two common names for x86-64 do.
            if (System.getProperty("os.name").startsWith("Mac") || arch.equals("amd64") || arch.equals("x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Reset after start so the launch sees the server's initial data.
        MallServer.start();
        MallServer.reset();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        // quiet marks the last screen change; each change restarts the 2 s settle window.
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 2000) {
            // Runs posted main-thread work, such as the splash screen's delayed start of the next
            // activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only the current screen's started intents are inspected; an explicit one is built
            // with its intent so its extras reach the new activity.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis();
            } else if (next != null) {
                // Intents without a component, such as system actions, are reported and not
                // followed.
                System.out.println("Started outside the app: " + next);
            }
            // The pause lets background threads, for example network replies, make progress
            // between idles.
            Thread.sleep(10);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName() + "  title: " + screen.getTitle());
        print(root);
        try {
            // Sizes are floored at 1 because a bitmap cannot be created with zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/start-screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }

    /**
     * Walks the tree depth-first, so texts print in layout order; hidden or empty TextViews are
     * skipped.
     */
    private static void print(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
