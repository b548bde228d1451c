/*
 * Shows one loan product's detail page. onPrepare reads the product ID from the launching intent's
 * Uri path and stores the API request in the inherited call field. onDisplay fills every section
 * from the ProductData it is given, and it must run before any click or wheel callback, because
 * those read the lateinit productInfo. The three header tabs and the NestedScrollView follow each
 * other both ways: picking a tab scrolls to an anchor view, and scrolling moves the tab indicator.
 * The amount and term wheels write into defAmount and defTime through setData, which recomputes
 * the repayment figures; the submit and next buttons log a click and open a scheme URL, and submit
 * does so only after a track request answers.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.js.uangcash.AppManager
import com.js.uangcash.Constant
import com.js.uangcash.R
import com.js.uangcash.dialog.DialogManager
import com.js.uangcash.entity.ProductData
import com.js.uangcash.entity.TrackResponse
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.net.HttpCallbackT
import com.js.uangcash.utils.ActivityUtils
import com.js.uangcash.utils.StringUtils
import com.js.uangcash.utils.UIUtils
import com.js.uangcash.widget.OptionPopupWindow

import retrofit2.Call
import retrofit2.Response

class ProDetailFragment : Base2LoaderFragment<ProductData>(), View.OnClickListener, TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, OptionPopupWindow.CustomInterface {
    /**
     * Read from the Uri "source" query parameter in onViewCreated and passed along with every page
     * and click log.
     */
    var logSource: String? = null
    /**
     * The loan amount and term currently chosen, as the wheel strings. They start at the first
     * list entries in onDisplay and change only through setData.
     */
    private var defAmount: String = ""
    private var defTime: String = ""
    lateinit var productInfo: ProductData
    /**
     * Child fragment placed in contentComment. onPrepare sets it, and onDisplay hands it the
     * Google Play comments.
     */
    private var commentFragment: CommentFragment? = null

    override fun layout(): Int = R.layout.fragment_pro_detail

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        root.findViewById<TabLayout>(R.id.tabLayout).addTab(root.findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getText(R.string.txt_detail)), true)
        root.findViewById<TabLayout>(R.id.tabLayout).addTab(root.findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getText(R.string.txt_guide)))
        root.findViewById<TabLayout>(R.id.tabLayout).addTab(root.findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getText(R.string.txt_pro_detail_comment)))
        root.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        root.findViewById<TextView>(R.id.btnDetail).setOnClickListener(this)
        root.findViewById<TextView>(R.id.loanAmount).setOnClickListener(this)
        root.findViewById<TextView>(R.id.loanTime).setOnClickListener(this)
        root.findViewById<TextView>(R.id.btnSubmit).setOnClickListener(this)
        root.findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        root.findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener { activity?.finish() }
        // Maps the scroll offset to a tab by the tops of the two anchor layouts: with point_step
        // at 800 and point_comment at 1600, scrollY 500 gives tab 0, 1000 gives tab 1, and 1600 or
        // more gives tab 2.
        root.findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                //重置Tabs位置
                try {
                    if (scrollY < root.findViewById<LinearLayout>(R.id.point_step).top) {
                        root.findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(0, 0f, true)
                    } else if (scrollY < root.findViewById<LinearLayout>(R.id.point_comment).top && scrollY >= root.findViewById<LinearLayout>(R.id.point_step).top) {
                        root.findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(1, 0f, true)
                    } else {
                        root.findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(2, 0f, true)
                    }
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        })
        // The product page must be opened through an intent with a data Uri; a missing intent data
        // throws here. The "source" parameter may be null, and is then left out of the logs.
        logSource = activity!!.intent.data!!.getQueryParameter("source");
        Log.i(Constant.TAG,"产品详情页面接受的source:"+logSource)
    }

    override fun onDisplay(data: ProductData) {
        this.productInfo = data
        // Each row is looked up on the current view, so calling this before the view exists throws
        // on the !!.
        val proName = view?.findViewById<TextView>(R.id.proName)
        proName!!.text = productInfo.name
        val proScore = view?.findViewById<TextView>(R.id.proScore)
        proScore!!.text = productInfo.gp_score
        val tv_google_score = view?.findViewById<TextView>(R.id.tv_google_score)
        tv_google_score!!.text = productInfo.gp_score
        val proScores = view?.findViewById<TextView>(R.id.proScores)
        proScores!!.text = String.format(resources.getString(R.string.proDetialScore), productInfo.passing_rate_score, productInfo.loan_speed_score, productInfo.handling_fee_score)
        // Both lists must be non-empty, since index 0 of an empty list throws. These first entries
        // also decide where the wheels open.
        defAmount = productInfo.loan_amount[0]
        defTime = productInfo.period[0].toString()

        // changeAmount reads productInfo, so it has to come after the assignment above.
        changeAmount(defAmount, defTime)
        val loanAmountRange = view?.findViewById<TextView>(R.id.loanAmountRange)
        // The range is built from the first and last list entries, not from the minimum and
        // maximum; for [500, 1000, 2000] it shows 500 to 2000.
        loanAmountRange!!.text = String.format(resources.getString(R.string.txt_loan_amount_range), Constant.CURRENCY_UNIT, StringUtils.formatPrice(productInfo.loan_amount[0], false), StringUtils.formatPrice(productInfo.loan_amount[productInfo.loan_amount.size - 1], false))
        val loanTimeRange = view?.findViewById<TextView>(R.id.loanTimeRange)
        loanTimeRange!!.text = String.format(resources.getString(R.string.txt_loan_time_range), productInfo.period[0], productInfo.period[productInfo.period.size - 1])
        // Clearing first keeps a second onDisplay call from adding duplicate rows. The step and
        // audit lists below are cleared for the same reason.
        view!!.findViewById<LinearLayout>(R.id.ll_loan_cdt).removeAllViews()
        for (loanCondition in productInfo.loan_condition.data) {
            val conView = this.layoutInflater.inflate(R.layout.layout_item_loan_condition, null)
            val conPoint = conView.findViewById<TextView>(R.id.tv_condition_con)
            conPoint.text = loanCondition.description
            conPoint.typeface = StringUtils.getLightTextType()
            view!!.findViewById<LinearLayout>(R.id.ll_loan_cdt).addView(conView)
        }

        // Used by both timelines, so ic_time_line is shown whenever a step image fails to load.
        val options = RequestOptions().error(R.mipmap.ic_time_line)
        view!!.findViewById<LinearLayout>(R.id.ll_loan_step).removeAllViews()
        for (loanStep in productInfo.load_step.data) {
            val loanStepView = this.layoutInflater.inflate(R.layout.layout_item_time_line, null)
            val stepTitle = loanStepView.findViewById<TextView>(R.id.stepTitle)
            val stepIcon = loanStepView.findViewById<ImageView>(R.id.stepIcon)
            stepTitle.text = loanStep.description
            Glide.with(context!!).load(loanStep?.images).apply(options).into(stepIcon)
            view!!.findViewById<LinearLayout>(R.id.ll_loan_step).addView(loanStepView)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_loan_audit).removeAllViews()
        for (loanStep in productInfo.review_step.data) {
            val loanStepView = this.layoutInflater.inflate(R.layout.layout_item_time_line, null)
            val stepTitle = loanStepView.findViewById<TextView>(R.id.stepTitle)
            val stepIcon = loanStepView.findViewById<ImageView>(R.id.stepIcon)
            val stepContent = loanStepView.findViewById<TextView>(R.id.stepContent)
            stepTitle.text = loanStep?.title
            stepContent.text = loanStep?.description
            stepContent.typeface = StringUtils.getLightTextType()
            Glide.with(context!!).load(loanStep?.images).apply(options).into(stepIcon)
            view!!.findViewById<LinearLayout>(R.id.ll_loan_audit).addView(loanStepView)
        }
        // If onPrepare has not created the comment fragment yet, the comments are skipped.
        commentFragment?.notifyDataChange(data.googleplaycomment.data)
        TrackLog.sendPager(1001,data.id,logSource)
    }

    override fun onPerform(action: Int): Boolean {
        return false
    }

    override fun onPrepare() {
        super.onPrepare()
        try {
            // The ID is the Uri path with every slash removed: "/123" gives 123, and "/12/3" also
            // gives 123. A null path or non-numeric text throws, is caught below, and leaves call
            // unassigned.
            val productID = activity?.intent?.data?.path?.replace("/", "")?.toInt()
            call = AppManager.API.getProduct(productID!!)

        } catch (error: Exception) {
            error.printStackTrace()
        }

        // The comment fragment is added once and found again on a later onPrepare or a restore.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        val transaction = childFragmentManager.beginTransaction()
        commentFragment = childFragmentManager.findFragmentById(R.id.contentComment) as CommentFragment?
            ?: CommentFragment().also { transaction.add(R.id.contentComment, it) }
        transaction.commitAllowingStateLoss()
    }

    override fun onClick(view: View?) {
        // Each button sends a click with page 1001 and its own code: 3 for details, 1 for submit
        // and 2 for next. The scheme tags reuse the same codes in the form 1001.<code>.0.<id>.
        when (view!!.id) {
            R.id.btnDetail -> {
                ActivityUtils.openDetail(context!!, productInfo.product_detail, productInfo.name)
                TrackLog.sendClick(1001,3,"0",productInfo.id.toString(),logSource,0)
            }
            // Wheel type 1 is the amount and type 2 is the term. setData uses the same numbers to
            // decide which choice to update.
            R.id.loanAmount -> showSelectWheel(productInfo.loan_amount, 1, defAmount)
            R.id.loanTime -> showSelectWheel(productInfo.period, 2, defTime)
            R.id.btnSubmit -> {
                // The submit click is logged at once, while the download scheme opens only when
                // the track response arrives.
                trackDownload()
                TrackLog.sendClick(1001,1,"0",productInfo.id.toString(),logSource,0)
            }
            R.id.btn_next -> {
                SchemeHelper.scheme(context, productInfo.switch_next_scheme_url, "1001.2.0." + productInfo.id.toString())
                TrackLog.sendClick(1001,2,"0",productInfo.id.toString(),logSource,0)
            }
        }
    }

    /**
     * Writes the chosen amount and term into their labels, then asks the product for the derived
     * figures. Entries 0, 1 and 2 of the returned array fill the request amount, card amount and
     * handling fee rows, each prefixed with the currency unit.
     */
    private fun changeAmount(amount: String, days: String) {
        val loanAmount = view?.findViewById<TextView>(R.id.loanAmount)
        loanAmount!!.text = "${Constant.CURRENCY_UNIT}${String.format(resources.getString(R.string.txt_loan_amount), StringUtils.formatPrice(amount, false))}"
        val loanTime = view?.findViewById<TextView>(R.id.loanTime)
        loanTime!!.text = String.format(resources.getString(R.string.txt_loan_time), StringUtils.formatPrice(days, false))
        productInfo.let {
            val payAmount = it.computerPayAmount(amount, days)
            val loanRequestAmount = view?.findViewById<TextView>(R.id.loanRequestAmount)
            loanRequestAmount!!.text = String.format(resources.getString(R.string.txt_loan_amount_l), "${Constant.CURRENCY_UNIT}${StringUtils.formatPrice(payAmount[0], false)}")
            val loanCardAmount = view?.findViewById<TextView>(R.id.loanCardAmount)
            loanCardAmount!!.text = String.format(resources.getString(R.string.txt_loan_amount_l), "${Constant.CURRENCY_UNIT}${StringUtils.formatPrice(payAmount[1], false)}")
            val loanHandleFeeAmount = view?.findViewById<TextView>(R.id.loanHandleFeeAmount)
            loanHandleFeeAmount!!.text = String.format(resources.getString(R.string.txt_loan_amount_l), "${Constant.CURRENCY_UNIT}${StringUtils.formatPrice(payAmount[2], false)}")
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * 监听顶部tab切换，并调整位置
     * @param tab
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        when (tab!!.position) {
            0 -> {
                view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, 0)
            }
            1 -> {
                view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, view!!.findViewById<LinearLayout>(R.id.point_step).top)
            }
            2 -> {
                view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, view!!.findViewById<LinearLayout>(R.id.point_comment).top)
            }
        }
    }

    /**
     * 显示滚轮
     */
    private fun showSelectWheel(values: ArrayList<String>?, type: Int, defValue: String) {
        // If defValue is not in the list, the wheel starts at index 0. The loop stops at the first
        // equal entry, so when a value appears twice the earlier position is used.
        var position = 0
        if (values != null && values.size > 0) {
            //获取index
            for (value in values) {
                if (defValue == value) {
                    position = values.indexOf(value)
                    break
                }
            }
            Log.d("market_", "position:" + position)
            //滚轮控件
            val popupWindow = OptionPopupWindow(context, this, values, type, position)
            // While the popup is open the window is dimmed to half opacity, and the dismiss
            // listener restores full opacity.
            popupWindow.showAtLocation(view?.findViewById<LinearLayout>(R.id.contentDetail), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            popupWindow.setOnDismissListener {
                backgroundAlpha(1f)
            }
            backgroundAlpha(0.5f)
        } else {
            // A null or empty list shows a toast and opens no wheel.
            UIUtils.toast("empty!")
        }
    }

    /**
     * Called by OptionPopupWindow with the picked value and the type it was opened with. Any other
     * type leaves both choices unchanged but still redraws the figures.
     */
    override fun setData(v: String, type: Int) {
        if (type == 1) {
            defAmount = v
        } else if (type == 2) {
            defTime = v
        }
        changeAmount(defAmount, defTime)
    }

    /**
     * Sets the alpha of the whole activity window, not only of this fragment's views.
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        val lp = activity!!.window.attributes
        lp.alpha = bgAlpha//0.0透明，1.0不透明
        activity!!.window.attributes = lp
    }

    /**
     * A progress dialog covers the wait. When the response arrives, the dialog is hidden and the
     * product's download scheme opens with the tag 1001.1.0.<id>.
     */
    fun trackDownload(){
        DialogManager.showProgressDialog(context)
        AppManager.API.track(productInfo.id).enqueue(object : HttpCallbackT<TrackResponse>() {
            override fun onHttpResponse(call: Call<TrackResponse>?, response: Response<TrackResponse>?) {
                DialogManager.hideDialog()
                SchemeHelper.scheme(context, productInfo.downloan_scheme_url, "1001.1.0." + productInfo.id.toString())
            }
        })
    }
}
