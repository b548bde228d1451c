/*
 * Tests the profile tab in TabActivity and the download history page reached by its link. Login
 * state comes from logIn() and JsCacheUtil, and the tab must refresh its user line and button when
 * it resumes or is shown again. The history page lists tracked products for a logged-in user and
 * asks for login otherwise.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.dialog.LoginAndRegDialog;
import com.js.uangcash.ui.activity.PageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    /**
     * Tab fragments are found by the tag "genos.tab:" followed by the menu item id, so selecting
     * the item must have added or shown that fragment.
     */
    private static View show(TabActivity tabs, int tab) {
        tabs.navigationView.setSelectedItemId(tab);
        return tabs.getSupportFragmentManager().findFragmentByTag("genos.tab:" + tab).getView();
    }

    /**
     * Each call builds a new PageActivity for the history link and returns its list.
     */
    private RecyclerView history() {
        return Robolectric.buildActivity(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://download"))).setup().get().findViewById(R.id.recycler_view);
    }

    /** Logged out: login dialog, history link; a login elsewhere shows on resume, a logout on showing the tab again. */
    @Test
    public void meTabLogsInAndOut() throws Exception {
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
        View me = show(tabs.get(), R.id.navigation_me);
        TextView user = me.findViewById(R.id.tv_user);
        TextView button = me.findViewById(R.id.btn_login);
        assertEquals(app.getString(R.string.txt_login), button.getText().toString());
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAndRegDialog);
        // The history link opens with an empty source and stays inside this app's package.
        me.findViewById(R.id.btn_download).performClick();
        Intent history = nextStarted();
        assertEquals("cherrycash://download?source=", history.getDataString());
        assertEquals(app.getPackageName(), history.getPackage());

        logIn();
        int uid = JsCacheUtil.INSTANCE.getUId();
        // Logging in outside the tab changes nothing on screen until the activity is paused and
        // resumed.
        tabs.pause().resume();
        waitUntil(() -> user.getText().toString().equals("ID " + uid));
        assertEquals(app.getString(R.string.txt_logout), button.getText().toString());
        button.performClick();
        // Logout clears the cached user and restarts TabActivity, but the existing tab view
        // updates only after home and then me are shown again.
        assertNull(JsCacheUtil.INSTANCE.getUser());
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        show(tabs.get(), R.id.navigation_home);
        show(tabs.get(), R.id.navigation_me);
        assertEquals(app.getString(R.string.txt_login), button.getText().toString());
        assertEquals("", user.getText().toString());
    }

    /** No user: 401 opens the login dialog; a user: tracks newest first, a row opens its link. */
    @Test
    public void downloadHistoryListsTracks() throws Exception {
        // With no user yet, the first history page asks for login with the dialog.
        history();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginAndRegDialog);
        logIn();
        // Product 2 is tracked before product 1, so newest first puts product 1 on row 0.
        AppManager.API.track(2).execute();
        AppManager.API.track(1).execute();
        RecyclerView list = history();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Dana Kilat", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Kredit Pintar", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(1).performClick();
        // Row 1 opens product 2; its source ends with the product id and carries the row index 1
        // just before it.
        assertEquals("cherrycash://product/2?source=1005.1.1.2", nextStarted().getDataString());
    }
}
