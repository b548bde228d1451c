package com.js.uangcash.exposure

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.js.uangcash.helper.TrackLog
import com.js.uangcash.ui.rfast.ProductViewHolder
import java.util.WeakHashMap

/**
 * Exposure of list rows: while a list is visible, each row that comes on screen is reported once,
 * with the key under view tag 267452417 (or the holder's scm). The list's name is under tag
 * 267452419.
 */
object ExposureHelper {
    const val TAG_KEY = 267452417
    const val TAG_LIST = 267452419

    private val visible = WeakHashMap<RecyclerView, Boolean>()
    private val reported = WeakHashMap<RecyclerView, MutableSet<String>>()

    fun startExp(list: RecyclerView) {
        reported[list] = mutableSetOf()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = report(recyclerView)
        })
        list.viewTreeObserver.addOnGlobalLayoutListener { report(list) }
    }

    fun isVisible(list: RecyclerView, visible: Boolean) {
        this.visible[list] = visible
        report(list)
    }

    private fun report(list: RecyclerView) {
        if (visible[list] != true || !list.isShown) return
        val done = reported[list] ?: return
        val rect = Rect()
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val key = child.getTag(TAG_KEY) as String?
                ?: (list.getChildViewHolder(child) as? ProductViewHolder)?.scm
                ?: continue
            if (child.getLocalVisibleRect(rect) && done.add("${list.getTag(TAG_LIST)}:$key")) {
                TrackLog.sendExposure(key, list.getChildAdapterPosition(child))
            }
        }
    }
}
