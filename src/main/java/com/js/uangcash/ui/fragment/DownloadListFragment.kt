/*
 * Shows the user's download history in a toolbar screen with exposure and click tracking.
 * onPrepare sets the row layout and the getTracks request. transformListFromData unpacks the
 * response into TrackData rows, stops paging and appends the rows to data. Each row shows a name
 * and logo and carries an exposure key. A tap opens the row's scheme_url and logs a click with the
 * row's position. Exposure tracking starts once the view exists and is switched on in onResume and
 * off in onPause.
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
import com.js.uangcash.entity.Tracks
import com.js.uangcash.entity.Tracks.TrackData
import com.js.uangcash.exposure.ExposureHelper
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.viewholder.TrackDownloadViewHolder

class DownloadListFragment : DataListFragment<Tracks, TrackData, TrackDownloadViewHolder>() {

    override fun onPrepare() {
        // tileId is the row layout and call is the request that loads the list.
        tileId = R.layout.download_history_tab_item_layout
        call = AppManager.API.getTracks()
    }

    override fun onDisplayItem(item: TrackData?, holder: TrackDownloadViewHolder?, viewType: Int) {
        holder?.tv_name?.text = item?.product_name

        // holder!! throws when no holder is passed.
        Glide.with(context!!).load(item?.product_logo).into(holder!!.iv_logo)

        // The exposure key ends in the product id, and its position slot is fixed at 0.
        holder.itemView.setTag(ExposureHelper.TAG_KEY, "1005.1.0.${item?.product_id}")
    }

    override fun onOpenItem(item: TrackData) {
        // indexOf returns the first equal element, so duplicate rows report the first one's
        // position, and an item missing from data gives -1.
        SchemeHelper.scheme(context, item.scheme_url, "1005.1.${data.indexOf(item)}.${item.product_id}")
        TrackLog.sendClick(1005, 1, item.product_id, data.indexOf(item))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both toolbar lookups use ?., so a layout without top_toolbar just skips the title and
        // back handling.
        view.findViewById<Toolbar>(R.id.top_toolbar)?.title = getString(R.string.txt_profile_download)
        view.findViewById<Toolbar>(R.id.top_toolbar)?.setNavigationOnClickListener {
            // The back arrow closes the whole host activity.
            activity?.finish()
        }
        // The list tag names this screen for exposure tracking.
        listView.isNestedScrollingEnabled = true
        listView.setTag(ExposureHelper.TAG_LIST, "download_list")
        ExposureHelper.startExp(listView)
    }

    override fun transformListFromData(data: Tracks?): List<TrackData> {
        // Requires data.data to be an ArrayList; a null response or list makes this cast throw.
        val result = data?.data as ArrayList<TrackData>

        // The full history comes in one response, so no further page is requested.
        hasNext = false
        this.data.addAll(result)

        return result
    }

    override fun onResume() {
        super.onResume()
        // Marks the list visible to ExposureHelper while the screen is resumed, and onPause marks
        // it hidden.
        exUpdate(true)
    }

    override fun onPause() {
        super.onPause()
        exUpdate(false)
    }

    private fun exUpdate(visible: Boolean) {
        // Exceptions from ExposureHelper are printed and ignored.
        try {
            if (listView != null) {
                ExposureHelper.isVisible(listView, visible)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
