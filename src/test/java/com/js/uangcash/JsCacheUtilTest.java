/*
 * Checks JsCacheUtil's stored values in a cache that AppTest clears before each test, so every
 * first read returns the default. Several getters change state as they read, so the order of calls
 * is itself part of what is checked.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.entity.UserData;
import com.js.uangcash.utils.AndroidUtils;

import org.junit.Test;

public class JsCacheUtilTest extends AppTest {

    /** Install flag, login, home-ad day, apk config, referrer, login config, device id. */
    @Test
    public void keepsItsValues() throws Exception {
        JsCacheUtil c = JsCacheUtil.INSTANCE;
        // isInstalled answers true on its first call and false on the next.
        assertTrue(c.isInstalled());
        assertFalse(c.isInstalled());

        assertEquals("", c.getToken());
        assertEquals(0, c.getUId());
        logIn();
        UserData user = c.getUser();
        assertEquals(user.token, c.getToken());
        assertEquals(user.uid, c.getUId());
        // loginOut clears the user and starts TabActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        c.loginOut(app);
        assertNull(c.getUser());
        Intent tabs = nextStarted();
        assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        assertTrue(c.isShowHomeAd());
        assertFalse(c.isShowHomeAd());
        // Overwriting the stored home-ad day with "400" makes the next call true again, and the
        // one after it false.
        CacheDoubleUtils.getInstance().put(JsCacheUtil.CASH_HOME_AD_SHOW_DAY, "400");
        assertTrue(c.isShowHomeAd());
        assertFalse(c.isShowHomeAd());

        assertTrue(c.getApkConfig());
        c.saveApkConfig(false);
        assertFalse(c.getApkConfig());
        c.saveApkConfig(true);
        assertTrue(c.getApkConfig());

        assertEquals("0", c.getInstallReferrer());
        c.setInstallReferrer("ref1");
        assertEquals("ref1", c.getInstallReferrer());

        assertFalse(c.loginConfig());
        c.saveLoginConfig(true);
        assertTrue(c.loginConfig());

        // The cached device id stays empty until AndroidUtils.getDeviceId creates one. After that,
        // the same id is stored and returned on every later call.
        assertEquals("", c.getDeviceId());
        String id = AndroidUtils.INSTANCE.getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, c.getDeviceId());
        assertEquals(id, AndroidUtils.INSTANCE.getDeviceId());
    }
}
