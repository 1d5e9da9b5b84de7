/*
 * Fills the transaction detail card. Each setter writes one row's text into a LinkTextView and
 * then turns off that view's message actions. setLoading swaps between a skeleton of breathing
 * placeholder views and the real content, so callers pass true before data arrives and false after
 * the setters have run. The hash and fee rows hide themselves based on the value they receive. The
 * address row needs two calls: setFromTo picks its title and setAddress writes its text.
 */
package com.jalberio.im.component.beepay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.BeepayTransDetailViewBinding
import app.res2.StringResourceIds
import appcompat.widget.SkinCompatFrameLayout
import com.jalberio.im.component.commonui.textview.link.LinkTextView
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.BeepayTransCategory
import com.jalberio.im.component.utils.extension.formatTime
import com.jalberio.im.component.utils.extension.getTransCategoryLabel
import com.jalberio.im.component.utils.extension.BreatheAnimationUtils
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.isBeepayAddress
import com.jalberio.im.component.utils.extension.setVisibleIf
import java.math.BigDecimal

/**
 *  @name 交易记录明细View
 */
class CusBpTransDetail @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) :
    SkinCompatFrameLayout(
        context, attrs
    ) {
    /**
     * Inflated once at construction with this view as parent; every setter below reads and writes
     * its views through this binding.
     */
    var binding = BeepayTransDetailViewBinding
        .inflate(LayoutInflater.from(context), this)

    // 隐藏地址及其标题
    fun hideAddresses() {
        binding.transAddress.setVisibleIf(false)
        binding.transAddressHead.setVisibleIf(false)
    }

    // 禁用文本的回复、删除、选择、转发、翻译操作
    fun disableLinkActions(textView: LinkTextView) {
        // Each setter calls this right after writing its text, so all detail rows keep these
        // actions off, including rows that are hidden.
        textView.setNeedReply(false)
        textView.setNeedDelete(false)
        textView.setNeedSelect(false)
        textView.setNeedForward(false)
        textView.setNeedTranslate(false)
    }

    fun setLoading(loading: Boolean, action: BeepayTransCategory) {
        // This runs on both the loading and the loaded call, so the hash skeleton depends only on
        // the action. For example, PAYMENT_PAY hides it and WITHDRAW shows it. This view is
        // separate from hashContainer, which setHash controls.
        binding.hashContainerBone.setVisibleIf(action == BeepayTransCategory.DEPOSIT || action == BeepayTransCategory.WITHDRAW)
        if (loading) {
            binding.loadingContainer.setVisibleIf(true)
            binding.contentContainer.setVisibleIf(false)
            // The bones started here must match the list stopped in the else branch. A bone left
            // out of that list would keep animating after the loading container is hidden.
            BreatheAnimationUtils.startBreatheAnimation(binding.tokenHeadBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.tokenBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transTypeHeadBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transTypeBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transIdHeadBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transIdBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transHashHeadBone)
            BreatheAnimationUtils.startBreatheAnimation(binding.transHashBone1)
            BreatheAnimationUtils.startBreatheAnimation(binding.transHashBone2)
            BreatheAnimationUtils.startBreatheAnimation(binding.transHashBone3)
            BreatheAnimationUtils.startBreatheAnimation(binding.addressHead)
            BreatheAnimationUtils.startBreatheAnimation(binding.addressBone1)
            BreatheAnimationUtils.startBreatheAnimation(binding.addressBone2)
            BreatheAnimationUtils.startBreatheAnimation(binding.dateHead)
            BreatheAnimationUtils.startBreatheAnimation(binding.dateBone)
        } else {
            BreatheAnimationUtils.stopBreatheAnimation(binding.tokenHeadBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.tokenBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transTypeHeadBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transTypeBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transIdHeadBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transIdBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transHashHeadBone)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transHashBone1)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transHashBone2)
            BreatheAnimationUtils.stopBreatheAnimation(binding.transHashBone3)
            BreatheAnimationUtils.stopBreatheAnimation(binding.addressHead)
            BreatheAnimationUtils.stopBreatheAnimation(binding.addressBone1)
            BreatheAnimationUtils.stopBreatheAnimation(binding.addressBone2)
            BreatheAnimationUtils.stopBreatheAnimation(binding.dateHead)
            BreatheAnimationUtils.stopBreatheAnimation(binding.dateBone)
            // The container swap comes after the stop calls, so content appears only once all
            // placeholders have stopped.
            binding.loadingContainer.setVisibleIf(false)
            binding.contentContainer.setVisibleIf(true)
        }
    }

    // 代币种类
    fun setToken(token: String? = "") {
        // Text is uppercased before display, so "usdt" shows as "USDT". A null token stays null
        // and leaves the row blank.
        binding.token.text = token?.uppercase()
        disableLinkActions(binding.token)
    }

    // 交易类型
    fun setType(type: String? = "") {
        // The raw type string is never shown. getTransCategoryLabel turns it into the displayed
        // label.
        binding.transType.text =
            getTransCategoryLabel(type)
        disableLinkActions(binding.transType)
    }

    // 转账地址
    fun setAddress(address: String? = "") {
        // 设置对方地址
        binding.transAddress.text = address
        // Only the text is set here. The title above it comes from setFromTo, and hideAddresses
        // hides both.
        disableLinkActions(binding.transAddress)
    }

    // 交易ID
    fun setId(id: String? = "") {
        // A null or empty id leaves the row blank but still visible, unlike the hash row.
        binding.transId.text = id
        disableLinkActions(binding.transId)
    }

    // 交易哈希值
    fun setHash(hash: String? = "") {
        // The text is written even when the hash is empty; the container visibility set below
        // decides whether it is seen.
        binding.transHash.text = hash
        disableLinkActions(binding.transHash)
        // 交易Hash为空时隐藏
        binding.hashContainer.setVisibleIf(hash.isNullOrEmpty().not())
    }

    // 时间
    fun setDate(timestamp: String?) {
        // Parsing and formatting are left to formatTime; whatever it returns for a null or
        // malformed timestamp is shown as is.
        binding.transDate.text = formatTime(timestamp)
        disableLinkActions(binding.transDate)
    }

    /**
     * Shows the fee row only for a fee that parses as a number above zero. Otherwise the row is
     * hidden, and transFee keeps whatever text it had before.
     */
    fun setFee(fee: String?, category: BeepayCategory? = null) {
        // BigDecimal(fee) throws on text such as "abc", and the catch below hides the row.
        // compareTo ignores scale, so "0.00" counts as zero and is hidden. "-1" is hidden too. A
        // fee of "1.50" is shown exactly as given, not reformatted.
        try {
            // 手续费大于0时显示
            if (fee.isNullOrEmpty()
                    .not() && BigDecimal(fee).compareTo(BigDecimal.ZERO) > 0
            ) {
                binding.feeContainer.setVisibleIf(true)
                // The text is the fee, a space, then the category's string form, e.g. "0.5" with
                // USDT. Without a category the text is the fee alone.
                binding.transFee.text = if (category == null) fee else "$fee $category"
            } else {
                binding.feeContainer.setVisibleIf(false)
            }
        } catch (e: Throwable) {
            // Any failure here, including a parse error, counts the same as a zero fee.
            binding.feeContainer.setVisibleIf(false)
        }
        // This sits outside the try, so the actions are turned off on every path, whether the row
        // is shown or hidden.
        disableLinkActions(binding.transFee)
    }

    /**
     * This sets only the address title, not the address text. If the category is null, or the
     * action is not deposit or withdraw, the title is the Jalberio ID label. Otherwise it is the
     * coin's own address label. In every branch a BeeID address overrides the title last, so that
     * check must stay after the label is chosen.
     */
    fun setFromTo(
        isFrom: Boolean,
        action: BeepayTransCategory,
        category: BeepayCategory? = null,
        address: String? = ""
    ) {
        // Example: isFrom true, action PAYMENT_PAY, category ETH. The action is neither deposit
        // nor withdraw, so this falls to the last branch and gets FROM_JALBERIO_ID. If
        // isBeepayAddress accepts the address, the title becomes From_BEEID.
        if (isFrom) {
            // The null category is checked before the action, so a deposit without a category
            // still gets the Jalberio ID title.
            if (category == null) {
                binding.transAddressHead.text = getStringOrEmpty(StringResourceIds.FROM_JALBERIO_ID)
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.From_BEEID)
                }
            } else if (action == BeepayTransCategory.DEPOSIT || action == BeepayTransCategory.WITHDRAW) {
                // category is smart-cast to non-null here. This when is used as an expression with
                // no else branch, so it compiles only while these four entries cover every
                // BeepayCategory. A new entry needs a branch here and in the matching when on the
                // "to" side.
                binding.transAddressHead.text = when (category) {
                    BeepayCategory.BTC -> {
                        getStringOrEmpty(StringResourceIds.FROM_BTC_ADDRESS)
                    }
                    BeepayCategory.ETH -> {
                        getStringOrEmpty(StringResourceIds.FROM_ETH_ADDRESS)
                    }
                    BeepayCategory.USDC -> {
                        getStringOrEmpty(StringResourceIds.FROM_USDC_ADDRESS)
                    }
                    BeepayCategory.USDT -> {
                        getStringOrEmpty(StringResourceIds.FROM_USDT_ADDRESS)
                    }
                }
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.From_BEEID)
                }
            } else {
                binding.transAddressHead.text = getStringOrEmpty(StringResourceIds.FROM_JALBERIO_ID)
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.From_BEEID)
                }
            }
        } else {
            // The "to" side repeats the same three-way choice with the TO_ string ids, so any
            // change to one side's branching must be made on the other too.
            if (category == null) {
                binding.transAddressHead.text = getStringOrEmpty(StringResourceIds.TO_JALBERIO_ID)
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.TO_BEEID)
                }
            } else if (action == BeepayTransCategory.DEPOSIT || action == BeepayTransCategory.WITHDRAW) {
                // This is the same exhaustive when over BeepayCategory as the "from" side and has
                // the same compile-time need for a branch per entry.
                binding.transAddressHead.text = when (category) {
                    BeepayCategory.BTC -> {
                        getStringOrEmpty(StringResourceIds.TO_BTC_ADDRESS)
                    }
                    BeepayCategory.ETH -> {
                        getStringOrEmpty(StringResourceIds.TO_ETH_ADDRESS)
                    }
                    BeepayCategory.USDC -> {
                        getStringOrEmpty(StringResourceIds.TO_USDC_ADDRESS)
                    }
                    BeepayCategory.USDT -> {
                        getStringOrEmpty(StringResourceIds.TO_USDT_ADDRESS)
                    }
                }
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.TO_BEEID)
                }
            } else {
                binding.transAddressHead.text = getStringOrEmpty(StringResourceIds.TO_JALBERIO_ID)
                if (address != null && isBeepayAddress(address)) {
                    binding.transAddressHead.text =
                        getStringOrEmpty(StringResourceIds.TO_BEEID)
                }
            }
        }
    }
}
