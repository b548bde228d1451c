/*
 * Hosts the three bottom-navigation tabs (home, products, profile) and turns incoming deep-link
 * intents into tab switches. onCreate registers each fragment under its menu item id and removes
 * the top window inset so content draws under the transparent status bar. onNewIntent passes the
 * intent to dispatch, which picks a tab from the URI host. onNavigationItemSelected records a
 * click event for the chosen tab before the base class handles the selection.
 */
package com.js.uangcash

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.ui.fragment.ProductsFragment
import com.js.uangcash.ui.fragment.ProfileFragment
import com.js.uangcash.ui.rfast.HomeFragment11x
import com.orhanobut.logger.Logger
import genos.ui.activity.TabBarActivity

class TabActivity : TabBarActivity() {
    lateinit var navigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        //底部导航
        fragments.append(R.id.navigation_home, HomeFragment11x())
        fragments.append(R.id.navigation_discover, ProductsFragment())
        fragments.append(R.id.navigation_me, ProfileFragment())

        this.navigationView = findViewById(R.id.navigation)
        val window = window
        val decorView = window.decorView
        // Let content draw under the transparent status bar
        decorView.setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener { v, insets ->
            val defaultInsets = v.onApplyWindowInsets(insets)
            defaultInsets.replaceSystemWindowInsets(
                defaultInsets.systemWindowInsetLeft,
                0,
                defaultInsets.systemWindowInsetRight,
                defaultInsets.systemWindowInsetBottom
            )
        })
        ViewCompat.requestApplyInsets(decorView)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent);
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The intent is asserted non-null here, so a null intent throws.
        dispatch(intent!!)
    }

    /**
     * Maps the URI host to a menu position: "home" to 0, "product_list" to 1 and "me" to 2. Any
     * other host, or an intent with no data, leaves the selection unchanged.
     */
    fun dispatch(intent: Intent) {
        val data = intent.data
        val host = data?.host
        val path = data?.path
        Logger.d(
            "data:" + data + " host:" + host +
                    " path:" + path
        )
        // Each branch compares against the current selection and only writes selectedItemId when
        // the target tab differs from it.
        val selectedId = navigationView.selectedItemId
        when (host) {
            "home" -> {
                if (navigationView.menu.getItem(0).itemId != selectedId) {
                    navigationView.apply {
                        selectedItemId = menu.getItem(0).itemId
                    }
                }
            }
            "me" -> {
                if (navigationView.menu.getItem(2).itemId != selectedId) {
                    navigationView.apply {
                        selectedItemId = menu.getItem(2).itemId
                    }
                }
            }
            "product_list" -> {
                if (navigationView.menu.getItem(1).itemId != selectedId) {
                    navigationView.apply {
                        selectedItemId = menu.getItem(1).itemId
                    }
                }
            }
        }
    }

    /**
     * Sends click event 1009 with the tab position 1, 2 or 3, matched by menu order, then returns
     * whatever the base class returns.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            navigationView.menu.getItem(0).itemId -> {
                TrackLog.sendClick(1009,1,0,0)
            }
            navigationView.menu.getItem(1).itemId -> {
                TrackLog.sendClick(1009,2,0,0)
            }
            navigationView.menu.getItem(2).itemId -> {
                TrackLog.sendClick(1009,3,0,0)
            }
        }
        return super.onNavigationItemSelected(item)
    }
}
