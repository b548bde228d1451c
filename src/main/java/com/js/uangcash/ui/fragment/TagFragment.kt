/*
 * Shows a banner carousel above a horizontal list of tags, both filled from a Home object that the
 * owner passes to notifyDataChange. Clicking a tag or a banner opens its scheme_url through
 * SchemeHelper and logs a click with TrackLog under 1002, with 2 for tags and 1 for banners. The
 * banners list is shared by the carousel and the click handler. It stays empty until
 * notifyDataChange runs, and that call needs the view to exist because it calls requireView.
 */
package com.js.uangcash.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.js.uangcash.R
import com.js.uangcash.entity.Home
import com.js.uangcash.helper.BannerGlideImageLoader
import com.js.uangcash.helper.SchemeHelper
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.viewholder.ProOrderViewHolder
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class TagFragment : DataListFragment<Home, Home.Tags.TagData, ProOrderViewHolder>(), OnBannerListener {

    /**
     * OnBannerClick indexes this list by position, so it must hold the same items, in the same
     * order, as the Banner displays.
     */
    private val banners = ArrayList<Home.Banners.BannerData>()
    override fun transformListFromData(data: Home?): List<Home.Tags.TagData> {
        // data!! throws if a null Home arrives.
        return data!!.tags.data
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // At this point the images are the still-empty banners list; real images arrive through
        // notifyDataChange.
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(BannerGlideImageLoader())
        requireView().findViewById<Banner>(R.id.banner).isAutoPlay(true)
        requireView().findViewById<Banner>(R.id.banner).setDelayTime(5000)
        requireView().findViewById<Banner>(R.id.banner)
            .setIndicatorGravity(6)
        requireView().findViewById<Banner>(R.id.banner).setOnBannerListener(this)
        requireView().findViewById<Banner>(R.id.banner).setImages(banners)
    }

    override fun onCreateLayoutManager(context: Context): RecyclerView.LayoutManager {
        return LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
    }

    override fun onPrepare() {
        tileId = R.layout.fragment_pro_order
    }

    override fun onDisplayItem(item: Home.Tags.TagData?, holder: ProOrderViewHolder?, viewType: Int) {
        holder?.tv_name?.text = item?.name
    }

    override fun onOpenItem(item: Home.Tags.TagData?) {
        SchemeHelper.scheme(context, item?.scheme_url, "")
        // item!! throws on a null item, and only after the scheme has already been opened.
        TrackLog.sendClick(1002, 2,  item!!.id, 0)
    }

    override fun OnBannerClick(position: Int) {
        SchemeHelper.scheme(context, banners[position].scheme_url, "")
        TrackLog.sendClick(1002, 1, banners[position].id,0)
    }


    fun notifyDataChange(data: Home?) {
        // Existing tag items are removed before onDataChanged receives the new Home.
        adapter?.removeAll()
        onDataChanged(data)

        banners.clear()
        // The cast throws if data or its banners are null, or if the list is not an ArrayList.
        // Clearing first means repeated calls replace the banners instead of appending to them.
        banners.addAll(data?.banners?.data as ArrayList<Home.Banners.BannerData>)
        requireView().findViewById<Banner>(R.id.banner).setImages(banners)
        // start() comes after setImages so that the carousel plays the new list.
        requireView().findViewById<Banner>(R.id.banner).start()
    }

}
