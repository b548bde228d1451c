/*
 * Runs the app under Robolectric without asserting anything. AppManager is pointed at a local
 * MarketServer. One loop then opens the first activity and each activity the app starts, idling
 * the main looper between checks, until six seconds pass with nothing new. running keeps one
 * controller per activity class, and last holds the most recent open, whose window is drawn to a
 * PNG at the end.
 */
package com.js.uangcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import marketserver.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, where Robolectric is the host: not a test. Starts the market
 * server stand-in with -Ddata, launches the launcher activity (or the one -Dlink routes to), runs
 * the app on, starting each activity that it starts, and saves the last screen to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MarketServer server = MarketServer.start(new File(System.getProperty("data", "stubs/marketserver/sample-data.json")));
        System.setProperty(AppManager.BASE_URL_PROPERTY, server.url());
        // settings() comes after the base URL property is set, so the server's URL is in place
        // when AppManager reads it.
        AppManager.getInstance().settings();
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        Intent intent = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
        Activity last = null;
        long quietSince = System.currentTimeMillis();
        // Each open resets quietSince, so the loop ends 6000 ms after the last activity start, and
        // a chain of starts keeps it going.
        while (System.currentTimeMillis() - quietSince < 6000) {
            if (intent != null) {
                last = open(app, intent, running);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            // Idling runs the posted work, such as answers from other threads.
            // getNextStartedActivity then yields the next queued start, or null if there is none.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (last != null) save(last.getWindow().getDecorView(), new File(System.getProperty("png", "target/screen.png")));
        server.stop();
    }

    /** Starts the activity that the intent names or that the manifest routes it to, as the system would. */
    private Activity open(Application app, Intent intent, Map<String, ActivityController<? extends Activity>> running) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // When no activity of the app matches, the intent is printed and skipped. The null return
        // also clears last, so no screen is saved unless another activity opens later.
        if (info == null) {
            System.out.println("Leaves the app: " + intent.getAction() + " " + intent.getData());
            return null;
        }
        String name = info.activityInfo.name;
        System.out.println("Activity: " + name + (intent.getData() == null ? "" : " " + intent.getData()));
        ActivityController<? extends Activity> controller = running.get(name);
        // An already running singleTask activity receives the intent through newIntent. Any other
        // start builds and sets up a new instance that replaces the map entry.
        if (controller != null && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            controller.newIntent(intent);
        } else {
            controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            running.put(name, controller);
        }
        return controller.get();
    }

    private static void save(View root, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either the
        // width or the height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
