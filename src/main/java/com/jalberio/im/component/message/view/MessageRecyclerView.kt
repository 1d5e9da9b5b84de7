/*
 * A RecyclerView for the message list whose setAdapter overload gives a vertical
 * LinearLayoutManager to both the view and the MessageAdapter before the adapter is attached.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberio.im.component.message.adapter.MessageAdapter

class MessageRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    var input: MessageInputView? = null
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(event);
    }

    fun setAdapter(adapter: MessageAdapter, shouldReverse: Boolean) {
        val itemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
            addDuration = 120
            moveDuration = 150
        }.also {
            this.itemAnimator = null
        }
        // shouldReverse becomes reverseLayout, and stackFromEnd keeps a short list anchored to the
        // end of the view.
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, shouldReverse).apply {
            stackFromEnd = true
        }
        layoutManager = manager
        // The adapter is given the same manager instance the view uses, before super.setAdapter
        // binds it.
        adapter.setLayoutManager(manager)
        super.setAdapter(adapter)
    }
}
