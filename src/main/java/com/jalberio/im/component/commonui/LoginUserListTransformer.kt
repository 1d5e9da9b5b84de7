/*
 * Shrinks and fades each login-list item by its distance from the centre, and copies the name of
 * the item near the centre into a shared label.
 */
package com.jalberio.im.component.commonui

import logging.Logger
import android.view.View
import android.widget.TextView
import app.res2.ResourceIds
import kotlin.math.abs
import kotlin.math.max

class LoginUserListTransformer(val textView: TextView) :
    LoginUserListLayoutManager.ItemTransformer {
    override fun transformItem(
        layoutManager: LoginUserListLayoutManager,
        item: View,
        fraction: Float
    ) {
        item.pivotX = item.width / 2F
        item.pivotY = item.height / 2F
        // Scale drops by a third per unit of fraction and never goes below 0.53; for fraction 0.3
        // it is about 0.90, so alpha stays 1.
        val scale = max(1 - 0.333f * abs(fraction), 0.53f)
        Logger.d("LoginUserListTransformer transformItem fraction[$fraction] scale[$scale], alpha[$]")
        item.scaleX = scale
        item.scaleY = scale
        item.alpha = if (scale > 0.6f) 1f else scale
        if (abs(fraction) < 0.4) {
            val textView: TextView? =
                item.findViewById<TextView>(ResourceIds.tv_login_list_user_name)
            val text = textView?.text ?: ""
            this.textView.text = text
        }
        // True when scale is above 0.83, which is when the absolute fraction is below about 0.51.
        // Here textView is the constructor's label, because the local one ended with the block
        // above.
        if (scale / 0.83F > 1F) {
            item.alpha = 1F
            textView.alpha = 1F
        }
    }

}
