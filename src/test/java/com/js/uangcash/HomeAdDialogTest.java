/*
 * Shows HomeAdDialog twice on a bare AppCompatActivity with ad id 7, pressing the image button the
 * first time and the close button the second. Each round checks that both buttons are centred
 * across the window, that the press hides the dialog and writes a click log, and that only the
 * image press starts an activity.
 */
package com.js.uangcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.js.uangcash.dialog.HomeAdDialog;
import com.js.uangcash.entity.AdEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeAdDialogTest extends AppTest {

    /** Image and close button centred; image tap opens the ad's link and logs click 4, close logs click 9; both close the dialog. */
    @Test
    public void tapAndClose() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdEntity ad = new AdEntity();
        ad.id = 7;
        ad.scheme_url = "cherrycash://product/2";
        String clicks = "";
        for (int button : new int[] {R.id.btn_ad, R.id.btn_close}) {
            HomeAdDialog d = new HomeAdDialog(a, "https://example.com/ad.png", ad, R.style.dialog);
            d.show();
            shadowOf(Looper.getMainLooper()).idle();
            for (int centred : new int[] {R.id.btn_ad, R.id.btn_close}) {
                View v = d.findViewById(centred);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // Centred means the left and right margins are equal, so the root width equals
                // 2·at[0] plus the view's width. For example, a 200-wide view at x 260 is centred
                // in a 720-wide root.
                assertEquals(v.getRootView().getWidth(), 2 * at[0] + v.getWidth());
            }
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
            clicks += lastLog("click").get("button") + "." + lastLog("click").get("id") + " ";
            if (button == R.id.btn_ad) assertEquals("cherrycash://product/2?source=1000.4.0.7", nextStarted().getDataString());
        }
        assertEquals("4.7 9.7 ", clicks);
        // Close started nothing, and nextStarted already took the image's activity, so the queue
        // must now be empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
