/*
 * Tests three ways into login: SoftLoginActivity's button, its register span, and the
 * LoginAndRegDialog raised by a 401. user() sets the fb.code property and fetches that code's user
 * through facebookLogin, which gives the uid and token each login path must end with. fb.code is
 * cleared after each test so it can't carry into the next one.
 */
package com.js.uangcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.dialog.LoginAndRegDialog;
import com.js.uangcash.entity.UserData;
import com.js.uangcash.ui.activity.PageActivity;
import com.js.uangcash.ui.activity.SoftLoginActivity;
import com.js.uangcash.ui.fragment.DownloadListFragment;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {
    private static final String TABS = TabActivity.class.getName();

    @After
    public void clearCode() {
        System.clearProperty("fb.code");
    }

    private UserData user(String code) throws Exception {
        System.setProperty("fb.code", code);
        return AppManager.API.facebookLogin(code).execute().body();
    }

    private String opened() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    /** Taps the middle of the view's touchable span, as a finger does. */
    private static void clickSpan(View v) {
        TextView view = (TextView) v;
        Spanned t = (Spanned) view.getText();
        // Taps only the first QMUITouchableSpan. x is halfway between the left and right edges of
        // the span's first character, and y is the middle of that character's line, both shifted
        // by the view's total padding.
        int start = t.getSpanStart(t.getSpans(0, t.length(), QMUITouchableSpan.class)[0]);
        Layout l = view.getLayout();
        int line = l.getLineForOffset(start + 1);
        tap(v, view.getTotalPaddingLeft() + (l.getPrimaryHorizontal(start) + l.getPrimaryHorizontal(start + 1)) / 2,
                view.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f);
    }

    /** Login button → Facebook code → facebookLogin → user and token cached → tabs. */
    @Test
    public void loginButtonLogsIn() throws Exception {
        UserData u = user("fb-a");
        SoftLoginActivity a = Robolectric.buildActivity(SoftLoginActivity.class).setup().get();
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(TABS, opened());
        assertEquals(u.uid, JsCacheUtil.INSTANCE.getUId());
        assertEquals(u.token, JsCacheUtil.INSTANCE.getToken());
    }

    /** The register span logs in too; close opens the tabs; a failed exchange shows the failure dialog. */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the default one ends above the register link
    public void spanCloseAndFailure() throws Exception {
        // After two codes the property holds fb-b, so the span login must end with fb-b's token.
        user("fb-a");
        UserData u = user("fb-b");
        SoftLoginActivity a = Robolectric.buildActivity(SoftLoginActivity.class).setup().get();
        clickSpan(a.findViewById(R.id.btn_reg));
        assertEquals(TABS, opened());
        assertEquals(u.token, JsCacheUtil.INSTANCE.getToken());
        a.findViewById(R.id.btn_close_login).performClick();
        assertEquals(TABS, opened());
        // Stopping the server makes the code exchange fail. That must show the alert with
        // txt_login_failed and start no activity.
        server.stop();
        a.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.txt_login_failed), message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A 401 in the download history opens the login dialog; its login or register span logs in, closes it and reloads the list. */
    @Test
    public void loginDialogReloadsList() throws Exception {
        // track(2) is recorded for the fb-d user, which gives the history exactly one row, Kredit
        // Pintar, to reload.
        JsCacheUtil.INSTANCE.login(user("fb-d"));
        AppManager.API.track(2).execute();
        for (int i = 0; i < 2; i++) {
            // Each round removes the cached user and calls settings() again, so that opening the
            // history leads to the 401 and the login dialog.
            CacheDoubleUtils.getInstance().remove(JsCacheUtil.CASH_USER);
            AppManager.getInstance().settings();
            PageActivity p = Robolectric.buildActivity(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://download"))).setup().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginAndRegDialog);
            Dialog d = ShadowDialog.getLatestDialog();
            // Round 0 logs in by the button and round 1 by the register span.
            if (i == 0) d.findViewById(R.id.login_btn).performClick();
            else clickSpan(d.findViewById(R.id.btn_reg));
            assertFalse(d.isShowing());
            RecyclerView list = ((DownloadListFragment) p.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
            // Waits for exactly one item and its bound holder, since the reloaded list arrives
            // only after the login.
            waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
            assertEquals("Kredit Pintar", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
            // Both paths end logged in as fb-d, whose code is still set in fb.code.
            assertEquals(user("fb-d").uid, JsCacheUtil.INSTANCE.getUId());
        }
    }
}
