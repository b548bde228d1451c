/*
 * Hosts each of two older home fragments in a plain AppCompatActivity and runs the same check on
 * them. That check covers four product rows with tenor and rate, two tag tiles, a tag click and a
 * banner click. check takes the index of the first product row: 0 for ui/fragment/HomeFragment and
 * 1 for the rfast one.
 */
package com.js.uangcash;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.js.uangcash.ui.fragment.HomeFragment;
import com.js.uangcash.ui.fragment.TagFragment;
import com.js.uangcash.ui.rfast.ListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class OldHomesTest extends AppTest {

    /**
     * Kept so that fragmentHome can recreate the same activity later.
     */
    private ActivityController<AppCompatActivity> activity;

    private <F extends Fragment> F host(F f) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment at once, so its views exist when check starts waiting.
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private String text(RecyclerView list, int i, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        // A position that isn't bound reads as empty text, so waitUntil keeps polling instead of
        // throwing.
        return h == null ? "" : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private String open(android.view.View v) throws Exception {
        v.performClick();
        return nextStarted().getDataString() + " " + lastLog("click").get("page") + "." + lastLog("click").get("button");
    }

    private void check(ListFragment<?, ?, ?> home, TagFragment tags, int first) throws Exception {
        RecyclerView list = home.getListView();
        // Ready when the fourth product row has a name and the tag list has both tiles as
        // children.
        waitUntil(() -> !text(list, first + 3, R.id.tv_name).isEmpty() && tags.getListView().getChildCount() == 2);
        String rows = "";
        for (int i = first; i < first + 4; i++)
            rows += text(list, i, R.id.tv_name) + "|" + text(list, i, R.id.tv_loan_time) + "|" + text(list, i, R.id.tv_cost_rate) + "|";
        assertEquals("Dana Kilat|Tenor: 7-14 hari|Bunga: 0.30%/hari|Kredit Pintar|Tenor: 14-30 hari|Bunga: 0.10%/hari|"
                + "Uang Cepat|Tenor: 30-90 hari|Bunga: 0.15%/hari|Pinjam Mudah|Tenor: 7 hari|Bunga: 0.40%/hari|", rows);
        assertEquals("Cepat Cair,Bunga Rendah,", ProductsTest.names(tags.getListView()));
        // The tag and banner links here carry an empty source value, unlike the links from
        // HomeFragment11x.
        assertEquals("cherrycash://tag/1?source= 1002.2", open(tags.getListView().getChildAt(0)));
        ViewGroup pager = (ViewGroup) ((ViewGroup) tags.requireView().findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getChildCount());
        assertEquals("cherrycash://product/1?source= 1002.1", open(pager.getChildAt(0)));
    }

    /** ui/fragment/HomeFragment with its TagFragment in top_part_content, still one after a rotation. */
    @Test
    public void fragmentHome() throws Exception {
        HomeFragment home = host(new HomeFragment());
        check(home, home.getTagFragment(), 0);
        // After recreate, the fragment manager restores the home, and top_part_content must hold
        // exactly one child rather than a second copy of the tag view.
        activity.recreate();
        home = (HomeFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, ((ViewGroup) home.requireView().findViewById(R.id.top_part_content)).getChildCount());
        check(home, home.getTagFragment(), 0);
    }

    /** ui/rfast/HomeFragment with its TagFragment in the header. */
    @Test
    public void rfastHome() throws Exception {
        com.js.uangcash.ui.rfast.HomeFragment home = host(new com.js.uangcash.ui.rfast.HomeFragment());
        check(home, home.getTagFragment(), 1);
    }
}
