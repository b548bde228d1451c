// Stand-in for the genos tab host activity (not served by any registry): a FrameLayout of tab
// fragments above a BottomNavigationView; selecting an item shows the fragment appended to
// `fragments` under that item's id and hides the others.
package genos.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class TabBarActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final String TAG_PREFIX = "genos.tab:";

    /** The tab fragments, keyed by menu item id; subclasses fill it after super.onCreate. */
    protected final SparseArray<Fragment> fragments = new SparseArray<>();

    private BottomNavigationView navigation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.js.uangcash.R.layout.activity_tab_bar);
        navigation = findViewById(com.js.uangcash.R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a re-creation the fragment manager holds the restored tabs: use those instances.
        FragmentManager fm = getSupportFragmentManager();
        boolean shown = false;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = fm.findFragmentByTag(TAG_PREFIX + fragments.keyAt(i));
            if (restored != null) {
                fragments.setValueAt(i, restored);
                shown |= !restored.isHidden();
            }
        }
        if (!shown) {
            showTab(navigation.getSelectedItemId());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showTab(item.getItemId());
        return true;
    }

    private void showTab(int itemId) {
        Fragment target = fragments.get(itemId);
        if (target == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment other = fragments.valueAt(i);
            if (other != target && other.isAdded() && !other.isHidden()) {
                tx.hide(other);
            }
        }
        if (!target.isAdded()) {
            tx.add(com.js.uangcash.R.id.tab_container, target, TAG_PREFIX + itemId);
        }
        tx.show(target);
        // Run at once, so a second selection sees this one's add; tab changes may come from
        // onNewIntent, possibly after the state was saved.
        tx.commitNowAllowingStateLoss();
    }
}
