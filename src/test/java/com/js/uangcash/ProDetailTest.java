/*
 * Drives the product detail page in PageActivity under Robolectric by opening it through product
 * deep links. The tests check the rendered fields, the fee breakdown for a picked amount and term,
 * the page log, the error state, rotation, and the intents the buttons start. Most tests go
 * through open(), which waits until the product name shows, so later asserts read a loaded page.
 * The helpers read TextViews by id, pick entries from the latest popup list, and compare the three
 * fee fields joined by spaces.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.js.uangcash.ui.activity.PageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProDetailTest extends AppTest {

    /**
     * Opens product 1 and waits for its name; tests that need another id, or no wait, call
     * open(int) directly.
     */
    private PageActivity open() throws InterruptedException {
        PageActivity p = open(1);
        waitUntil(() -> text(p, R.id.proName).equals("Dana Kilat"));
        return p;
    }

    /**
     * The link carries source=test, which the page log later reports; setup() takes the activity
     * through create, start and resume before it is returned.
     */
    private static PageActivity open(int id) {
        return Robolectric.buildActivity(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://product/" + id + "?source=test"))).setup().get();
    }

    /**
     * Taps at the view's centre, e.g. (100, 40) for a 200 by 80 view, by passing coordinates to
     * tap instead of calling performClick.
     */
    private static void tapCentre(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field inside the row-th child of a container, so row 1 is the second child.
     */
    private static String text(ViewGroup rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Opens the picker by clicking the field and takes the latest popup window's list. It checks
     * that the current choice is marked at position at, then picks index, so a wrong at means the
     * popup lost the previous pick.
     */
    private void pick(Activity p, int id, int at, int index) {
        p.findViewById(id).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(at, list.getCheckedItemPosition());
        list.performItemClick(null, index, index);
    }

    /**
     * Every $ in the expected string becomes the currency unit. The actual value joins the
     * requested amount, the amount received and the handling fee with spaces, and received plus
     * fee equals the request, e.g. 929,000 + 71,000 = 1,000,000.
     */
    private static void fees(Activity p, String fees) {
        assertEquals(fees.replace("$", Constant.INSTANCE.getCURRENCY_UNIT()),
                text(p, R.id.loanRequestAmount) + " " + text(p, R.id.loanCardAmount) + " " + text(p, R.id.loanHandleFeeAmount));
    }

    /** Values, rows, comments, fees for the first and for picked amount and term; page log. */
    @Test
    public void showsProductAndRecomputesFees() throws Exception {
        PageActivity p = open();
        String cu = Constant.INSTANCE.getCURRENCY_UNIT();
        assertEquals("4.6", text(p, R.id.proScore));
        assertEquals("Persetujuan 4.2 · Kecepatan 4.8 · Biaya 3.9", text(p, R.id.proScores));
        assertEquals(cu + "1,000,000 - 3,000,000", text(p, R.id.loanAmountRange));
        assertEquals("7 - 14 hari", text(p, R.id.loanTimeRange));
        assertEquals("Memiliki KTP dan rekening bank", text(p.findViewById(R.id.ll_loan_cdt), 1, R.id.tv_condition_con));
        assertEquals("Isi data diri dan ajukan pinjaman", text(p.findViewById(R.id.ll_loan_step), 1, R.id.stepTitle));
        ViewGroup audit = p.findViewById(R.id.ll_loan_audit);
        assertEquals("Pencairan", text(audit, 1, R.id.stepTitle));
        assertEquals("Dana dikirim ke rekening Anda", text(audit, 1, R.id.stepContent));
        // The comment container's first child holds the rows; row 1 is one comment, formatted as
        // name, two spaces, score, newline, text.
        ViewGroup comments = (ViewGroup) ((ViewGroup) p.findViewById(R.id.contentComment)).getChildAt(0);
        assertEquals("Sari  4\nBunga cukup ringan.", ((TextView) comments.getChildAt(1)).getText().toString());
        fees(p, "$1,000,000 $929,000 $71,000");

        // Amount goes from index 0 to 2 and term from 0 to 1. The fee for 3,000,000 on the second
        // term is 276,000, three times the 92,000 that 1,000,000 costs on that term, against
        // 71,000 on the first term.
        pick(p, R.id.loanAmount, 0, 2);
        pick(p, R.id.loanTime, 0, 1);
        fees(p, "$3,000,000 $2,724,000 $276,000");
        // Going back to amount 0 keeps the term picked above, so the fee is the second-term 92,000
        // and not the initial 71,000.
        pick(p, R.id.loanAmount, 2, 0);
        fees(p, "$1,000,000 $908,000 $92,000");

        // The page log uses page number 1001 for the detail page and copies the product id and the
        // link's source.
        JsonObject log = lastLog("page");
        assertEquals(1001, log.get("page").getAsInt());
        assertEquals(1, log.get("product_id").getAsInt());
        assertEquals("test", log.get("source").getAsString());
    }

    /** A link without source shows the product and logs no source; a rotation keeps one comment list. */
    @Test
    public void linkWithoutSourceAndRotation() throws Exception {
        ActivityController<PageActivity> c = Robolectric.buildActivity(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://product/1"))).setup();
        waitUntil(() -> text(c.get(), R.id.proName).equals("Dana Kilat"));
        // Checked before the rotation, while the latest page log is still the one from this link.
        assertFalse(lastLog("page").has("source"));
        // recreate() rebuilds the activity as a configuration change would; the assert below
        // requires the reloaded page to hold exactly one comment list, not one per load.
        c.recreate();
        waitUntil(() -> text(c.get(), R.id.proName).equals("Dana Kilat"));
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.contentComment)).getChildCount());
    }

    /** An unknown product shows the error state over the page, and a tap on submit reaches nothing. */
    @Test
    public void unknownProductShowsError() throws Exception {
        PageActivity p = open(999);
        View content = p.findViewById(R.id.pager_layout_content);
        // The state view is the content's sibling at index 1 in the same parent.
        TextView state = (TextView) ((ViewGroup) content.getParent()).getChildAt(1);
        waitUntil(() -> state.getText().toString().equals("Error"));
        assertTrue(state.isShown());
        assertFalse(content.isShown());
        // With the error state over the page, a centre tap on submit must start no activity.
        tapCentre(p.findViewById(R.id.btnSubmit));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Submit opens the download, logged out too, and tracks for a user; next and detail open theirs. */
    @Test
    public void actionsOpenTheirLinks() throws Exception {
        // This first tap happens logged out and still opens the download link.
        tapCentre(open().findViewById(R.id.btnSubmit));
        assertEquals("https://example.com/download/product-1.apk", nextStarted().getDataString());
        logIn();
        PageActivity p = open();
        tapCentre(p.findViewById(R.id.btnSubmit));
        Intent download = nextStarted();
        assertEquals("https://example.com/download/product-1.apk", download.getDataString());
        // A null package leaves the download to whichever app handles the link, outside this one.
        assertNull(download.getPackage());
        // Only the logged-in submit is checked for tracking: the first track returned by the API
        // names product 1.
        assertEquals(1, AppManager.API.getTracks().execute().body().data.get(0).product_id);

        p.findViewById(R.id.btn_next).performClick();
        // The next product's link carries a source that begins with the detail page number 1001
        // and ends with the product id 2.
        assertEquals("cherrycash://product/2?source=1001.2.0.1", nextStarted().getDataString());

        p.findViewById(R.id.btnDetail).performClick();
        Intent detail = nextStarted();
        assertEquals("https://example.com/products/1.html", detail.getStringExtra(PageActivity.EXTRA_URL));
        // The detail intent is fed back into PageActivity to check that the opened page takes the
        // product name as its title.
        assertEquals("Dana Kilat", Robolectric.buildActivity(PageActivity.class, detail).setup().get().getTitle().toString());
    }
}
