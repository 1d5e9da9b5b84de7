package com.jalberio.im.component.commonui.textview

import android.content.Context
import android.os.Build
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import com.jalberio.im.component.commonui.textview.link.LinkTextView

/**
 * A LinkTextView that shows at most [COLLAPSED_LINES] lines until tapped; a tap expands it to the
 * whole text and the next tap collapses it again. Text is given through setOriginalText.
 */
class ExpandableTextView : LinkTextView {

    var collapsed = true
        private set

    private var originalText: CharSequence = ""

    private var needContentClick = true

    private var animationEndAction: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // disableClick (SelectableTextView's) also turns off expanding and collapsing on tap.
        setOnClickListener {
            if (!disableClick && needContentClick && needExpand()) toggle()
        }
    }

    fun setOriginalText(text: CharSequence) {
        originalText = text
        applyCollapsed()
        setText(text)
    }

    fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed
        applyCollapsed()
        // The action is told whether the text is now expanded.
        animationEndAction?.invoke(!collapsed)
    }

    /** Expands the text when collapsed, collapses it otherwise. */
    fun toggle() = setCollapsed(!collapsed)

    /** Whether a tap on the text itself expands and collapses it; true by default. */
    fun setNeedContentClick(need: Boolean) {
        needContentClick = need
    }

    /**
     * The words offering to expand the text. This view marks cut text with an ellipsis only, so
     * they are not drawn.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setExpandAction(action: CharSequence) {
    }

    /** Runs after each expand (true) or collapse (false). */
    fun setAnimationEndAction(action: ((Boolean) -> Unit)?) {
        animationEndAction = action
    }

    /** True when the whole text takes more lines than the collapsed view shows. */
    fun needExpand(): Boolean {
        val width = width - paddingLeft - paddingRight
        if (width <= 0 || originalText.isEmpty()) return false
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(originalText, 0, originalText.length, paint, width)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setIncludePad(includeFontPadding)
                .build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(originalText, paint, width, android.text.Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, includeFontPadding)
        }
        return layout.lineCount > COLLAPSED_LINES
    }

    private fun applyCollapsed() {
        if (collapsed) {
            maxLines = COLLAPSED_LINES
            ellipsize = TextUtils.TruncateAt.END
        } else {
            maxLines = Int.MAX_VALUE
            ellipsize = null
        }
    }

    companion object {
        const val COLLAPSED_LINES = 4
    }
}
