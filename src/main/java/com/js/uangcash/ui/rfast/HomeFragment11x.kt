/*
 * Shows a paged list of loan products on the home screen, with a header fragment above it and
 * exposure tracking on the list. onPrepare sets the row layout and the home request for the
 * current page. transformListFromData then takes each response: it stores the data, passes it to
 * the header fragment, and may open the update dialog and the pop-up ad and start the splash ad
 * download. onDisplayItem fills each row, and onOpenItem sends a click event before opening the
 * product's scheme. Resume, pause and hidden changes switch exposure tracking on the list on and
 * off.
 */
package com.js.uangcash.ui.rfast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.js.uangcash.AppManager
import com.js.uangcash.Constant
import com.js.uangcash.R
import com.js.uangcash.cash.JsCacheUtil
import com.js.uangcash.dialog.UpdateDialog
import com.js.uangcash.entity.Home
import com.js.uangcash.entity.ProductData
import com.js.uangcash.exposure.ExposureHelper
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.ui.fragment.HomeHeaderFragment11x
import com.js.uangcash.utils.DialogHelper
import com.js.uangcash.utils.glide.AdUtils

/**
 * @Description: 首页数据
 */
class HomeFragment11x : DataListFragment<Home, ProductData, ProductViewHolder>() {

    var headerFragment: HomeHeaderFragment11x? = null

    var mHome: Home? = null

    var isShowArgument = true

    var isShowUpdateDialog = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_rf_11x, container, false)
    }

    var mHeaderView:View?=null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPageLayout?.showError()


        // The header view is inflated without a parent and added to the adapter as a list header.
        mHeaderView  = LayoutInflater.from(context).inflate(R.layout.layout_home_header_11x, null)

        adapter.addHeaderView(mHeaderView)


        // Found by tag in the fragment manager; it gets every home response through
        // notifyDataChange.
        headerFragment = fragmentManager?.findFragmentByTag("tag_home_header") as HomeHeaderFragment11x

        listView.isNestedScrollingEnabled = true

        // The "home" tag names this list for ExposureHelper before tracking starts on it.
        listView.setTag(ExposureHelper.TAG_LIST,"home")
        ExposureHelper.startExp(listView)

    }

    override fun onPrepare() {
        tileId = R.layout.layout_item_uang_crash_117x
        call = AppManager.API.home("", pagerSize, page)
    }

    override fun onDisplayItem(item: ProductData, holder: ProductViewHolder) {
        //基本信息
        holder.tv_name?.let {
            it.text = item.name
        }
        //评分
        holder.tv_score?.let {
            it.text = item.gp_score + " "
        }
        //jieshao
        holder.tv_introduction?.let {
            it.text = item.feature
        }

        // Value 0 shows the loan rate with its label, 1 shows the loan term with its label, and
        // any other value sets neither view.
        when (item.display_option) {
            0 -> {
                holder.tv_cost_rate?.let {
                    it.text = item.loan_rate_display
                }
                holder.tv_pro_display_option?.let {
                    it.text = getString(R.string.txt_home_pro_rate_des)
                }
            }
            1 -> {
                holder.tv_cost_rate?.let {
                    it.text = item.loan_time_display
                }
                holder.tv_pro_display_option?.let {
                    it.text = getString(R.string.proLoanTermDes)
                }
            }
        }

        holder.tv_max_amount?.let {
            it.text = item.show_loan_amount_display
        }

        Glide.with(context!!)
            .load(item.images)
            .into(holder.iv_logo)

        Glide.with(context!!)
            .load(item.promotion_icon)
            .into(holder.iv_promotion)

        holder.tv_ad_copy?.let {
            it.text = item.ad_copy
        }

        // The product id is stored on the holder as a string.
        holder.scm = item.id.toString()

    }



    override fun onOpenItem(item: ProductData) {
        // The click event is sent before the login check, so it is logged even when the user is
        // sent to log in instead.
        TrackLog.sendClick(1000, 3, item.id, 0, SchemeHelper.getAdProductId(item.scheme_url))
        // When loginConfig is on, only logged-in users open the product; when it is off, the
        // product opens directly.
        if (JsCacheUtil.loginConfig()) {
            if (JsCacheUtil.isLogin()) {
                SchemeHelper.scheme(
                    context,
                    item.scheme_url,
                    "1000.3." + data.indexOf(item) + "." + item.id
                )
            } else {
                login()
            }
        } else {
            SchemeHelper.scheme(
                context,
                item.scheme_url,
                "1000.3." + data.indexOf(item) + "." + item.id
            )
        }
    }

    override fun isMultPage(): Boolean {
        return true
    }

    override fun transformListFromData(data: Home): List<ProductData> {
        mHome = data
        this.data.addAll(data.products.data)
        Constant.CURRENCY_UNIT = data.currency_unit!!
        // Every response sets hasNext to false.
        hasNext = false
        headerFragment?.notifyDataChange(data)
        //升级dialog
        val version = data.version
        // isShowUpdateDialog is cleared once the dialog is shown, so later loads in this fragment
        // do not show it again.
        if (version.isNeedUpdate && isShowUpdateDialog) {
            DialogHelper.showUpdateDialog(
                data.version,
                childFragmentManager,
                mUploadListener
            )
            isShowUpdateDialog = false
        }

        //弹窗广告
        if (data.feature?.pop_ad != null) {
            DialogHelper.showAdDialog(context, data.feature?.pop_ad?.images, data.feature?.pop_ad)
        }

        //开屏广告下载
        if (data.feature?.splash_screen != null) {
            AdUtils.downloadSplashAd(data.feature?.splash_screen, activity)
        }

        TrackLog.sendPager(1000)

        // The products list is returned for the base class after it has been added to data above.
        return data.products!!.data
    }

    override fun onResume() {
        super.onResume()
        exUpdate(true)
    }

    override fun onPause() {
        super.onPause()
        exUpdate(false)
    }

    /**
     * Hiding the fragment reports the list as not visible, and showing it reports it as visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        exUpdate(!hidden)
    }

    /**
     * Exceptions from the exposure update are printed and not passed on, so lifecycle callbacks
     * carry on.
     */
    private fun exUpdate(visible: Boolean) {
        try {
            if (listView != null) {
                ExposureHelper.isVisible(listView, visible)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //app更新监听器
    var mUploadListener: UpdateDialog.UploadListener = HomeUploadListener(this)
}
