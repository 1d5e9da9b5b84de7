/*
 * Lays out two names joined by an arrow within a fixed width, shrinking one name so that both fit.
 * The views come from a layout inflated during construction, so every setter can use them at once.
 * setNames sets both texts and widths in one call. setFirstName and setSecondName only adjust the
 * first name's width against the second name's current size. setSecondNameVisible toggles the
 * arrow together with the second name. Widths are in pixels, with 237 dp as the default total.
 */
package com.jalberio.im.component.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import app.res2.LayoutRes2
import app.res2.ResourceIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.setVisibleIf

@StabilityInferred(parameters = 0)
class FeedChildCommentNamesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {

    lateinit var nameFirst: TextView
    lateinit var nameSecond: TextView
    lateinit var arrow: ImageView

    init {
        this.initView()
    }

    private fun initView() {
        val rootView = LayoutInflater.from(context).inflate(LayoutRes2.cus_feed_child_comment_names_view, this)
        nameFirst = rootView.findViewById(ResourceIds.tv_feed_child_comment_first_name)
        arrow = rootView.findViewById(ResourceIds.iv_feed_child_comment_arrow)
        nameSecond = rootView.findViewById(ResourceIds.tv_feed_child_comment_second_name)
    }

    /**
     * Measures the new text with the label's paint, and the second name with an unspecified
     * measure plus 14 dp. When the sum fits the total, the first name gets its text width;
     * otherwise it gets whatever the second leaves. For example, a 237 dp total and a 60 dp second
     * name cap the first name at 177 dp.
     */
    fun setFirstName(content: String, totalWidth: Int = 237.dpToPx()) {
        nameFirst.text = content
        val params = nameFirst.layoutParams
        val widthFirst = nameFirst.paint.measureText(nameFirst.text.toString())
        nameSecond.measure(0, 0)
        val widthSecond = nameSecond.measuredWidth + 14.dpToPx()
        if (widthFirst + widthSecond <= totalWidth) {
            params.width = widthFirst.toInt()
            nameFirst.setLayoutParams(params)
        } else {
            if (widthFirst + widthSecond > totalWidth) {
                params.width = totalWidth - widthSecond
                nameFirst.setLayoutParams(params)
            } else {
                params.width = widthFirst.toInt()
                nameFirst.setLayoutParams(params)
            }
        }
    }

    fun setNames(first: String, second: String = "", totalWidth: Int = 237.dpToPx()) {
        // With no second name, the first name spans the whole width and the arrow and second name
        // are hidden.
        if (second.isEmpty()) {
            this.nameFirst.text = first
            this.nameFirst.layoutParams.width = totalWidth
            this.nameSecond.setVisibleIf(false)
            this.arrow.setVisibleIf(false)
        } else {
            this.nameSecond.setVisibleIf(true)
            this.arrow.setVisibleIf(true)
            // 48 dp of the total is set aside before the names share the rest, so the default 237
            // dp leaves 189 dp.
            var totalWidth = totalWidth - 24.dpToPx() - 24.dpToPx()
            this.nameFirst.text = first
            this.nameSecond.text = second
            val firstWidth = this.nameFirst.paint.measureText(this.nameFirst.text.toString())
            val secondWidth = this.nameSecond.paint.measureText(this.nameSecond.text.toString())
            if (firstWidth + secondWidth <= totalWidth) {
                // When both texts fit, the method returns without touching either width, so widths
                // set by an earlier call stay in place.
                return
            } else {
                // Two overlong names each get half the room, using integer division. Otherwise the
                // first name is shrunk if it is the longer one, else the second is. For example,
                // 150 dp and 60 dp in 189 dp give the first name 129 dp and keep the second at its
                // own width.
                if (firstWidth >= totalWidth && secondWidth >= totalWidth) {
                    this.nameFirst.layoutParams.width = totalWidth / 2
                    this.nameSecond.layoutParams.width = totalWidth / 2
                } else if (firstWidth > secondWidth || firstWidth >= totalWidth) {
                    if (secondWidth >= firstWidth || secondWidth >= totalWidth) {
                        this.nameFirst.layoutParams.width = totalWidth / 2
                        this.nameSecond.layoutParams.width = totalWidth / 2
                    } else {
                        this.nameFirst.layoutParams.width = (totalWidth - secondWidth).toInt()
                    }
                } else {
                    this.nameSecond.layoutParams.width = (totalWidth - firstWidth).toInt()
                }
            }
        }
    }

    /**
     * The arrow and second name are shown only for non-empty text. The first name's width comes
     * from an unspecified measure. If the pair stays strictly under the total (setFirstName allows
     * equal), the first name keeps that width; otherwise it is cut to the total minus the second
     * name's text width and 14 dp.
     */
    fun setSecondName(content: String, totalWidth: Int = 237.dpToPx()) {
        arrow.setVisibleIf(content.isNotEmpty())
        nameSecond.setVisibleIf(content.isNotEmpty())
        nameFirst.measure(0, 0)
        val widthFirst = nameFirst.measuredWidth
        nameSecond.text = content
        val widthSecond = nameSecond.paint.measureText(nameSecond.text.toString()) + 14.dpToPx()
        if (widthFirst + widthSecond < totalWidth) {
            val newParams = nameFirst.layoutParams
            newParams.width = widthFirst
            nameFirst.setLayoutParams(newParams)
        } else {
            val newParams = nameFirst.layoutParams
            newParams.width = totalWidth - widthSecond.toInt()
            nameFirst.setLayoutParams(newParams)
        }
    }

    fun setSecondNameVisible(visible: Boolean) {
        arrow.setVisibleIf(visible)
        nameSecond.setVisibleIf(visible)
    }
}
