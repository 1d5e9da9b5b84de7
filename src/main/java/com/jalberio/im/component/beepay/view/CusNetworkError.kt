/*
 * Error panel with a reload button. The constructor inflates the binding into this vertical,
 * horizontally centred layout. bindReloadBlock stores the callback that a throttled click on the
 * reload button runs.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater

import app.binding.NetworkErrorBinding

import appcompat.widget.SkinCompatLinearLayout

import com.jalberio.im.component.utils.extension.setThrottledClick

class CusNetworkError @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : SkinCompatLinearLayout(context, attributeSet) {

    var binding: NetworkErrorBinding
    var reloadBlock: (() -> Unit)? = null

    init {
        binding = NetworkErrorBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Replaces any earlier callback. Until this is called, this class sets no click handler on the
     * reload button.
     */
    fun bindReloadBlock(block: () -> Unit) {
        this.reloadBlock = block
        binding.reload.setThrottledClick { invokeReload() }
    }

    companion object {
        private fun CusNetworkError.invokeReload() {
            reloadBlock?.invoke()
        }

    }
}
