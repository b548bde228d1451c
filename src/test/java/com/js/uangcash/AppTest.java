package com.js.uangcash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.js.uangcash.cash.JsCacheUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as Robolectric starts it, talking to the market server stand-in with the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected MarketServer server;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CacheDoubleUtils.getInstance().clear(); // its memory part outlives each test's application
        serve(data -> { });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves the sample data as changed by the test. */
    protected void serve(Consumer<JsonObject> change) throws Exception {
        if (server != null) server.stop();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/marketserver/sample-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = MarketServer.start(file);
        System.setProperty(AppManager.BASE_URL_PROPERTY, server.url());
        AppManager.getInstance().settings();
    }

    /** Logs a user in through the server, as the login screens do. */
    protected void logIn() throws Exception {
        JsCacheUtil.INSTANCE.login(AppManager.API.facebookLogin("fb-test").execute().body());
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A finger's tap at (x, y) of a view: down and up go to its window's root, as on a screen. */
    protected static void tap(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app starts. */
    protected Intent nextStarted() throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The logs of a type that TrackLog left in the log database, oldest first. */
    protected List<JsonObject> logs(String type) {
        List<JsonObject> logs = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sls_log.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT content FROM logs ORDER BY id", null)) {
            while (c.moveToNext()) {
                JsonObject log = new JsonParser().parse(c.getString(0)).getAsJsonObject();
                if (log.get("type").getAsString().equals(type)) logs.add(log);
            }
        }
        return logs;
    }

    /** The last log of the type. */
    protected JsonObject lastLog(String type) {
        List<JsonObject> logs = logs(type);
        assertNotNull(type, logs.isEmpty() ? null : logs);
        return logs.get(logs.size() - 1);
    }
}
