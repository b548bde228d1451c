/*
 * Shows the home product list with a header view and a TagFragment found by tag, all fed by one
 * AppManager.API.home call. When data arrives, transformListFromData stores the Home and sets the
 * global currency unit. It then forwards the Home to the TagFragment and shows an update dialog at
 * most once per fragment instance. Item clicks open the product's scheme if the user is logged in
 * and call login otherwise. Exposure tracking starts on the list in onViewCreated, and onResume
 * and onPause switch its visibility.
 */
package com.js.uangcash.ui.rfast

import android.os.Bundle
import android.util.Log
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
import com.js.uangcash.ui.fragment.TagFragment
import com.js.uangcash.utils.DialogHelper

class HomeFragment : DataListFragment<Home, ProductData, ProductViewHolder>() {

    var mHeaderView: View? = null
    var mUploadListener : UpdateDialog.UploadListener = HomeUploadListener(this)
    var mHome: Home? = null
    var tagFragment: TagFragment? = null
    var isShowArgument = true
    /**
     * Set to false after the first update dialog, so later responses to this instance do not show
     * it again.
     */
    var isShowUpdateDialog = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_rf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_home_header, null)
        adapter.addHeaderView(mHeaderView)
        // The cast throws if no fragment with the tag "tag_home_header" is found.
        // transformListFromData depends on tagFragment being set here before data arrives.
        tagFragment = fragmentManager?.findFragmentByTag("tag_home_header") as TagFragment
        listView.isNestedScrollingEnabled = true
        listView.setTag(ExposureHelper.TAG_LIST, "home")
        ExposureHelper.startExp(listView)
    }

    override fun onPrepare() {
        tileId = R.layout.layout_item_uang_crash
        // The request uses the inherited pagerSize and page, with an empty string as the first
        // argument.
        call = AppManager.API.home("", pagerSize, page)
    }

    override fun onDisplayItem(item: ProductData, holder: ProductViewHolder) {
        holder.tv_name?.text = item.name
        holder.tv_score?.text = item.gp_score.toString() + " "
        holder.tv_btn?.text = item.button_content
        holder.tv_introduction?.text = item.feature
        holder.tv_loan_time?.text = getFormat(R.string.proLoanTerm, item.loan_time_display)
        holder.tv_cost_rate?.text = getFormat(R.string.proCostRate, item.loan_rate_display)
        holder.tv_max_amount?.text = item.show_loan_amount_display
        // context!! throws if the fragment is detached when an item is bound.
        Glide.with(context!!).load(item.images).into(holder.iv_logo!!)
        Glide.with(context!!).load(item.promotion_icon)
            .into(holder.iv_promotion!!)
        // Passes the product id to the holder as a string.
        holder.setScm("" + item.id)
    }

    override fun onOpenItem(item: ProductData) {
        if (JsCacheUtil.isLogin()) {
            SchemeHelper.scheme(context, item.scheme_url, "")
            // A click is logged only on the logged-in path.
            TrackLog.sendClick(1000, 3, item.id, 0)
        } else {
            login()
        }
    }

    override fun transformListFromData(data: Home?): List<ProductData> {
        Log.i(Constant.TAG, "transformListFromData")
        mHome = data
        // Throws if data or currency_unit is null. Constant.CURRENCY_UNIT is global, so every
        // reader sees the latest response's unit.
        Constant.CURRENCY_UNIT = mHome?.currency_unit!!
        val datas = data!!.products.data
        // Reset to false on every response, even though isMultPage returns true.
        hasNext = false
        tagFragment!!.notifyDataChange(data)
        val version = data.version
        // Shows the dialog only when both flags are true. For example, the first response with
        // isNeedUpdate true shows it, and the next such response does not, because
        // isShowUpdateDialog is then false.
        if (version.isNeedUpdate && isShowUpdateDialog) {
            DialogHelper.showUpdateDialog(data.version, childFragmentManager,mUploadListener)
            isShowUpdateDialog = false
        }
        return datas
    }

    override fun isMultPage(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        exUpdate(false)
    }

    override fun onResume() {
        super.onResume()
        exUpdate(true)
    }

    /**
     * The null check and the catch both let a missing list or a failing ExposureHelper call go
     * unnoticed; errors are only printed.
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
}
