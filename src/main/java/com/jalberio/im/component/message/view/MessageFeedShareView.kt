/*
 * A constraint layout that inflates the feed share item layout into itself once, at construction.
 * It keeps no reference to the inflated children.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.res2.LayoutRes2

class MessageFeedShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, LayoutRes2.cus_view_msg_item_feed_share, this)

    }
}
