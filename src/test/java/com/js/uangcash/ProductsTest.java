/*
 * Covers the product list in two places: the discover tab of TabActivity, with its tag tabs,
 * pull-to-refresh and row clicks, and a tag deep link opened in PageActivity. Both read the shown
 * product names through names(), which only sees rows the RecyclerView has laid out as children.
 */
package com.js.uangcash;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.js.uangcash.ui.activity.PageActivity;
import com.js.uangcash.ui.fragment.ProductsFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The 2000dp screen height lets every row be laid out at once, so names() sees all of them.
 */
@Config(qualifiers = "h2000dp")
public class ProductsTest extends AppTest {

    /**
     * Joins each attached row's name followed by a comma, e.g. two rows give "A,B,"; an empty list
     * gives an empty string.
     */
    static String names(RecyclerView list) {
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) s += ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText() + ",";
        return s;
    }

    /** All products with "Semua" then one tab per tag; a tag tab, pull-to-refresh and a row click. */
    @Test
    public void productsTab() throws Exception {
        TabActivity a = Robolectric.buildActivity(TabActivity.class).setup().get();
        a.getNavigationView().setSelectedItemId(R.id.navigation_discover);
        ProductsFragment f = (ProductsFragment) a.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof ProductsFragment).findFirst().get();
        RecyclerView list = f.getListView();
        TabLayout tabs = f.requireView().findViewById(R.id.tabLayout);
        SwipeRefreshLayout swipe = f.requireView().findViewById(R.id.swipe_refresh);
        // Three tabs are "Semua" plus the two tags; the refresh flag must also have dropped, so
        // the list holds loaded data.
        waitUntil(() -> tabs.getTabCount() == 3 && !swipe.isRefreshing());
        assertEquals("Dana Kilat,Kredit Pintar,Uang Cepat,Pinjam Mudah,", names(list));
        assertEquals("Semua Cepat Cair Bunga Rendah", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        tabs.getTabAt(1).select();
        // get returns JSON elements, so numbers print bare here, while the tag read at the end
        // prints with quotes.
        assertEquals("[1008, 1]", "[" + lastLog("click").get("page") + ", " + lastLog("click").get("button") + "]");
        waitUntil(() -> names(list).equals("Dana Kilat,Uang Cepat,"));
        // setRefreshing alone does not call the refresh listener, so the private listener field is
        // read by reflection and invoked as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The adapter is emptied at once on refresh, and the reload brings back the same tag's two
        // products, so the selected tab survives a refresh.
        assertEquals(0, list.getAdapter().getItemCount());
        waitUntil(() -> !swipe.isRefreshing() && !list.isLayoutRequested());
        assertEquals("Dana Kilat,Uang Cepat,", names(list));
        list.getChildAt(1).performClick();
        // Row 1 is the second name, product 3. The source starts with the click log's page 1008,
        // ends with the product id, and its third part matches the clicked position 1.
        assertEquals("cherrycash://product/3?source=1008.2.1.3", nextStarted().getDataString());
        assertEquals("\"1\" 3 1", lastLog("click").get("tag") + " " + lastLog("click").get("id") + " " + lastLog("click").get("position"));
    }

    /** A tag link shows the tag's name as title and its products. */
    @Test
    public void tagProducts() throws Exception {
        PageActivity a = Robolectric.buildActivity(PageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cherrycash://tag/2?source=x"))).setup().get();
        // recycler_view is null until the fragment's view exists, hence the null check inside the
        // condition.
        waitUntil(() -> a.findViewById(R.id.recycler_view) != null && names(a.findViewById(R.id.recycler_view)).equals("Kredit Pintar,Uang Cepat,"));
        assertEquals("Bunga Rendah", ((Toolbar) a.findViewById(R.id.top_toolbar)).getTitle());
    }
}
