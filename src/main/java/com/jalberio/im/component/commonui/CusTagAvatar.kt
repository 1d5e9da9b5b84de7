/*
 * Builds a round avatar with a small tag image pinned to its bottom-end corner. Both views are
 * created and given fixed dp sizes once, when the layout is constructed.
 */
package com.jalberio.im.component.commonui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.utils.extension.dpToPx
import de.hdodenhof.circleimageview.CircleImageView

class CusTagAvatar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatFrameLayout(context, attrs) {
    var tag: ImageView? = null
    var avatar: CircleImageView? = null

    init {
        initView()
    }

    private fun initView() {
        val avatarSize = 35
        val tagSize = 14
        layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        avatar = CircleImageView(this.context)
        tag = ImageView(this.context)
        // Views are added before they are sized because addView gives each child default
        // FrameLayout params. Before that, their layoutParams is null and the safe calls below
        // would do nothing. The tag is added second so it draws over the avatar.
        addView(avatar)
        addView(tag)
        avatar?.layoutParams?.width = avatarSize.dpToPx()
        avatar?.layoutParams?.height = avatarSize.dpToPx()

        val tagLp = (tag?.layoutParams as? FrameLayout.LayoutParams)
        tagLp?.gravity = Gravity.BOTTOM or Gravity.END
        tag?.layoutParams?.width = tagSize.dpToPx()
        tag?.layoutParams?.height = tagSize.dpToPx()
    }
}
