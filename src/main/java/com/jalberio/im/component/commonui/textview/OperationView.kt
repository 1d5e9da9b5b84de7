/*
 * Builds a floating menu of message operations and places it next to a touched message. The
 * constructor flags decide which operations init puts into operationList, and in what order. init
 * then calls generateLayoutStyle, which turns that list into a shadowed card with one tappable row
 * per operation. A tapped row passes its OperationItem to the listener registered through
 * setOperationClickListener. After building, callers measure and place the menu with update or
 * updateInConversation, and they can hide or show the forward entry with toggleForward.
 */
package com.jalberio.im.component.commonui.textview

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import appcompat.widget.SkinCompatLinearLayout
import card.widget.SkinCompatCardView
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.utils.DimensionUtils
import com.jalberio.im.component.utils.extension.dpToPx
import com.jalberio.im.component.utils.extension.getColorRes
import com.jalberio.im.component.utils.extension.getDimensionPx
import com.jalberio.im.component.utils.extension.getDrawableOrNull
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isAtLeastP
import com.jalberio.im.component.utils.extension.setRoundCornerOutline
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.component.utils.extension.toSkinColor
import com.jalberio.im.component.utils.extension.toSkinDrawable
import com.jalberio.im.core.BaseActivity
import logging.Logger
import app.res2.ColorIds
import app.res2.DimenRes
import app.res2.DrawableIds
import app.res2.StringResourceIds
import java.util.Locale

/**
 * Floating menu of message operations (reply, copy, delete, forward, select, translate, ...).
 */
class OperationView : SkinCompatLinearLayout {

    /**
     * Ordered operations filled by init. Each layout builder walks this list, so its order is the
     * on-screen order of the rows.
     */
    private val operationList = mutableListOf<OperationItem>()
    /**
     * Screen size cached at the end of each layout builder. It stays 0 until a builder has run,
     * and update uses screenHeight to split the screen into fifths.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Read from resources while the instance is being constructed. This is the horizontal margin
     * used to decide whether the menu fits when aligned to the item's right edge.
     */
    private val MIN_MARGIN_LEFT_RIGHT = context.resources.getDimensionPixelOffset(DimenRes.dp16)
    /**
     * Vertical gap kept between the touched item and the menu, both above and below it.
     */
    private val MIN_MARGIN_TOP = context.resources.getDimensionPixelOffset(DimenRes.dp25)
    private var listener: OperationItemClickListener? = null
    /**
     * Triangle pointer view. Only generateLayoutOldStyle assigns it; while it is null, setArrow
     * and setArrowMargin return without doing anything.
     */
    private var arrow: View? = null
    /**
     * Chooses between skin-aware drawables and plain drawables in the code paths that read it.
     * Only the flag constructor sets it; the XML constructors leave it false.
     */
    private var needDark = false

    /**
     * Each flag adds or removes one operation. init fixes the row order, not the order of these
     * parameters.
     */
    constructor(
        context: Context,
        needCopyItem: Boolean = true,
        needForwardItem: Boolean = true,
        needReply: Boolean = true,
        needSelect: Boolean = true,
        needDelete: Boolean = true,
        needRecall: Boolean = false,
        needDark: Boolean = false,
        needSelectAll: Boolean = false,
        needTranslate: Boolean = false,
        needSaveCloud: Boolean = false,
        needAddSticker: Boolean = false
    ) : super(context) {
        // Assigned before init runs, so any builder that reads needDark already sees the caller's
        // value.
        this.needDark = needDark
        init(
            context,
            needCopyItem,
            needForwardItem,
            needReply,
            needSelect,
            needDelete,
            needRecall,
            needTranslate,
            needSaveCloud,
            needSelectAll,
            needAddSticker
        )
    }

    /**
     * Inflation path: init's defaults give reply, copy, delete, forward and select, in that order.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }


    /**
     * Builds a horizontal bar of plain text labels with transparent 1px spacers between them,
     * followed by the arrow view, which is added after the bar and so sits below it.
     */
    private fun generateLayoutOldStyle() {
        val marginLeftAndRight = 12

        val operationLayout = LinearLayout(context)
        operationLayout.orientation = LinearLayout.HORIZONTAL
        if (!needDark) operationLayout.background =
            getDrawableOrNull(DrawableIds.shape_solid_black_radiu_5)
        else operationLayout.background = DrawableIds.shape_solid_black_radiu_5.toSkinDrawable()
        operationLayout.setPadding(marginLeftAndRight.dpToPx(), 0, marginLeftAndRight.dpToPx(), 0)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        operationLayout.layoutParams = layoutParams

        for (i in 0 until operationList.size) {
            val operationItem = operationList[i]
            val tvOperation = TextView(context)
            tvOperation.text = operationItem.name

            // Under a Russian locale with more than two operations, labels get WRAP_CONTENT height
            // so longer text can wrap. Otherwise the height is fixed at 35dp.
            val height =
                if (Locale.getDefault().language == "ru" && operationList.size > 2) ViewGroup.LayoutParams.WRAP_CONTENT else 35.dpToPx()
            if (Locale.getDefault().language == "ru" && operationList.size > 2) {
                when (tvOperation.text) {
                    getStringOrEmpty(StringResourceIds.COPY_BUTTON) -> {
                        60.dpToPx()
                    }

                    getStringOrEmpty(StringResourceIds.SELECT) -> {
                        60.dpToPx()
                    }

                    getStringOrEmpty(StringResourceIds.DELETE_BUTTON) -> {
                        60.dpToPx()
                    }

                    else -> {
                        45.dpToPx()
                    }
                }
            }
            // measure(0, 0) uses an UNSPECIFIED spec, so measuredWidth is the label's natural text
            // width, which is then fixed into its layout params.
            tvOperation.measure(0, 0)
            tvOperation.layoutParams = ViewGroup.MarginLayoutParams(
                tvOperation.measuredWidth,
                height
            )
            tvOperation.gravity = Gravity.CENTER
            tvOperation.setTextColor(Color.WHITE)
            tvOperation.textSize = 14f
            // Tagging the label with its own text lets toggleForward find the forward label
            // through findViewWithTag.
            tvOperation.tag = tvOperation.text
            tvOperation.setOnClickListener {
                notifyOperationClick(this, operationItem, it)
            }
            operationLayout.addView(tvOperation)

            val textRes = getStringOrEmpty(StringResourceIds.MESSAGE_OPERATION_FORWARD)
            // The spacer added after the forward label gets TAG_FORWARD_DIVIDER, so it is hidden
            // or shown together with that label.
            val isForward = tvOperation.tag == textRes
            // No spacer follows the last label.
            if (i != operationList.size - 1) {
                val divider = View(context)
                divider.setBackgroundColor(Color.TRANSPARENT)
                val margin = if (Locale.getDefault().language == "ru") {
                    6.dpToPx()
                } else {
                    marginLeftAndRight.dpToPx()
                }
                // The spacer is 1px wide with MATCH_PARENT height (-1). Its side margins are 6dp
                // under a Russian locale and 12dp otherwise.
                val params = LinearLayout.LayoutParams(1, -1).apply {
                    setMargins(margin, 0, margin, 0)
                }
                divider.layoutParams = params
                if (isForward) {
                    divider.tag = TAG_FORWARD_DIVIDER
                }
                operationLayout.addView(divider)
            }
        }

        // Vertically centres the Select and Delete labels inside the taller bar by giving each a
        // top margin of half the height difference. Example: a 90px bar with a 40px label gives a
        // 25px top margin.
        if (Locale.getDefault().language == "ru" && operationList.size > 2) {
            operationLayout.measure(0, 0)
            for (index in 0 until operationLayout.childCount) {
                val view = operationLayout.getChildAt(index)

                if (view is TextView) {
                    view.measure(0, 0)
                    val lpAvatar = view.layoutParams as ViewGroup.MarginLayoutParams
                    if (view.text.toString() == getStringOrEmpty(StringResourceIds.SELECT) || view.text.toString() == getStringOrEmpty(
                            StringResourceIds.DELETE_BUTTON
                        )
                    ) {
                        lpAvatar.setMargins(
                            0,
                            (operationLayout.measuredHeight - view.measuredHeight) / 2,
                            0,
                            0
                        )
                        view.layoutParams = lpAvatar
                    }
                }
            }
        }


        // An 8dp square triangle that starts pointing down. setArrow and setArrowMargin later swap
        // its drawable and move it above or below the bar.
        this.arrow = View(context)
        if (!needDark) this.arrow!!.background = getDrawableOrNull(DrawableIds.triangle_down)
        else this.arrow!!.background = DrawableIds.triangle_down.toSkinDrawable()
        val arrowParams = RelativeLayout.LayoutParams(
            resources.getDimensionPixelOffset(DimenRes.dp8),
            resources.getDimensionPixelOffset(DimenRes.dp8)
        )
        this.arrow!!.layoutParams = arrowParams

        addView(operationLayout)
        addView(this.arrow)

        // Cached only after the views exist; update reads screenHeight when placing the menu.
        this.screenWidth = DimensionUtils.getScreenWidth()
        this.screenHeight = DimensionUtils.getScreenHeight()
    }

    /**
     * Builds a vertical list on a rounded background. Each row holds an icon followed by its
     * label, and a second pass gives every label the same width so the icons and text line up.
     */
    private fun generateLayoutNewStyle() {
        val marginLeftAndRight = 12

        val operationLayout = LinearLayout(context)
        operationLayout.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        operationLayout.layoutParams = lp
        operationLayout.measure(0, 0)
        operationLayout.setRoundCornerOutline(4.dpToPx())
        operationLayout.setPadding(4.dpToPx(), 3.dpToPx(), 4.dpToPx(), 3.dpToPx())
        operationLayout.background =
            ColorIds.pop_options_bg_color.toSkinDrawable()

        // Minimum label width. The loop raises it to the widest measured label.
        var textWidth = 60.dpToPx()

        operationList.forEachIndexed { index, operationItem ->
            val item = operationItem ?: return@forEachIndexed
            //添加操作按钮
            val tvIcon = ImageView(context)
            val lpIcon = ViewGroup.MarginLayoutParams(19.dpToPx(), 20.dpToPx())
            tvIcon.layoutParams = lpIcon
            // Maps the action codes assigned in init to icons. Any code not listed here gets the
            // reply icon.
            val icon: Int = when (operationItem.action) {
                1 -> DrawableIds.ic_op_copy
                9 -> DrawableIds.ic_op_reply
                4 -> DrawableIds.ic_op_forward
                5 -> DrawableIds.ic_op_delete
                8 -> DrawableIds.ic_op_select
                2 -> DrawableIds.ic_op_select_all
                7 -> DrawableIds.ic_op_unsend
                10 -> DrawableIds.ic_op_translate
                11 -> DrawableIds.ic_op_save_to_cloud
                else -> DrawableIds.ic_op_reply
            }
            tvIcon.setBackgroundResource(icon)

            val tvOperation = TextView(context)
            tvOperation.text = operationItem.name
            tvOperation.measure(0, 0)
            // Example: if the labels measure 50dp and 72dp, textWidth ends at 72dp, because the
            // 60dp starting value is only a floor.
            textWidth = textWidth.coerceAtLeast(tvOperation.measuredWidth)
            tvOperation.layoutParams = ViewGroup.MarginLayoutParams(tvOperation.measuredWidth ,-2 ).apply {
               marginStart = 10.dpToPx()
            }
            tvOperation.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            tvOperation.setTextColor(getColorRes(ColorIds.gray_d5d5d5))
            tvOperation.textSize = 13f
            tvOperation.tag = tvOperation.text

            val ll = LinearLayout(context)
            ll.setPadding(marginLeftAndRight.dpToPx(), 0, marginLeftAndRight.dpToPx(), 0)
            ll.orientation = LinearLayout.HORIZONTAL
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 34.dpToPx())
            // The first row gets no top margin; each later row is pushed 3dp below the one before
            // it.
            lp.setMargins(0, if (index == 0) 0 else 3.dpToPx(), 0, 0)
            ll.layoutParams = lp
            ll.gravity = Gravity.CENTER
            ll.addView(tvIcon)
            ll.addView(tvOperation)
            // The whole row is the touch target, and it passes the item straight to the listener.
            // Taps do nothing while no listener is set.
            ll.setOnClickListener {
                listener?.onOperationClick(item)
            }
            operationLayout.addView(ll)

        }
        // Give all labels the width of the widest one
        operationList.forEachIndexed { index, operationItem ->
            val view = operationLayout.findViewWithTag<TextView>(operationItem?.name)
            view?.layoutParams?.apply {
                width = textWidth
            }
        }

        addView(operationLayout)
        this.screenWidth = DimensionUtils.getScreenWidth()
        this.screenHeight = DimensionUtils.getScreenHeight()
    }

    /**
     * Builds the layout that init uses: a card with 5dp elevation, 8dp corners and compat padding,
     * holding a vertical list of rows. Each row shows its label on the left and its icon on the
     * right. A 1px divider separates rows, and all labels are widened to the widest one.
     */
    private fun generateLayoutStyle() {
        val cardView = SkinCompatCardView(context)
        // outlineAmbientShadowColor is only available from API 28 (P), so older devices keep the
        // default shadow colour.
        if (isAtLeastP()) {
            cardView.outlineAmbientShadowColor =
                ColorIds.conversation_pop_options_shadows_color.toSkinColor()
        }
        cardView.cardElevation = 5.dpToPx().toFloat()
        cardView.radius = 8.dpToPx().toFloat()
        cardView.useCompatPadding = true

        val operationLayout = LinearLayout(context)
        operationLayout.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        operationLayout.layoutParams = lp
        operationLayout.measure(0, 0)
        operationLayout.setPadding(0, 3.dpToPx(), 0, 3.dpToPx())
        operationLayout.background = ColorIds.conversation_pop_options_bg_color.toSkinDrawable()

        // Labels are at least 155dp wide. Example: labels of 120dp and 170dp give every label
        // 170dp, while labels all under 155dp stay at 155dp.
        var textWidth = 155.dpToPx()

        operationList.forEachIndexed { index, operationItem ->
            val item = operationItem ?: return@forEachIndexed
            //添加操作按钮
            val tvIcon = ImageView(context)
            val lpIcon = ViewGroup.MarginLayoutParams(19.dpToPx(), 20.dpToPx())
            tvIcon.layoutParams = lpIcon
            // Same action-to-icon mapping as the other list builder, plus code 6 for
            // add-to-sticker. Unlisted codes fall back to the reply icon.
            val icon: Int = when (operationItem.action) {
                1 -> DrawableIds.ic_op_copy
                9 -> DrawableIds.ic_op_reply
                4 -> DrawableIds.ic_op_forward
                5 -> DrawableIds.ic_op_delete
                8 -> DrawableIds.ic_op_select
                6 -> DrawableIds.ic_op_addsticker
                2 -> DrawableIds.ic_op_select_all
                7 -> DrawableIds.ic_op_unsend
                10 -> DrawableIds.ic_op_translate
                11 -> DrawableIds.ic_op_save_to_cloud
                else -> DrawableIds.ic_op_reply
            }
            // Loaded through the skin helper so the icon follows the current skin.
            tvIcon.background = icon.toSkinDrawable()

            val tvOperation = TextView(context)
            tvOperation.text = operationItem.name
            tvOperation.measure(0, 0)
            textWidth = textWidth.coerceAtLeast(tvOperation.measuredWidth)
            tvOperation.layoutParams =
                ViewGroup.MarginLayoutParams(tvOperation.measuredWidth, -2)
            tvOperation.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            tvOperation.setTextColor(ColorIds.conversation_pop_options_text_color.toSkinColor())
            tvOperation.textSize = 13f
            // The text tag lets the width pass below and toggleForward find this label by its
            // text.
            tvOperation.tag = tvOperation.text

            val ll = LinearLayout(context)
            ll.setPadding(12.dpToPx(), 0, 8.dpToPx(), 0)
            ll.orientation = LinearLayout.HORIZONTAL
            val lp =
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 34.dpToPx())
            ll.layoutParams = lp
            ll.gravity = Gravity.CENTER
            // Action 4 is forward, as set in init. Tagging the row lets toggleForward hide the
            // whole row, icon included.
            if (item.action == 4) {
                ll.tag = TAG_FORWARD_ROW
            }
            ll.addView(tvOperation)
            ll.addView(tvIcon)
            ll.setOnClickListener {
                listener?.onOperationClick(item)
            }
            operationLayout.addView(ll)

            // Dividers go between rows only, so n operations produce n-1 dividers. The divider
            // after the forward row carries TAG_FORWARD_DIVIDER so it disappears together with
            // that row.
            if (index != operationList.lastIndex) {
                val lineContent = View(context)
                val lpLine = LayoutParams(LayoutParams.MATCH_PARENT, 1)

                lineContent.layoutParams = lpLine
                if (item.action == 4) {
                    lineContent.tag = TAG_FORWARD_DIVIDER
                }
                lineContent.background =
                    ColorIds.conversation_pop_options_divider_color.toSkinDrawable()
                operationLayout.addView(lineContent)
            }
        }
        // Give all labels the width of the widest one
        operationList.forEachIndexed { index, operationItem ->
            val view = operationLayout.findViewWithTag<TextView>(operationItem?.name)
            view?.layoutParams?.apply {
                width = textWidth
            }
        }

        cardView.addView(operationLayout)
        addView(cardView)
        this.screenWidth = DimensionUtils.getScreenWidth()
        this.screenHeight = DimensionUtils.getScreenHeight()
    }

    /**
     * Fills operationList in a fixed order: reply(9), copy(1), delete(5), add sticker(6),
     * unsend(7), save to cloud(11), forward(4), select all(2), select(8), translate(10). Then it
     * builds the card. The numbers are the action codes the builders map to icons and that the
     * listener receives.
     */
    private fun init(context: Context, needCopyItem: Boolean = true, needForwardItem: Boolean = true,
                     needReply: Boolean = true, needSelect: Boolean = true, needDelete: Boolean = true,
                     needRecall: Boolean = false, needTranslate: Boolean = false,
                     needSaveCloud: Boolean = false, needSelectAll: Boolean = false,
                     needAddSticker:Boolean = false) {
        orientation = LinearLayout.VERTICAL

        if (needReply) {
            //添加回复按钮
            operationList.add(
                OperationItem().apply {
                    action = 9
                    name =
                        context.getString(StringResourceIds.REPLY)
                }
            )
        }

        if (needCopyItem) {
            //添加复制按钮
            operationList.add(
                OperationItem().apply {
                    action = 1
                    name =
                        context.getString(StringResourceIds.COPY_BUTTON)
                }
            )
        }

        if (needDelete) {
            //添加删除按钮
            operationList.add(
                OperationItem().apply {
                    action = 5
                    name =
                        context.getString(StringResourceIds.DELETE_BUTTON)
                }
            )
        }

        if (needAddSticker) {
            operationList.add(
                OperationItem().apply {
                    action = 6
                    name =
                        context.getString(StringResourceIds.ADD_TO_STICKER)
                }
            )
        }
        // Recall replaces delete: every action-5 entry is removed, then unsend is appended.
        // Example: the default flags plus needRecall give reply, copy, unsend, forward, select.
        if (needRecall) {
            //删除删除按钮
            val iterator = operationList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().action == 5) {
                    iterator.remove()
                }
            }
            //添加撤回按钮
            operationList.add(
                OperationItem().apply {
                    action = 7
                    name =
                        context.getString(StringResourceIds.UNSEND)
                }
            )
        }

        if (needSaveCloud) {
            operationList.add(
                OperationItem().apply {
                    action = 11
                    name =
                        context.getString(StringResourceIds.SAVE_TO_KVS4)
                }
            )
        }

        if (needForwardItem) {
            //添加转发按钮
            operationList.add(
                OperationItem().apply {
                    action = 4
                    name =
                        context.getString(StringResourceIds.MESSAGE_OPERATION_FORWARD)
                }
            )
        }

        if (needSelectAll) {
            operationList.add(
                OperationItem().apply {
                    action = 2
                    name =
                        context.getString(StringResourceIds.SELECT_ALL)
                }
            )
        }

        if (needSelect) {
            //添加选择按钮
            operationList.add(
                OperationItem().apply {
                    action = 8
                    name =
                        context.getString(StringResourceIds.SELECT)
                }
            )
        }

        if (needTranslate) {
            operationList.add(
                OperationItem().apply {
                    action = 10
                    name = context.getString(StringResourceIds.TRANSLATE)
                }
            )
        }

        // A transparent container means only the card and its shadow are visible.
        setBackgroundColor(Color.TRANSPARENT)
        generateLayoutStyle()
    }

    /**
     * Redraws after the skin changes so the skin-aware colours and drawables are repainted.
     */
    override fun applySkin() {
        super.applySkin()
        invalidate()
    }

    /**
     * Points the arrow down or up and shifts it horizontally. x is an offset from this view's own
     * left edge, as computed by update.
     */
    fun setArrow(down: Boolean, x: Int) {
        if (this.arrow == null) {
            return
        }

        if (!needDark) {
            if (down) {
                val bg = getDrawableOrNull(DrawableIds.triangle_down)
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                // Removing and re-adding the arrow moves it in the vertical child order. Appended
                // last, it sits below the menu and points down; inserted at index 0, it sits above
                // the menu and points up.
                this.addView(this.arrow)
            } else {
                val bg = getDrawableOrNull(DrawableIds.triangle_up)
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow, 0)
            }
        } else {
            if (down) {
                val bg = DrawableIds.triangle_down.toSkinDrawable()
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow)
            } else {
                val bg = DrawableIds.triangle_up.toSkinDrawable()
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow, 0)
            }
        }
        this.arrow!!.x = x.toFloat()
        invalidate()
    }

    /**
     * Same up/down repositioning as setArrow, but places the arrow with a layout left margin
     * instead of a translated x.
     */
    fun setArrowMargin(leftMargin: Int, isDown: Boolean) {
        if (this.arrow == null) {
            return
        }

        if (!needDark) {
            if (isDown) {
                val bg = getDrawableOrNull(DrawableIds.triangle_down)
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow)
            } else {
                val bg = getDrawableOrNull(DrawableIds.triangle_up)
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow, 0)
            }
        } else {
            if (isDown) {
                val bg = DrawableIds.triangle_down.toSkinDrawable()
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow)
            } else {
                val bg = DrawableIds.triangle_up.toSkinDrawable()
                this.arrow!!.background = bg
                this.removeView(this.arrow)
                this.addView(this.arrow, 0)
            }
        }
        // The cast expects LinearLayout params on the arrow, since the arrow is a child of this
        // LinearLayout.
        val lp = this.arrow!!.layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = leftMargin
        this.arrow!!.layoutParams = lp
    }

    fun setOperationClickListener(listener: OperationItemClickListener?) {
        this.listener = listener
    }

    /**
     * Called with no argument, this hides the forward entry; pass true to show it again.
     */
    fun toggleForward(visible: Boolean = false) {
        // This finds the first view whose tag equals the forward label text, which is the label's
        // own tag. The forward row and the divider are hidden or shown along with it when they exist.
        val tvForward =
            findViewWithTag<View>(getStringOrEmpty(StringResourceIds.MESSAGE_OPERATION_FORWARD))
        tvForward?.setVisibleIf(visible)
        findViewWithTag<View>(TAG_FORWARD_ROW)?.setVisibleIf(visible)
        val forwardDivider = findViewWithTag<View>(TAG_FORWARD_DIVIDER)
        forwardDivider?.setVisibleIf(visible)
    }

    /**
     * Places the menu above or below the touched item, within screen limits, and then points the
     * arrow at the midpoint of the two points. leftTopPoint and rightBottomPoint give the item's
     * vertical span, and touchRect gives its horizontal bounds.
     */
    fun update(leftTopPoint: Point, rightBottomPoint: Point, touchRect: Rect) {
        // 箭头位置
        val arrowPosX = if (rightBottomPoint.x >= leftTopPoint.x) {
            (rightBottomPoint.x + leftTopPoint.x) / 2
        } else {
            leftTopPoint.x
        }

        // The menu must be measured before placement, since its width and height determine x and
        // y.
        measure(0, 0)
        val width = measuredWidth
        val height = measuredHeight
        // Example: touchRect.right 900, width 500 and a 48px margin give 352, which is positive,
        // so the menu is right-aligned to the item. Otherwise it is left-aligned.
        val rightPosition = touchRect.right - width - MIN_MARGIN_LEFT_RIGHT
        val newPosX = if (rightPosition > 0) {
            // Align with the right edge of the touched item
            touchRect.right - width + getDimensionPx(DimenRes.dp_msg_bubble_left_arrow_padding_end)
                .toInt()
        } else {
            // Align with the left edge of the touched item
            touchRect.left - getDimensionPx(DimenRes.dp_msg_bubble_left_arrow_padding_end)
                .toInt()
        }
        val top = leftTopPoint.y - MIN_MARGIN_TOP - height
        var isArrowDown: Boolean
        var topY: Int
        // If the above-item position would land in the top fifth of the screen, the menu moves
        // below the item and the arrow points up.
        if (top < screenHeight / 5) {
            // 重画在下方
            isArrowDown = false
            topY = rightBottomPoint.y + MIN_MARGIN_TOP
        } else {
            isArrowDown = true
            topY = top
        }
        // If the below position lands in the bottom fifth, the menu goes back above. If that is
        // also in the top fifth, it is centred on the item's midpoint, clamped between 75dp and
        // the screen height minus the navigation bar and 20dp. Example with a 2000px screen: top
        // 25, bottom 1775 and a span of 300–1700 give y 1000.
        if (topY > screenHeight / 5 * 4) {
            isArrowDown = true
            topY = top

            //位置重叠
            if (topY < screenHeight / 5) {
                val minMargin = 75.dpToPx()
                val maxMargin = screenHeight -
                        ImmersionBar.getNavigationBarHeight(context as BaseActivity) - 20.dpToPx()

                val middleY = ((leftTopPoint.y + rightBottomPoint.y) / 2)
                    .coerceAtMost(maxMargin).coerceAtLeast(minMargin)

                // In the centred case, the arrow points down only when the above position is
                // off-screen (negative).
                isArrowDown = topY < 0
                topY = middleY
            }
        }
        // Setting x and y positions the view through translation within its parent, so the parent
        // must leave it free to be placed at these coordinates.
        x = newPosX.toFloat()
        y = topY.toFloat()
        Logger.d("OperationView position update [$newPosX, $topY]")
        // The arrow offset is relative to the menu's new x, so it has to be computed after x is
        // set.
        setArrow(isArrowDown, (arrowPosX - x).toInt())
    }

    /**
     * Conversation-screen placement without an arrow. Compared with update, it adds an extra 5dp
     * horizontal shift, leaves only half the gap above the item, and keeps the menu between 25dp
     * from the top and the navigation bar at the bottom.
     */
    fun updateInConversation(
        leftTopPoint: Point,
        rightBottomPoint: Point,
        touchRect: Rect
    ) {
        val xLeftTop = leftTopPoint.x
        val xRightTop = rightBottomPoint.x
        measure(0, 0)
        val width = measuredWidth
        val height = measuredHeight
        // Same fit test as update. Example: right 900, width 500, margin 48 → 352 > 0, so the menu
        // is right-aligned and shifted 5dp further right.
        val rightPosition = touchRect.right - width - MIN_MARGIN_LEFT_RIGHT
        val newPosX = if (rightPosition > 0) {
            // Align with the right edge of the touched item
            touchRect.right - width + getDimensionPx(DimenRes.dp_msg_bubble_left_arrow_padding_end)
                .toInt() + 5.dpToPx()
        } else {
            // Align with the left edge of the touched item
            touchRect.left - getDimensionPx(DimenRes.dp_msg_bubble_left_arrow_padding_end)
                .toInt() - 5.dpToPx()
        }
        var topY = 0
        //头部则显示在下方
        topY = if (leftTopPoint.y - MIN_MARGIN_TOP - height < 25.dpToPx()) {
            rightBottomPoint.y + MIN_MARGIN_TOP
        } else {
            leftTopPoint.y - MIN_MARGIN_TOP / 2 - height
        }
        // Keeps the menu from overlapping the top 25dp of the screen.
        topY = topY.coerceAtLeast(25.dpToPx())
        //尾部则显示在下方
        val maxTopY = DimensionUtils.getScreenHeight()
        // The menu's bottom stays MIN_MARGIN_TOP above the screen height minus ImmersionBar.getNavigationBarHeight. This also
        // needs the context to be a BaseActivity.
        topY = topY.coerceAtMost(
            maxTopY - ImmersionBar.getNavigationBarHeight(
                context as BaseActivity
            ) - height - MIN_MARGIN_TOP
        )
        // If the bottom clamp pushed the menu above 25dp (the menu is taller than the space), it
        // falls back to sitting below the item, even if that overflows the bottom.
        if (topY < 25.dpToPx()) {
            topY = rightBottomPoint.y + MIN_MARGIN_TOP
        }
        x = newPosX.toFloat()
        y = topY.toFloat()
        Logger.d("OperationView position updateInConversation [$newPosX, $topY]")
    }

    /**
     * Receives the OperationItem of the tapped row, with its action code and label, so the caller
     * can tell which operation was chosen.
     */
    interface OperationItemClickListener {
        fun onOperationClick(item: OperationItem)
    }

    /**
     * Tag strings that mark the forward row and the divider after it. toggleForward looks both up
     * by these tags.
     */
    companion object {
        private const val TAG_FORWARD_DIVIDER = "forward_divider"
        private const val TAG_FORWARD_ROW = "forward_row"

        /**
         * Click path used by the old-style labels. It reads the view's private listener and passes
         * only the item on.
         */
        private fun notifyOperationClick(
            view:  OperationView,
            operationItem: OperationItem,
            itemView: View
        ) {
            view.listener?.onOperationClick(operationItem)
        }
    }
}
