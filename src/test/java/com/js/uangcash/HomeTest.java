/*
 * Opens TabActivity against the sample data and checks the HomeFragment11x list, header, banner
 * and dialogs. tabs() returns once the fifth list position is bound. open() clicks a view and
 * pairs the started URI with the latest click log's page, button and product_id. shown() counts
 * the dialogs of a class that Robolectric saw shown.
 */
package com.js.uangcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.dialog.HomeAdDialog;
import com.js.uangcash.dialog.LoginAndRegDialog;
import com.js.uangcash.ui.rfast.HomeFragment11x;
import com.js.uangcash.utils.glide.AdUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tall screen keeps positions 1 to 4 laid out at once, so findViewHolderForAdapterPosition
 * finds each of them without scrolling.
 */
@Config(qualifiers = "h2000dp")
public class HomeTest extends AppTest {
    private HomeFragment11x home;

    private View tabs() throws Exception {
        TabActivity a = Robolectric.buildActivity(TabActivity.class).setup().get();
        home = (HomeFragment11x) a.getSupportFragmentManager().getFragments().get(0);
        // Position 4 is the last product row read below, so waiting for it means the home data has
        // arrived and been bound.
        waitUntil(() -> row(4) != null);
        return home.getHeaderFragment().requireView();
    }

    private View row(int i) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = home.getListView().findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /**
     * The click log must be written during performClick itself, because lastLog is read before
     * nextStarted waits for the activity.
     */
    private String open(View v) throws Exception {
        v.performClick();
        JsonObject c = lastLog("click");
        return nextStarted().getDataString() + " " + c.get("page") + "." + c.get("button") + "." + c.get("product_id");
    }

    private long shown(Class<?> c) {
        return ShadowDialog.getShownDialogs().stream().filter(c::isInstance).count();
    }

    /** A card without data opens nothing; rows, currency, banner with exposure and click, ad cards, "more" and a row click without the login flag. */
    @Test
    public void homeShowsTheData() throws Exception {
        // With the server stopped the home has no data, so tapping the first card must start
        // nothing.
        server.stop();
        Robolectric.buildActivity(TabActivity.class).setup().get().findViewById(R.id.home_card_1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        serve(d -> { });
        View header = tabs();
        assertEquals("Rp", Constant.INSTANCE.getCURRENCY_UNIT());
        String rows = "";
        for (int i = 1; i <= 4; i++)
            for (int id : new int[] {R.id.tv_name, R.id.tv_cost_rate, R.id.tv_pro_display_option, R.id.tv_max_amount})
                rows += ((TextView) row(i).findViewById(id)).getText() + "|";
        // Each of positions 1 to 4 gives four fields. Amounts carry the currency from the data and
        // group their digits with dots, as in Rp 3.000.000.
        assertEquals("Dana Kilat|0.30%/hari|Bunga harian|Rp 3.000.000|Kredit Pintar|14-30 hari|Tenor|Rp 1.000.000|"
                + "Uang Cepat|0.15%/hari|Bunga harian|Rp 5.000.000|Pinjam Mudah|7 hari|Tenor|Rp 600.000|", rows);
        assertEquals(View.VISIBLE, header.findViewById(R.id.layout_ad).getVisibility());
        ViewGroup pager = (ViewGroup) ((ViewGroup) header.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getChildCount());
        assertTrue(logs("exposure").toString().contains("\"1000.1.0.1\""));
        assertEquals("cherrycash://product/1?source=1002.1.0.1 1002.1.1", open(pager.getChildAt(0)));
        assertEquals("cherrycash://tag/1?source=1000.5.0.3 1000.5.0", open(header.findViewById(R.id.home_card_1)));
        assertEquals("cherrycash://product_list?source= 1000.8.0", open(header.findViewById(R.id.btn_more)));
        // The login flag is unset here, so a row click opens the product straight away, without a
        // login dialog.
        assertEquals("cherrycash://product/2?source=1000.3.1.2 1000.3.2", open(row(2)));
        assertEquals(1, shown(HomeAdDialog.class));
    }

    /** Update dialog and pop-up ad once over reloads, splash ad saved, no cards, login rule of a row click. */
    @Test
    public void homeRules() throws Exception {
        File png = File.createTempFile("splash", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets need_update on, removes a_ad_1 to a_ad_3, and points the splash image at the local
        // 8×8 PNG written above.
        serve(d -> {
            d.getAsJsonObject("version").addProperty("need_update", true);
            JsonObject f = d.getAsJsonObject("feature");
            f.remove("a_ad_1"); f.remove("a_ad_2"); f.remove("a_ad_3");
            f.getAsJsonObject("splash_screen").addProperty("images", png.getPath());
        });
        // Mounted external storage, the login flag and the splash folder are all set up before
        // tabs() loads the home.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsCacheUtil.INSTANCE.saveLoginConfig(true);
        new File(AdUtils.SPLASH_AD_PATH).getParentFile().mkdirs();
        assertEquals(View.GONE, tabs().findViewById(R.id.layout_ad).getVisibility());
        // The splash image is saved only after tabs() returns, so the test waits for a non-empty
        // file before reading the cached splash ad.
        waitUntil(() -> new File(AdUtils.SPLASH_AD_PATH).length() > 0);
        assertEquals(png.getPath(), JsCacheUtil.INSTANCE.getSplashAd().images);
        // With the login flag on, the row click starts nothing and raises LoginAndRegDialog
        // instead, whose login button is pressed next.
        row(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((LoginAndRegDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.login_btn).performClick();
        // Waits for three things: a page log with a positive uid, showing the login took effect;
        // the reloaded fifth position; and a settled layout, so that row(1) below is the fresh
        // row.
        waitUntil(() -> logs("page").stream().anyMatch(l -> l.get("uid").getAsInt() > 0) && row(4) != null && !home.getListView().isLayoutRequested());
        // The update alert and the pop-up ad were each shown once, despite the reload after login.
        assertEquals(1, shown(AlertDialog.class));
        assertEquals(1, shown(HomeAdDialog.class));
        assertEquals("cherrycash://product/1?source=1000.3.0.1 1000.3.1", open(row(1)));
    }
}
