/*
 * A title bar that inflates its layout, fills the title from the title attribute and wires three
 * throttled taps. The back view calls onBackPressed on the activity that holds this view. The
 * settings view runs the block given to initSetting. A tap on the bar runs whatever
 * setOnBarClickListener stored. initView has to run before initListener, because the wiring uses
 * binding.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.extension.getActivityOfView
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import app.binding.CusCommonTitleBarBinding
import app.res2.StyleableIds

/**
 * 通用导航栏
 */
class CommonTitleBarView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null) :
    SkinCompatFrameLayout(context, attrs) {

    lateinit var binding: CusCommonTitleBarBinding
    lateinit var setting: View
    /**
     * Null until setOnBarClickListener is called, so earlier taps do nothing; the bar's handler
     * reads it on each tap, so replacing it needs no rewiring.
     */
    private var listener: OnClickListener? = null
    var title: String = ""
        set(value) {
            field = value
            binding.titleContent.text = field
        }

    init {
        initView()
        initListener()
    }

    private fun initListener() {
        this.setThrottledClick {
            listener?.onClick(this)
        }
        binding.titleBack.setThrottledClick {
            // If no activity is found for this view, the tap does nothing.
            this@CommonTitleBarView.getActivityOfView()?.onBackPressed()
        }
    }

    private fun initView() {
        binding = CusCommonTitleBarBinding.inflate(LayoutInflater.from(context), this, true)
        val a = context.obtainStyledAttributes(attrs, StyleableIds.CommonTitleBarView)
        // A missing attribute gives an empty title; the assignment runs through the setter, so the
        // text view is filled right away.
        title = a.getString(StyleableIds.CommonTitleBarView_title).orEmpty()
        a.recycle()
        // The same view that initSetting makes visible and gives its click block.
        setting = binding.titleSetting
        if (!isInEditMode) {
        }
    }

    fun initSetting(block: () -> Unit) {
        binding.titleSetting.setVisibleIf(true)
        binding.titleSetting.setThrottledClick {
            block()
        }
    }

    fun setOnBarClickListener(action: () -> Unit) {
        this.listener = OnClickListener { action() }
    }

    fun toggleStatus(visible: Boolean) {
        // Shows or hides the status holder in the inflated layout.
        binding.statusHolder.setVisibleIf(visible)
    }
}
