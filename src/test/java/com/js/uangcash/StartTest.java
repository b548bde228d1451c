/*
 * Checks what the host application sets up at start: the SDK constants, the default page class,
 * MMKV, the currency unit and the local log database. It also checks that the default page and the
 * SDK's own App class start.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvenia.game.SJB;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends AppTest {

    @Test
    public void hostAppInitsTheSdk() {
        assertEquals("https://www.market-api.example/", Constant.INSTANCE.getRUL());
        assertEquals("cherrycash", Constant.INSTANCE.getSCHEME());
        assertEquals("com.ph.cherrycash.twelve", Constant.INSTANCE.getCHANNEL());
        assertEquals("cash-market-ph", Constant.INSTANCE.getTRACKER_LOG_PROJECT());
        assertEquals(app, Constant.INSTANCE.getCONTEXT());
        assertEquals(SJB.class, MarketSdk.getDefaultPage());
        assertNotNull(MMKV.defaultMMKV());
        assertEquals("₱", Constant.INSTANCE.getCURRENCY_UNIT());
        assertTrue(app.getDatabasePath("sls_log.db").exists());
    }

    @Test
    public void defaultPageShowsItsGame() {
        // setup() must reach resume without errors before the default page's content and title are
        // checked.
        SJB page = Robolectric.buildActivity(SJB.class).setup().get();
        assertNotNull(page.findViewById(android.R.id.content));
        assertEquals("石头剪刀布", page.getTitle());
    }

    /**
     * Runs with App.class as the application, and still finds the log database created and
     * App.Companion.get() returning that application.
     */
    @Test
    @Config(application = App.class)
    public void sdksOwnApplicationStarts() {
        assertTrue(app.getDatabasePath("sls_log.db").exists());
        assertEquals(app, App.Companion.get());
    }
}
