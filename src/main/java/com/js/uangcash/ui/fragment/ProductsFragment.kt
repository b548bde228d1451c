/*
 * Shows all products under a row of tag tabs, where the first tab means all tags. mTagId holds the
 * selected tag, and "" means all of them. onPrepare sends mTagId with each products request. Each
 * response goes through transformListFromData, which appends the products, stops the swipe-refresh
 * spinner, logs a page view and hands the tags to loadTags. loadTags builds the tabs only once.
 * Picking a tab sets mTagId, turns the spinner on and calls refresh(), so the next request uses
 * the new tag. mTags and the tabs are filled in the same order, so a tab's position indexes its
 * entry in mTags. Exposure keys and click logs use "all" or the tag id, depending on mTagId.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.js.uangcash.AppManager
import com.js.uangcash.R
import com.js.uangcash.entity.Home
import com.js.uangcash.entity.ProductData
import com.js.uangcash.entity.ProductsEntity
import com.js.uangcash.exposure.ExposureHelper
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.ui.rfast.ProductViewHolder

class ProductsFragment : DataListFragment<ProductsEntity, ProductData, ProductViewHolder>() {
    /**
     * An empty string means no tag filter; onTabSelected sets it.
     */
    private var mTagId = ""
    lateinit var currentTagData: Home.Tags.TagData
    /**
     * The first entry is the "all" tag, followed by the tags from the server in tab order.
     */
    private var mTags: MutableList<Home.Tags.TagData> = mutableListOf()

    override fun onPrepare() {
        // mTagId is read when the request is built, so a tab change only takes effect after
        // refresh().
        tileId = R.layout.layout_item_uang_crash_117x
        try {
            call = AppManager.API.getProducts(mTagId, pagerSize, page)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDisplayItem(
        item: ProductData?,
        holder: ProductViewHolder?,
        viewType: Int
    ) {
        holder?.tv_name?.text = item?.name
        holder?.tv_score?.text = "${item?.gp_score} "
        holder?.tv_introduction?.text = item?.feature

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
        if ("" == mTagId) {
            holder.itemView.setTag(
                ExposureHelper.TAG_KEY,
                "1008.2." + "all" + "." + "${item?.id}"
            )
        } else {
            holder.itemView.setTag(
                ExposureHelper.TAG_KEY,
                "1008.2." + mTagId + "." + "${item?.id}"
            )
        }


    }

    /**
     * The source string holds the item's position in data, found by indexOf, which gives -1 if the
     * item is absent.
     */
    override fun onOpenItem(item: ProductData) {
        SchemeHelper.scheme(
            context,
            item.scheme_url
            , "1008.2." + "${data.indexOf(item)}" + "." + "${item.id}"
        )
        // The click log uses the same "all"-or-id rule as the exposure key and adds the item's
        // position.
        if ("" == mTagId) {
            TrackLog.sendClick(
                1008,
                2,
                "all",
                item.id,
                data.indexOf(item)
            )
        } else {
            TrackLog.sendClick(
                1008,
                2,
                mTagId,
                item.id,
                data.indexOf(item)
            )
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_products, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getListView().setNestedScrollingEnabled(true)

        getListView().setTag(ExposureHelper.TAG_LIST, "products_list")

        ExposureHelper.startExp(getListView())

        // The state_bar view is sized to the status bar height.
        getView()!!.findViewById<FrameLayout>(R.id.state_bar).layoutParams.height =
            BarUtils.getStatusBarHeight()

    }

    override fun transformListFromData(data: ProductsEntity?): List<ProductData> {
        val list = data!!.products?.data as ArrayList<ProductData>
        this.hasNext = false
        // The double-bang throws if the response has no tag list.
        loadTags(data.tags?.data!!)
        // Stops the spinner that onTabSelected turned on before calling refresh().
        if (getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) getView()!!.findViewById<SwipeRefreshLayout>(
            R.id.swipe_refresh
        ).isRefreshing = false

        this.data.addAll(list)

        TrackLog.sendPager(
            1008
        )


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

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Exposure follows show and hide as well as resume and pause.
        exUpdate(!hidden)
    }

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

    /**
     * Returns at once when tags is empty, so no tabs and no "all" entry are created.
     */
    private fun loadTags(tags: List<Home.Tags.TagData>) {
        if (tags.isNullOrEmpty()) return
        // Tabs are built only while the TabLayout has none, so later responses reuse the first set
        // of tabs and mTags.
        if (getView()!!.findViewById<TabLayout>(R.id.tabLayout).tabCount <= 0) {
            getView()!!.findViewById<TabLayout>(R.id.tabLayout)
                .addOnTabSelectedListener(object :
                    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                    override fun onTabReselected(tab: TabLayout.Tab) {


                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {

                    }

                    // An entry with a non-null allId selects all products; any other entry filters
                    // by its id.
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        currentTagData = mTags[tab.position]
                        if (currentTagData.allId != null) {
                            mTagId = ""
                        } else {
                            mTagId = currentTagData.id.toString()
                        }
                        // The spinner is turned on before refresh(), and transformListFromData
                        // turns it off when the new data arrives.
                        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                            true
                        refresh()
                        // For "all" the log sends "0" and allId; for a tag it sends 0 and the
                        // tag's id; both include the tab position.
                        if ("" == mTagId) {
                            TrackLog.sendClick(
                                1008,
                                1,
                                "0",
                                currentTagData.allId,
                                tab.position
                            )
                        } else {
                            TrackLog.sendClick(
                                1008,
                                1,
                                0,
                                currentTagData.id,
                                tab.position
                            )
                        }
                    }
                })

            // Adding this entry first makes tab position 0 the unfiltered list.
            mTags.add(
                Home.Tags.TagData(
                    getString(R.string.pro_tag_all),
                    "all"
                )
            )
            mTags.addAll(tags)
            if (mTags.isNullOrEmpty().not()) {
                for (tag in mTags) {
                    // Each tab is added in a posted Runnable, in mTags order. TabLayout selects
                    // the first tab added, which calls onTabSelected for position 0 and refreshes
                    // with no filter.
                    getView()!!.findViewById<TabLayout>(R.id.tabLayout).post(object : Runnable {
                        override fun run() {
                            getView()!!.findViewById<TabLayout>(R.id.tabLayout).addTab(
                                getView()!!.findViewById<TabLayout>(
                                    R.id.tabLayout
                                ).newTab()
                                    .setText(tag.name)
                            )

                        }
                    })
                }
            }
        }
    }



    override fun isMultPage(): Boolean {
        return true
    }

}
