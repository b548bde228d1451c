/*
 * Checks where SplashActivity sends the user after start-up, depending on the config served, the
 * cached user and a saved config. run() builds one splash and returns the class name of the next
 * screen started. serve changes the config response, and the saved-config and login flags in
 * JsCacheUtil carry state from one run to the next within a test.
 */
package com.js.uangcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.alvenia.game.SJB;
import com.google.gson.JsonNull;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.ui.activity.SoftLoginActivity;
import com.js.uangcash.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    /**
     * Only the class name is compared, so the started intent's data and extras go unchecked.
     */
    private String run() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    /** Granted permission: device id, start-up logs, then config false, no user, login false → tabs. */
    @Test
    public void grantedSplashOpensTabs() throws Exception {
        // The phone-state permission plus a known ANDROID_ID let the test see that the device id
        // comes from that secure setting.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        // Cleared first, so the later equality proves the splash itself set it.
        Constant.INSTANCE.setDEVICE_ID("");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("dev-7", Constant.INSTANCE.getDEVICE_ID());
        // With no config saved beforehand, the skip button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_open_home).getVisibility());
        assertEquals("dev-7", lastLog("startup").get("device_id").getAsString());
        // The returned log is discarded; the call only needs an active log to be present.
        lastLog("active");
        assertEquals(1004, lastLog("page").get("page").getAsInt());
        assertEquals(3, lastLog("click").get("button").getAsInt());
        assertEquals(1004, lastLog("click").get("page").getAsInt());
        // Nothing has started when setup returns; the TabActivity start comes later and is what
        // nextStarted returns.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(JsCacheUtil.INSTANCE.getApkConfig());
        assertFalse(JsCacheUtil.INSTANCE.loginConfig());
    }

    /** Channel on → default page; user → tabs; login flag → login screen; failure or null → default page or tabs; skip and denial. */
    @Test
    public void branches() throws Exception {
        // A saved config of false makes the skip button visible and logs click button 4.
        JsCacheUtil.INSTANCE.saveApkConfig(false);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = a.findViewById(R.id.btn_open_home);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(4, lastLog("click").get("button").getAsInt());
        skip.performClick();
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());

        // channel_status true sends the user to the default page, SJB, and saves the config as
        // true.
        serve(d -> d.addProperty("channel_status", true));
        assertEquals(SJB.class.getName(), run());
        assertTrue(JsCacheUtil.INSTANCE.getApkConfig());
        serve(d -> d.addProperty("login", true));
        logIn();
        assertEquals(TabActivity.class.getName(), run());
        JsCacheUtil.INSTANCE.loginOut(app);
        // Drops the start caused by logout, so run() reads the splash's own start.
        shadowOf(app).getNextStartedActivity();
        // The login flag with no user leads to the login screen and is kept in the cache.
        assertEquals(SoftLoginActivity.class.getName(), run());
        assertTrue(JsCacheUtil.INSTANCE.loginConfig());
        serve(d -> d.add("login", JsonNull.INSTANCE));
        assertEquals(TabActivity.class.getName(), run());
        serve(d -> d.add("channel_status", JsonNull.INSTANCE));
        assertEquals(SJB.class.getName(), run());
        // With the server stopped the request fails, and the default page still opens.
        server.stop();
        assertEquals(SJB.class.getName(), run());
    }

    /** A skip after the timer, with the config asked, and a splash left early open one screen only. */
    @Test
    public void skipAfterTimerAndLeftSplashOpenOnce() throws Exception {
        // The splash starts from a saved config of false, so it shows the skip button.
        JsCacheUtil.INSTANCE.saveApkConfig(false);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This second splash is destroyed right away; the asserts after both waits show it starts
        // nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        // The real sleep lets more than 3200 ms pass before the main looper runs its due work, so
        // delayed work posted by both splashes has run.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_open_home).performClick();
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the skip, no second start follows from delayed work or from the destroyed splash.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
