/*
 * Renders comments as plain TextViews in a vertical LinearLayout built in code. The list can come
 * before or after the view exists: notifyDataChange stores it, show draws only once a view is
 * there, and onViewCreated draws whatever was stored.
 */
package com.js.uangcash.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.js.uangcash.entity.ProductData

/** The product's comments, one after another. */
class CommentFragment : Fragment() {
    private var comments: List<ProductData.Comment> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show()

    fun notifyDataChange(comments: List<ProductData.Comment>) {
        this.comments = comments
        show()
    }

    private fun show() {
        val list = view as LinearLayout? ?: return
        // Clearing first makes repeated calls replace the rows rather than append to them.
        list.removeAllViews()
        for (comment in comments) {
            list.addView(TextView(list.context).apply {
                text = "${comment.name}  ${comment.score}\n${comment.content}"
                setPadding(0, 16, 0, 16)
            })
        }
    }
}
