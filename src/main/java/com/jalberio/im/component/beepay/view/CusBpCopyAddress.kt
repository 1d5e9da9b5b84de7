/*
 * Shows a deposit address in a custom layout with two ways to copy it: a throttled button copies
 * the current text, and a long press on the address opens a small popup that copies it too. While
 * an address is pending, two placeholder views breathe through setBreathing. update fetches the
 * BTC and ETH addresses off the main thread and picks one by category, while setAddressDirectly
 * skips the fetch. The popup is built once in the constructor and reused for each long press.
 */
package com.jalberio.im.component.beepay.view

import logging.Logger
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.CopyAddressBinding
import app.binding.CopyBeeidPopBinding
import app.res2.StringResourceIds
import app.wallet.api.WalletManager
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.ClipboardHelper
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.copyToClipboard
import com.jalberio.im.component.utils.extension.setInvisibleOrVisible
import com.jalberio.im.component.utils.extension.setThrottledClickListener
import com.jalberio.im.component.utils.extension.showToast
import com.jalberio.wallet.model.BpDepoAddr
import constraint.SkinCompatConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.LoginRepository

class CusBpCopyAddress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SkinCompatConstraintLayout(context, attrs) {

    /**
     * Set first in init, because initPopup and every listener read it, so inflation must come
     * before them.
     */
    lateinit var binding: CopyAddressBinding
    var pop: PopupWindow? = null

    init {
        binding = CopyAddressBinding.inflate(LayoutInflater.from(context), this, true)
        binding.copyButton.setThrottledClickListener {
            ClipboardHelper.INSTANCE.copyText("", binding.addressDetail.text.toString())
            showToast(StringResourceIds.COPIED_TO_CLIPBORAD)
        }
        // Starts in the loading state, so the animation keeps running until update or
        // setAddressDirectly stops it.
        setBreathing(true)
        initPopup()
        binding.addressDetail.setOnLongClickListener {
            showPopup()
            return@setOnLongClickListener false
        }
    }

    private fun initPopup() {
        val popBinding = CopyBeeidPopBinding.inflate(LayoutInflater.from(context))
        // Measures with unspecified bounds so the popup window takes the content's natural width
        // and height.
        popBinding.root.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        pop = PopupWindow(popBinding.root, popBinding.root.measuredWidth, popBinding.root.measuredHeight)
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        pop!!.setBackgroundDrawable(BitmapDrawable())
        pop!!.isFocusable = true
        pop!!.isOutsideTouchable = true
        popBinding.root.setOnClickListener {
            copyToClipboard(binding.addressDetail.text.toString(), true)
            pop?.dismiss()
        }
    }

    private fun showPopup() {
        // Worked example: an anchor 200 wide and 40 high with a popup 60 high gives offsets (100,
        // -100), so the popup's bottom meets the address's top.
        val anchorView = binding.addressDetail
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Show the popup above the address, starting from its horizontal middle
        pop?.showAsDropDown(anchorView, anchorView.measuredWidth / 2, -anchorView.measuredHeight - pop!!.height)
    }

    private fun setBreathing(breath: Boolean) {
        if (breath) {
            binding.addressDetail.setInvisibleOrVisible(true)
            BreatheAnimationUtils.startBreatheAnimation(binding.boneOne)
            BreatheAnimationUtils.startBreatheAnimation(binding.boneTwo)
        } else {
            binding.addressDetail.setInvisibleOrVisible(false)
            BreatheAnimationUtils.stopBreatheAnimation(binding.boneOne)
            BreatheAnimationUtils.stopBreatheAnimation(binding.boneTwo)
        }
    }

    fun update(category: BeepayCategory): LifecycleOwner {
        // Precondition: the view's context must be a LifecycleOwner such as an activity, or this
        // cast throws. The fetch is tied to that owner's scope and is cancelled with it.
        val owner = context as LifecycleOwner
        owner.lifecycleScope.launch(Dispatchers.Main) {
            if (AppStatusManager.isProcessKilled()) return@launch
            try {
                setBreathing(true)
                // Empty default. When the fetch throws, getOrDefault keeps it, so both fields stay
                // unset and the later check leaves the text unchanged.
                var address = BpDepoAddr()
                withContext(Dispatchers.IO) {
                    if (AppStatusManager.isProcessKilled()) return@withContext
                    try {
                        address = runCatching {
                            WalletManager.UserService.fetchDepositAddress(LoginRepository.uid)
                        }.getOrDefault(address)
                        // Keep the loading state a little longer when the address is incomplete
                        if (address.btc.isNullOrEmpty() || address.eth.isNullOrEmpty()) {
                            // The delay runs on the IO dispatcher inside withContext, so the main
                            // thread is not blocked.
                            delay(1000)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(e.message ?: "")
                    }
                }
                val btc = address.btc
                val eth = address.eth
                setBreathing(false)

                // Returns if either address is missing, even when only the other one would be
                // shown, so the old text remains.
                if (btc.isNullOrEmpty() || eth.isNullOrEmpty()) return@launch

                // BTC shows the btc address, while ETH, USDC and USDT all share the eth address.
                when (category) {
                    BeepayCategory.BTC -> binding.addressDetail.text = btc
                    BeepayCategory.ETH, BeepayCategory.USDC, BeepayCategory.USDT -> binding.addressDetail.text = eth
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.message ?: "")
            }
        }
        // Returns the owner so callers can reuse the lifecycle the fetch runs in.
        return owner
    }

    /**
     * Same steps as setBreathing(false), then sets the given text, with no fetch and no check on
     * empty input.
     */
    fun setAddressDirectly(address: String) {
        binding.addressDetail.setInvisibleOrVisible(false)
        BreatheAnimationUtils.stopBreatheAnimation(binding.boneOne)
        BreatheAnimationUtils.stopBreatheAnimation(binding.boneTwo)
        binding.addressDetail.text = address
    }
}
