/*
 * Checks the tracking logs. Each TrackLog call writes one log with its values plus channel, device
 * id and user id, all under one project in the local database. ExposureHelper reports each visible
 * list row once by its key. Logs are read back through logs() and lastLog(), and exposures()
 * formats them as key@position.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.exposure.ExposureHelper;
import com.js.uangcash.helper.TrackLog;
import com.js.uangcash.ui.rfast.ProductViewHolder;
import com.js.uangcash.utils.AndroidUtils;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingTest extends AppTest {

    /** Click, page, start-up, exposure: one log each, with values and context, in the log project. */
    @Test
    public void eachCallLeavesOneLog() throws Exception {
        logIn();
        Constant.INSTANCE.setDEVICE_ID(AndroidUtils.INSTANCE.getDeviceId());
        // The arguments map in order to page, button, id, position and product_id, as the first
        // expected row below lists.
        TrackLog.INSTANCE.sendClick(1009, 3, 2, 7, 5);
        TrackLog.INSTANCE.sendPager(1001, 1, "test");
        TrackLog.INSTANCE.sendStartUp();
        TrackLog.INSTANCE.sendExposure("k", 4);
        // Each row is the log type followed by key and value pairs; values are compared as
        // strings, so 1009 is matched as "1009".
        for (String[] e : new String[][]{{"click", "page", "1009", "button", "3", "id", "2", "position", "7", "product_id", "5"},
                {"page", "page", "1001", "product_id", "1", "source", "test"}, {"startup"}, {"exposure", "key", "k", "position", "4"}}) {
            assertEquals(1, logs(e[0]).size());
            JsonObject log = lastLog(e[0]);
            // i starts at 1 and steps by 2, so e[i] is a key and e[i + 1] its value; the startup
            // row has no pairs.
            for (int i = 1; i < e.length; i += 2) assertEquals(e[i + 1], log.get(e[i]).getAsString());
            assertEquals("com.ph.cherrycash.twelve", log.get("channel").getAsString());
            assertEquals(JsCacheUtil.INSTANCE.getDeviceId(), log.get("device_id").getAsString());
            assertEquals(JsCacheUtil.INSTANCE.getUId(), log.get("uid").getAsInt());
        }
        // Opens the log database directly; exactly one distinct project, the log project, shows
        // every log went there.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("sls_log.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT DISTINCT project FROM logs", null)) {
            // The cursor starts before the first row, so it must be moved before reading.
            c.moveToNext();
            assertEquals("cash-market-ph", c.getString(0));
            assertEquals(1, c.getCount());
        }
    }

    /** Visible rows once each by tag or scm key; none while hidden; only new ones when shown again. */
    @Test
    public void exposureReportsVisibleRowsOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Held in an array so the anonymous adapter reads the current count after it is raised to
        // 4.
        int[] rows = {3};
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(new RecyclerView.Adapter<ProductViewHolder>() {
            public ProductViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(a);
                row.setText("row");
                return new ProductViewHolder(row);
            }

            public void onBindViewHolder(ProductViewHolder h, int i) {
                // Row 0 is keyed by the view tag, rows 1 and 3 by scm, and row 2 has no key, so it
                // never appears in the exposure logs.
                if (i == 0) h.itemView.setTag(ExposureHelper.TAG_KEY, "tag0");
                else if (i != 2) h.setScm("scm" + i);
            }

            public int getItemCount() {
                return rows[0];
            }
        });
        list.setTag(ExposureHelper.TAG_LIST, "t");
        a.setContentView(list);
        ExposureHelper.INSTANCE.startExp(list);
        // Visible with three rows: tag0 and scm1 are logged, and row 2 is skipped.
        ExposureHelper.INSTANCE.isVisible(list, true);
        shadowOf(Looper.getMainLooper()).idle();
        // While the list is hidden, a fourth row is added but not reported.
        ExposureHelper.INSTANCE.isVisible(list, false);
        rows[0] = 4;
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[tag0@0, scm1@1]", exposures());
        // Shown again, only the new row 3 is logged; rows 0 and 1 are not repeated.
        ExposureHelper.INSTANCE.isVisible(list, true);
        assertEquals("[tag0@0, scm1@1, scm3@3]", exposures());
    }

    private String exposures() {
        return logs("exposure").stream().map(l -> l.get("key").getAsString() + "@" + l.get("position")).collect(Collectors.toList()).toString();
    }
}
