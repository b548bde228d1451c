/*
 * Builds the home screen: a paged list of loan products below a child TagFragment. onCreateView
 * adds or finds the TagFragment, and onPrepare sets the row layout and the home request for the
 * current page and page size. Each response goes through transformListFromData, which keeps the
 * Home, sets the global currency unit, passes the data to the TagFragment, may show the update
 * dialog, and returns the products. Taps open a product only for logged-in users and start login
 * otherwise. Exposure tracking follows the resume and pause lifecycle.
 */
package com.js.uangcash.ui.fragment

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
import com.js.uangcash.ui.rfast.HomeUploadListener
import com.js.uangcash.ui.rfast.ProductViewHolder
import com.js.uangcash.utils.DialogHelper

class HomeFragment : DataListFragment<Home, ProductData, ProductViewHolder>() {

    /**
     * Last Home response received, set on every load.
     */
    var mHome: Home? = null
    var tagFragment: TagFragment? = null
    var isShowArgument = true

    /**
     * Cleared after the update dialog first shows, so later loads in this instance do not show it
     * again.
     */
    var isShowUpdateDialog = true

    /**
     * Receives this fragment, so update-dialog events can reach the screen.
     */
    var mUploadListener: UpdateDialog.UploadListener = HomeUploadListener(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // TagFragment is added in onCreateView so it exists before transformListFromData calls
        // notifyDataChange on it; a new view after a restore or the back stack finds it again.
        val transaction = childFragmentManager.beginTransaction()
        // Reuses a TagFragment already in top_part_content, for example after a restore, and adds
        // a new one only when none is found.
        tagFragment = childFragmentManager.findFragmentById(R.id.top_part_content) as TagFragment?
            ?: TagFragment().also { transaction.add(R.id.top_part_content, it) }
        // commit only schedules the add, but tagFragment already points at the instance that later
        // calls use.
        transaction.commit()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.isNestedScrollingEnabled = true
        listView.setTag(ExposureHelper.TAG_LIST, "home")
        ExposureHelper.startExp(listView)
    }

    override fun onPrepare() {
        tileId = R.layout.layout_item_uang_crash
        // The first argument is always an empty string, and the page position comes from pagerSize
        // and page.
        call = AppManager.API.home("", pagerSize, page)
    }

    override fun onDisplayItem(item: ProductData?, holder: ProductViewHolder?, viewType: Int) {
        holder?.tv_name?.text = item?.name
        // The score is shown with a trailing space.
        holder?.tv_score?.text = "${item?.gp_score} "
        holder?.tv_btn?.text = item?.button_content
        holder?.tv_introduction?.text = item?.feature
        // Fills the loan-term and cost-rate string resources with the display values, which may be
        // null.
        holder?.tv_loan_time?.text = getFormat(R.string.proLoanTerm, item?.loan_time_display)
        holder?.tv_cost_rate?.text = getFormat(R.string.proCostRate, item?.loan_rate_display)
        holder?.tv_max_amount?.text = item?.show_loan_amount_display

        Glide.with(context!!).load(item?.images).into(holder!!.iv_logo)
        Glide.with(context!!).load(item?.promotion_icon).into(holder.iv_promotion)

        // Exposure key built from the product id with a position slot of 0.
        holder.itemView.setTag(ExposureHelper.TAG_KEY, "1000.3.0.${item?.id}")
    }

    override fun onOpenItem(item: ProductData?) {
        if (JsCacheUtil.isLogin()) {
            // The product opens with an empty tag, and the click is logged with position 0.
            SchemeHelper.scheme(context, item?.scheme_url, "")
            TrackLog.sendClick(1000, 3, item!!.id, 0)
        } else {
            // Users who are not logged in get the login flow instead of the product.
            login()
        }
    }

    override fun transformListFromData(data: Home?): List<ProductData> {
        mHome = data
        // Throws if the response or its currency_unit is null; otherwise it overwrites the global
        // unit on every load.
        Constant.CURRENCY_UNIT = mHome?.currency_unit!!
        val result = data!!.products.data

        // Each load reports that no next page exists.
        hasNext = false

        // Relies on onCreateView having set tagFragment before data arrives.
        tagFragment!!.notifyDataChange(data)

        val version = data.version
        // For example, if the first load needs an update, the dialog shows and the flag turns
        // false, so a pull-to-refresh that still needs an update shows nothing.
        if (version.isNeedUpdate() && isShowUpdateDialog) {
            DialogHelper.showUpdateDialog(data.version, childFragmentManager, mUploadListener)
            isShowUpdateDialog = false
        }

        // Returns the same product list read above, and throws if products is null.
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

    private fun exUpdate(visible: Boolean) {
        try {
            if (listView != null) {
                ExposureHelper.isVisible(listView, visible)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tells the base list to treat this screen as paged.
     */
    override fun isMultPage(): Boolean {
        return true
    }
}
