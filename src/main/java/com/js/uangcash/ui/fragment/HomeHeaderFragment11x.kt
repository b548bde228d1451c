/*
 * Shows the home screen header: an auto-playing banner carousel, three feature ad cards and a
 * "more" button, all filled from a Home object. notifyDataChange is the only entry point for data.
 * It stores the Home, refills the banners list and loads the card images with Glide. The carousel,
 * the page listener and the banner click handler all index that one list by position. Every click
 * first sends a tracking event. If the login config requires it and the user is not logged in, the
 * click calls login(); otherwise scheme() opens the target with a source string. onResume and
 * onPause start and stop autoplay.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.js.uangcash.Constant
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil.isLogin
import com.js.uangcash.cash.JsCacheUtil.loginConfig
import com.js.uangcash.entity.Home
import com.js.uangcash.entity.Home.Banners.BannerData
import com.js.uangcash.helper.BannerGlideCardViewLoaderV11x
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.SchemeHelper.getAdProductId
import com.js.uangcash.helper.SchemeHelper.scheme
import com.js.uangcash.helper.TrackLog
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class HomeHeaderFragment11x : Base2LoaderFragment<Home>(), OnBannerListener, View.OnClickListener {
    override fun layout(): Int {
        return R.layout.fragment_home_header_11x
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_header_11x, container, false)
    }

    override fun onDisplay(data: Home) {
    }

    override fun onPrepare() {
    }

    override fun onPerform(action: Int): Boolean {
        return false
    }

    /**
     * Holds the last banner page reported as exposed. Starting at -1 lets page 0 be reported on
     * first selection, and reselecting the same page sends nothing.
     */
    var bannerPosition = -1
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each setup call looks the Banner up again, and the safe calls skip setup when it is
        // absent. The button and card lookups further down have no such null check.
        view.findViewById<Banner>(R.id.banner)?.setImageLoader(BannerGlideCardViewLoaderV11x())
        view.findViewById<Banner>(R.id.banner)?.isAutoPlay(true)
        view.findViewById<Banner>(R.id.banner)?.setDelayTime(5000)
        view.findViewById<Banner>(R.id.banner)?.setIndicatorGravity(6)
        view.findViewById<Banner>(R.id.banner)?.setOnBannerListener(this)
        view.findViewById<Banner>(R.id.banner)?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if(bannerPosition != position){
                    bannerPosition = position
                    Log.e(Constant.TAG, "onPageSelected:${position}")
                    // The exposure id uses the banner at the selected position, so banners must
                    // hold that page; it is the same list instance given to setImages.
                    TrackLog.sendExposure("1000.1.0.${banners[position].id}",position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The list is still empty here; notifyDataChange fills it and calls setImages again.
        view.findViewById<Banner>(R.id.banner)?.setImages(banners)
        view.findViewById<TextView>(R.id.btn_more).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.home_card_1).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.home_card_2).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.home_card_3).setOnClickListener(this)
    }

    /**
     * The click is tracked before the login check, so it is recorded even when it ends in login()
     * instead of navigation.
     */
    override fun OnBannerClick(position: Int) {
        TrackLog.sendClick(1002,1,banners[position].id,position,getAdProductId(banners[position].scheme_url))
        if (loginConfig()) {
            if (!isLogin()) {
                login()
                return
            }
        }
        // The source string joins position and banner id; for example, position 2 with id 15 gives
        // "1002.1.2.15".
        scheme(
            context,
            banners[position].scheme_url,
            "1002.1." + position + "." + banners[position].id
        )
    }

    /**
     * Only notifyDataChange changes this list, clearing it before refilling so that positions
     * match the pages shown.
     */
    private val banners = arrayListOf<BannerData>()
    var home: Home? = null
    /**
     * Requires the view to exist, since requireView() throws otherwise; until home is set here, a
     * card click does nothing.
     */
    fun notifyDataChange(data: Home) {
        home = data
        banners.clear()
        // Needs data.banners and its data to be non-null, since the cast is to a non-null
        // ArrayList.
        banners.addAll(data.banners?.data as ArrayList<BannerData>)
        requireView().findViewById<Banner>(R.id.banner).setImages(banners)
        requireView().findViewById<Banner>(R.id.banner).start()
        // With no feature entries the whole ad area is hidden and the card images are not
        // reloaded, so they keep whatever an earlier call loaded.
        if (data.feature == null || data.feature!!.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layout_ad).visibility = View.GONE
            return
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layout_ad).visibility = View.VISIBLE
        }
        Glide.with(context!!).load(data.feature?.a_ad_1?.images)
            .into(requireView().findViewById<ImageView>(R.id.home_card_1))
        Glide.with(context!!).load(data.feature?.a_ad_2?.images)
            .into(requireView().findViewById<ImageView>(R.id.home_card_2))
        Glide.with(context!!).load(data.feature?.a_ad_3?.images)
            .into(requireView().findViewById<ImageView>(R.id.home_card_3))
    }

    /**
     * Handles each click in two passes over the id: tracking first, then navigation. The login
     * gate sits between them, so tracking happens whether or not the user is logged in.
     */
    override fun onClick(v: View?) {
        //点击曝光埋点
        when (v?.id) {
            R.id.btn_more -> {
                TrackLog.sendClick(1000,8,0,0)
            }
            R.id.home_card_1 -> {
                // No event is sent for a card whose ad is missing, and none at all before
                // notifyDataChange has set home.
                if (home?.feature?.a_ad_1 != null)
                    TrackLog.sendClick(1000,5,0,home?.feature?.a_ad_1?.id!!,0,getAdProductId(home?.feature?.a_ad_1?.scheme_url))
            }
            R.id.home_card_2 -> {
                if (home?.feature?.a_ad_2 != null)
                    TrackLog.sendClick(1000,6,0,home?.feature?.a_ad_2?.id!!,0,getAdProductId(home?.feature?.a_ad_2?.scheme_url))
            }
            R.id.home_card_3 -> {
                if (home?.feature?.a_ad_3 != null)
                    TrackLog.sendClick(1000,7,0,home?.feature?.a_ad_3?.id!!,0,getAdProductId(home?.feature?.a_ad_3?.scheme_url))
            }
        }
        //可能需要登陆并且未登陆
        if (loginConfig() && !isLogin()) {
            // The gate applies to every id, including the "more" button, and returns before any
            // navigation.
            login()
            return
        }
        when (v?.id) {
            R.id.btn_more -> {
                // The product list is opened with an empty source string.
                scheme(context, SchemeHelper.SCHEME_PRODUCTS_LIST, "")
            }
            R.id.home_card_1 -> {
                if (home?.feature?.a_ad_1 != null)
                    // The source string carries the ad id; for example, id 42 gives "1000.5.0.42".
                    scheme(
                        context, home?.feature?.a_ad_1?.scheme_url,
                        "1000.5.0." + home?.feature?.a_ad_1?.id
                    )
            }
            R.id.home_card_2 -> {
                if (home?.feature?.a_ad_2 != null)
                    scheme(
                        context, home?.feature?.a_ad_2?.scheme_url,
                        "1000.6.0." + home?.feature?.a_ad_2?.id
                    )
            }
            R.id.home_card_3 -> {
                if (home?.feature?.a_ad_3 != null)
                    scheme(
                        context, home?.feature?.a_ad_3?.scheme_url,
                        "1000.7.0." + home?.feature?.a_ad_3?.id
                    )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The view can be null here, in which case the safe calls skip autoplay; onPause stops it
        // again.
        view?.findViewById<Banner>(R.id.banner)?.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<Banner>(R.id.banner)?.stopAutoPlay()
    }
}
