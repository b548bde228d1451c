/*
 * Shows the loan products of one tag, taking the tag id from the path of the hosting activity's
 * intent data. onPrepare builds the products request for that tag. transformListFromData takes
 * each response, keeps its tag in mTag, puts the tag name in the toolbar and appends the products
 * to data. onDisplayItem fills a row and gives it an exposure key, and onOpenItem opens a product
 * and logs the click. Both build their ids from mTag and data. The list is registered with
 * ExposureHelper in onViewCreated, and onResume and onPause switch its visibility.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.js.uangcash.AppManager
import com.js.uangcash.R
import com.js.uangcash.entity.Home
import com.js.uangcash.entity.ProductData
import com.js.uangcash.entity.TagProducts
import com.js.uangcash.exposure.ExposureHelper
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.ui.rfast.ProductViewHolder

class OrderFragment : DataListFragment<TagProducts, ProductData, ProductViewHolder>() {
    lateinit var child: Home.Tags.TagData

    override fun onPrepare() {
        tileId = R.layout.layout_item_uang_crash_117x
        try {
            // A path of "/12" loses its slashes and becomes 12. A missing path throws
            // NullPointerException and non-digits throw NumberFormatException; both are caught
            // below, so call is not assigned here.
            val tagId = activity?.intent?.data?.path?.replace("/", "")?.toInt()
                ?: throw NullPointerException()
            call = AppManager.API.getProductsByTag(tagId, pagerSize, page)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stays null until transformListFromData sets it from the first response.
     */
    var mTag: Home.Tags.TagData? = null

    override fun onDisplayItem(item: ProductData?, holder: ProductViewHolder?, viewType: Int) {
        holder?.tv_name?.text = item?.name
        holder?.tv_score?.text = "${item?.gp_score} "
        holder?.tv_introduction?.text = item?.feature
        // A display_option of 0 shows the loan rate and 1 shows the loan term; any other value
        // leaves both text views as they were.
        if (item?.display_option == 0) {
            holder?.tv_cost_rate?.text = item?.loan_rate_display
            holder?.tv_pro_display_option?.text = getString(R.string.txt_home_pro_rate_des)
        } else if (item?.display_option == 1) {
            holder?.tv_cost_rate?.text = item?.loan_time_display
            holder?.tv_pro_display_option?.text = getString(R.string.proLoanTermDes)
        }
        holder?.tv_max_amount?.text = item?.show_loan_amount_display
        Glide.with(getContext()!!)
            .load(item?.images).into(holder!!.iv_logo)
        Glide.with(getContext()!!).load(item?.promotion_icon).into(holder.iv_promotion)
        holder.tv_ad_copy?.text = item?.ad_copy
        // exposure tracking id of this item
        holder.itemView.setTag(
            ExposureHelper.TAG_KEY,
            "1002.2." + "${mTag?.id}" + "." + "${item?.id}"
        )
    }

    override fun onOpenItem(item: ProductData) {
        // The source string holds the item's position in data, found by indexOf, which gives -1 if
        // the item is absent. For example, the third item with id 42 gives "1002.1.2.42".
        SchemeHelper.scheme(
            context,
            item.scheme_url, "1002.1." + "${data.indexOf(item)}" + "." + "${item.id}"
        )
        TrackLog.sendClick(
            1002,
            1,
            mTag?.id!!,
            item.id
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = getView()!!.findViewById<Toolbar>(R.id.top_toolbar)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })

        getListView().setNestedScrollingEnabled(true)

        // The list must carry this tag before startExp registers it.
        getListView().setTag(ExposureHelper.TAG_LIST, "tag")

        ExposureHelper.startExp(getListView())
    }

    /**
     * The cast throws if products.data is null or is not an ArrayList. hasNext is set to false on
     * every response. The products are appended to data, the same list that onOpenItem searches
     * with indexOf.
     */
    override fun transformListFromData(data: TagProducts?): List<ProductData> {
        mTag = data?.tags
        val list = data!!.products?.data as ArrayList<ProductData>
        val toolbar = getView()!!.findViewById<Toolbar>(R.id.top_toolbar)
        toolbar?.title = data.tags?.name
        this.hasNext = false
        this.data.addAll(list)
        return list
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
     * Exceptions from getListView or ExposureHelper are printed and swallowed, so a lifecycle
     * callback cannot fail here.
     */
    private fun exUpdate(show: Boolean) {
        try {
            if (getListView() != null) {
                ExposureHelper.isVisible(
                    getListView(),
                    show
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
