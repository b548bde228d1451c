/*
 * Tests the bottom navigation of TabActivity and the link routing in SchemeHelper. Tabs live in
 * one container and are switched by hiding and showing fragments, so tab() reports the class of
 * the first visible fragment there. Links either reach TabActivity through onNewIntent or start
 * PageActivity with a ProDetailFragment or an OrderFragment in its content.
 */
package com.js.uangcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.js.uangcash.helper.SchemeHelper;
import com.js.uangcash.ui.activity.PageActivity;
import com.js.uangcash.ui.fragment.OrderFragment;
import com.js.uangcash.ui.fragment.ProDetailFragment;
import com.js.uangcash.ui.fragment.ProductsFragment;
import com.js.uangcash.ui.fragment.ProfileFragment;
import com.js.uangcash.ui.rfast.HomeFragment11x;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabActivityTest extends AppTest {

    /**
     * Returns the fragment currently attached to the given container id.
     */
    private static Fragment shown(FragmentActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    private static Class<?> tab(TabActivity a) {
        // Returns the first non-hidden fragment in the tab container, or null when all are hidden.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.tab_container && !f.isHidden()) return f.getClass();
        return null;
    }

    /** Home first; each bottom item shows its fragment and logs click 1009/n; links reach the tabs via onNewIntent. */
    @Test
    public void tabsAndLinks() throws Exception {
        ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity a = c.get();
        assertEquals(HomeFragment11x.class, tab(a));
        int[] items = {R.id.navigation_discover, R.id.navigation_me, R.id.navigation_home};
        Class<?>[] tabs = {ProductsFragment.class, ProfileFragment.class, HomeFragment11x.class};
        // Button numbers in the click log: discover 2, me 3, home 1, all under page 1009.
        int[] buttons = {2, 3, 1};
        // Home is selected last, so the loop ends on the tab the activity started with.
        for (int i = 0; i < 3; i++) {
            a.findViewById(items[i]).performClick();
            assertEquals(tabs[i], tab(a));
            assertEquals(1009, lastLog("click").get("page").getAsInt());
            assertEquals(buttons[i], lastLog("click").get("button").getAsInt());
        }
        String[] links = {"me", "product_list", "home"};
        Class<?>[] linked = {ProfileFragment.class, ProductsFragment.class, HomeFragment11x.class};
        for (int i = 0; i < 3; i++) {
            // newIntent delivers each link to the running activity, which must switch tabs without
            // a new activity.
            c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://" + links[i])));
            assertEquals(linked[i], tab(a));
        }
    }

    /** SchemeHelper: product and tag links open PageActivity with the source; others leave the app; none does nothing. */
    @Test
    public void deepLinks() throws Exception {
        SchemeHelper.INSTANCE.scheme(app, "cherrycash://product/1", "1005.1.0.1");
        Intent i = nextStarted();
        assertEquals(app.getPackageName(), i.getPackage());
        // With product as the link's host, the path is "/1", the product id.
        assertEquals("/1", i.getData().getPath());
        assertEquals("1005.1.0.1", i.getData().getQueryParameter("source"));
        // Resolving through the package manager checks that the manifest routes the link to
        // PageActivity.
        assertEquals(PageActivity.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        PageActivity p = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        assertTrue(shown(p, android.R.id.content) instanceof ProDetailFragment);
        waitUntil(() -> "Dana Kilat".equals(((TextView) p.findViewById(R.id.proName)).getText().toString()));

        SchemeHelper.INSTANCE.scheme(app, "cherrycash://tag/1", "s");
        i = nextStarted();
        assertEquals(PageActivity.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        assertTrue(shown(Robolectric.buildActivity(PageActivity.class, i).setup().get(), android.R.id.content) instanceof OrderFragment);

        // A link outside the app's scheme is started as a plain ACTION_VIEW with no package and
        // the data unchanged.
        SchemeHelper.INSTANCE.scheme(app, "https://example.com/promo.html", "s");
        i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertNull(i.getPackage());
        assertEquals("https://example.com/promo.html", i.getDataString());

        // Null and empty links both start nothing, which is checked once after both calls.
        SchemeHelper.INSTANCE.scheme(app, null, "s");
        SchemeHelper.INSTANCE.scheme(app, "", "s");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
