/*
 * Shows the details of one wallet transaction. The companion launchers pack the wallet category
 * and transaction kind as enum ordinals, along with the transaction id, peer, amount, status and
 * sender, into Intent extras. onCreate runs parseIntent, then initView draws a provisional screen
 * from those extras, and loadDetail fetches the server record through refresh and binds it again.
 * refresh starts on the main thread and switches to IO for the transaction lookup. For payments
 * whose peer uid passes isBeepayAddress, it also switches to IO for the peer profile. transDetail
 * is shared state: it stays null until a fetch succeeds, and onStart retries only while the
 * network error container is showing.
 */
package com.jalberio.im.component.beepay.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jalberio.im.component.connections.model.ConnectionRepository
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.BeepayCategory
import com.jalberio.im.component.utils.extension.BeepayTransCategory
import com.jalberio.im.component.utils.extension.getCategoryName
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.toTransState
import com.jalberio.im.component.utils.extension.ExtensionRunner
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.base64DecodeBytes
import com.jalberio.im.component.utils.extension.base64Payload
import com.jalberio.im.component.utils.extension.hasNonNullBytes
import com.jalberio.im.component.utils.extension.isBeepayAddress
import com.jalberio.im.component.utils.extension.isVisible
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.component.utils.extension.setVisibleIf
import com.jalberio.im.core.BaseActivity
import com.jalberio.wallet.model.BpReqProfilePayload
import com.jalberio.wallet.model.BpTransDetail
import app.binding.ActivityBpTransDetailBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.res2.StringResourceIds
import unnamed.LoginRepository
import app.wallet.api.WalletManager

class BpTransDetailActivity : BaseActivity() {

    /**
     * Each launcher puts the same extra keys into the Intent. Categories travel as ordinals keyed
     * by their enum class name, and parseIntent turns them back with entries[ordinal]. An ordinal
     * outside the enum's range would throw when the screen opens.
     */
    companion object {

        /**
         * 启动交易详情页（支付场景，带交易额和状态信息）。
         * [transAmount] 交易金额, [transStatus] 交易状态
         */
        fun startPayment(
            ctx: Context,
            userType: BeepayCategory,
            transactionId: String,
            isSendingMessage: Boolean,
            peerUid: String?,
            transAmount: String?,
            transStatus: Int?,
            transSender: String?,
        ) {
            ctx.startActivity(
                Intent(ctx, BpTransDetailActivity::class.java).apply {
                    // parseIntent treats a missing value (-1) as BTC.
                    putExtra(BeepayCategory::class.java.name, userType.ordinal)
                    // Both payment directions later get the same PAYMENT_DETAILS title and the
                    // short circular background.
                    putExtra(BeepayTransCategory::class.java.name, if (isSendingMessage) BeepayTransCategory.PAYMENT_PAY.ordinal else BeepayTransCategory.PAYMENT_RECEIVE.ordinal)
                    putExtra("intent_beepay_transaction_id", transactionId)
                    putExtra("intent_peer_uid", peerUid)
                    putExtra("intent_wallet_trans_amount", transAmount)
                    // parseIntent reads the status with getIntExtra and a default of 1, so a
                    // missing status becomes 1.
                    putExtra("intent_wallet_trans_status", transStatus)
                    putExtra("intent_wallet_trans_sender", transSender)
                },
            )
        }

        /**
         * 启动交易详情页（充值场景）。
         * [transAmount] 交易金额, [transStatus] 交易状态, [transSender] 发送方
         */
        fun startDeposit(
            ctx: Context,
            userType: BeepayCategory,
            transactionId: String,
            peerUid: String?,
            transAmount: String?,
            transStatus: Int?,
            transSender: String?,
        ) {
            ctx.startActivity(
                Intent(ctx, BpTransDetailActivity::class.java).apply {
                    putExtra(BeepayCategory::class.java.name, userType.ordinal)
                    // Apart from having no isSendingMessage flag, this launcher differs from
                    // startRefund and startWithdraw only in the fixed category written here.
                    putExtra(BeepayTransCategory::class.java.name, BeepayTransCategory.DEPOSIT.ordinal)
                    putExtra("intent_beepay_transaction_id", transactionId)
                    putExtra("intent_peer_uid", peerUid)
                    putExtra("intent_wallet_trans_amount", transAmount)
                    putExtra("intent_wallet_trans_status", transStatus)
                    putExtra("intent_wallet_trans_sender", transSender)
                },
            )
        }

        /**
         * 启动交易详情页（退款场景）。
         * [transAmount] 交易金额, [transStatus] 交易状态, [transSender] 发送方
         */
        fun startRefund(
            ctx: Context,
            userType: BeepayCategory,
            transactionId: String,
            peerUid: String?,
            transAmount: String?,
            transStatus: Int?,
            transSender: String?,
        ) {
            ctx.startActivity(
                Intent(ctx, BpTransDetailActivity::class.java).apply {
                    putExtra(BeepayCategory::class.java.name, userType.ordinal)
                    putExtra(BeepayTransCategory::class.java.name, BeepayTransCategory.REFUND.ordinal)
                    putExtra("intent_beepay_transaction_id", transactionId)
                    putExtra("intent_peer_uid", peerUid)
                    putExtra("intent_wallet_trans_amount", transAmount)
                    putExtra("intent_wallet_trans_status", transStatus)
                    putExtra("intent_wallet_trans_sender", transSender)
                },
            )
        }

        /**
         * 启动交易详情页（提现场景）。
         * [transAmount] 交易金额, [transStatus] 交易状态, [transSender] 发送方
         */
        fun startWithdraw(
            ctx: Context,
            userType: BeepayCategory,
            transactionId: String,
            peerUid: String?,
            transAmount: String?,
            transStatus: Int?,
            transSender: String?,
        ) {
            ctx.startActivity(
                Intent(ctx, BpTransDetailActivity::class.java).apply {
                    putExtra(BeepayCategory::class.java.name, userType.ordinal)
                    putExtra(BeepayTransCategory::class.java.name, BeepayTransCategory.WITHDRAW.ordinal)
                    putExtra("intent_beepay_transaction_id", transactionId)
                    putExtra("intent_peer_uid", peerUid)
                    putExtra("intent_wallet_trans_amount", transAmount)
                    putExtra("intent_wallet_trans_status", transStatus)
                    putExtra("intent_wallet_trans_sender", transSender)
                },
            )
        }

        /**
         * 从消息体启动交易详情页。
         */
        fun startFromMessage(
            ctx: Context,
            message: Message,
            peerUid: String,
            peerName: String,
        ) {
            // The transaction data sits deep inside the message content. If any link in the chain
            // is null, the token, seqId and amount are all null. A null seqId ends up as an empty
            // txId in parseIntent.
            val transactionData = message.content?.dataComplexRaw?.complexData?.transaction
            val userType = parseCategory(transactionData?.token)
            val txId = transactionData?.seqId
            val transCategory = if (message.isSendingMessage) BeepayTransCategory.PAYMENT_PAY else BeepayTransCategory.PAYMENT_RECEIVE
            ctx.startActivity(
                Intent(ctx, BpTransDetailActivity::class.java).apply {
                    putExtra(BeepayCategory::class.java.name, userType.ordinal)
                    putExtra(BeepayTransCategory::class.java.name, transCategory.ordinal)
                    putExtra("intent_beepay_transaction_id", txId)
                    putExtra("intent_peer_uid", peerUid)
                    // Only this launcher sets a peer id and a peer name. Without a peer id,
                    // parseIntent tries to look one up from peerUid. Without a peer name, refresh
                    // shows the state loader for payments.
                    putExtra("intent_peer_id", message.chat)
                    putExtra("intent_peer_name", peerName)
                    // For a message this account sent, the sender is the logged-in uid. Otherwise
                    // it is the uid of the message's sender contact, which may be null.
                    putExtra("intent_wallet_trans_sender", if (message.isSendingMessage) LoginRepository.uid else message.senderContact?.uid)
                    putExtra("intent_wallet_trans_amount", transactionData?.amount)
                    // The status is always 0 here, so only the provisional view uses it. refresh
                    // replaces it with detail.status once the fetch succeeds.
                    putExtra("intent_wallet_trans_status", 0)
                },
            )
        }
    }

    lateinit var binding: ActivityBpTransDetailBinding

    /**
     * Null means no detail has loaded yet, or the last fetch failed. loadDetail checks this to
     * decide whether to hide the error container before it retries.
     */
    private var transDetail: BpTransDetail? = null
    /**
     * Both defaults match the ones parseIntent falls back to when the category extras are missing.
     */
    private var userType = BeepayCategory.BTC
    private var transCategory = BeepayTransCategory.DEPOSIT
    private var txId = ""
    /**
     * onCreate already calls loadDetail, so the first onStart must not load a second time.
     */
    private var isFirstStart = true

    private var peerUid = ""
    private var peerId = -1
    private var transAmount = ""
    /**
     * The default of 1 matches the getIntExtra default in parseIntent.
     */
    private var transStatus = 1
    private var transSender = ""
    private var peerName = ""

    override fun setStatusBar() {
        ImmersionBar.with(this, false).apply {
            statusBarDarkFont(!ThemeUtils.isDarkTheme())
            navigationBarColorInt(ThemeUtils.barColor())
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBpTransDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        parseIntent()
        initView()
        setupListeners()

        loadDetail()
    }

    override fun onStart() {
        super.onStart()
        if (!isFirstStart) {
            // A later start reloads only when the error container is visible, meaning the last
            // attempt failed. A screen that already shows content is left as it is.
            if (binding.networkContainer.isVisible()) {
                loadDetail()
            }
        }
        isFirstStart = false
    }

    // region Init Logic

    private fun parseIntent() {
        intent.apply {
            val userTypeOrdinal = getIntExtra(BeepayCategory::class.java.name, -1)
            // -1 means the extra is absent. Any other value indexes entries directly, without a
            // range check.
            userType = if (userTypeOrdinal == -1) {
                BeepayCategory.BTC
            } else {
                BeepayCategory.entries[userTypeOrdinal]
            }
            val transCategoryOrdinal = getIntExtra(BeepayTransCategory::class.java.name, -1)
            transCategory = if (transCategoryOrdinal == -1) {
                BeepayTransCategory.DEPOSIT
            } else {
                BeepayTransCategory.entries[transCategoryOrdinal]
            }
            txId = getStringExtra("intent_beepay_transaction_id") ?: ""
            peerUid = getStringExtra("intent_peer_uid") ?: ""
            peerId = getIntExtra("intent_peer_id", -1)
            // When no peer id was passed but a peer uid was, the contact lookup runs inline during
            // onCreate. If no contact is found, peerId stays -1.
            if (peerId < 0 && peerUid.isNotEmpty()) {
                peerId = ConnectionRepository.fetchContactInfoAwaitCacheFirst(peerUid)?.peerId ?: -1
            }
            transAmount = getStringExtra("intent_wallet_trans_amount") ?: ""
            transStatus = getIntExtra("intent_wallet_trans_status", 1)
            transSender = getStringExtra("intent_wallet_trans_sender") ?: ""
            peerName = getStringExtra("intent_peer_name") ?: ""
        }
    }

    /**
     * Everything here comes from Intent extras only, so the screen has content before the network
     * returns. refresh later rebinds the same state view with server values.
     */
    private fun initView() = binding.run {
        header.updateIcons(transCategory, userType)
        header.setAvatar(transCategory, peerUid, peerId)

        // The counterpart's name line is shown only for the two payment kinds. For example,
        // DEPOSIT binds it with showTargetName false.
        state.bindState(
            stat = toTransState(transStatus),
            transAmount = transAmount,
            token = getCategoryName(userType),
            action = transCategory,
            sender = transSender,
            targetNameStr = peerName,
            showTargetName = (transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.PAYMENT_PAY),
        )

        when (transCategory) {
            BeepayTransCategory.PAYMENT_PAY -> title.text = getString(StringResourceIds.PAYMENT_DETAILS)
            BeepayTransCategory.PAYMENT_RECEIVE -> title.text = getString(StringResourceIds.PAYMENT_DETAILS)
            BeepayTransCategory.DEPOSIT -> title.text = getString(StringResourceIds.DEPOSIT_DETAILS)
            BeepayTransCategory.WITHDRAW -> title.text = getString(StringResourceIds.WITHDRAW_DETAILS)
            BeepayTransCategory.REFUND -> title.text = getString(StringResourceIds.REFUND_DETAILS)
        }

        // Exactly one of the two backgrounds is visible: the short one for payments, the long one
        // for deposit, withdraw and refund.
        val showTransBgCircle = (transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.PAYMENT_PAY)
        bgShort.setVisibleIf(showTransBgCircle)
        bgLong.setVisibleIf(!showTransBgCircle)
    }

    private fun setupListeners() = binding.run {
        back.setThrottledClick { onBackPressed() }
        // The reload button on the error view goes back through loadDetail, so the network check
        // runs again first.
        network.bindReloadBlock { loadDetail() }
    }

    /**
     * The error container is hidden up front only while there is no detail. Then runWithNetwork
     * picks a block: the first shows the content and starts refresh, the second shows the error
     * view and hides the content.
     */
    fun loadDetail() = binding.run {
        if (transDetail == null) networkContainer.setVisibleIf(false)
        ExtensionRunner.runWithNetwork(
            {
                contentContainer.setVisibleIf(true)
                refresh()
            },
            {
                networkContainer.setVisibleIf(true)
                contentContainer.setVisibleIf(false)
            },
        )
    }

    // endregion

    // region Data Fetching

    private fun refresh() = lifecycleScope.launch(Dispatchers.Main) {
        // If the process has been marked as killed, no views are touched and nothing is fetched.
        if (AppStatusManager.isProcessKilled()) return@launch

        try {
            // For incoming money (PAYMENT_RECEIVE, DEPOSIT) the counterpart is detail.sender. For
            // PAYMENT_PAY, WITHDRAW and REFUND it is detail.receiver. The name, from/to and
            // address bindings below all use this choice.
            val isReceive = transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.DEPOSIT

            // --- 更新交易信息
            binding.detail.setLoading(true, transCategory)
            if (transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.PAYMENT_PAY) {
                // A name already passed by startFromMessage is kept visible. Otherwise the state
                // view shows its loader until a name is found.
                if (peerName.isEmpty()) binding.state.setLoading(true)
            }

            withContext(Dispatchers.IO) {
                // Returning here leaves transDetail at its old value, and the null check below
                // then decides what is shown.
                if (AppStatusManager.isProcessKilled()) return@withContext

                try {
                    // 请求失败时详情置空
                    transDetail = runCatching {
                        WalletManager.TransactionService.getTransactionDetail(txId)
                    }.getOrNull()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message.orEmpty())
                }
            }

            // The detail loader is turned off before the branch, so it goes off on both success
            // and failure.
            binding.detail.setLoading(false, transCategory)

            val detail = transDetail
            // On failure nothing else is rebound, and the provisional values stay hidden behind
            // the error view.
            if (detail == null) {
                // --- 详情加载失败
                binding.networkContainer.setVisibleIf(true)
                binding.contentContainer.setVisibleIf(false)
                return@launch
            }

            binding.networkContainer.setVisibleIf(false)
            binding.contentContainer.setVisibleIf(true)

            // Server values replace the ones from the Intent. The name is the local contact
            // display name of the counterpart that isReceive picked.
            binding.state.bindState(
                stat = toTransState(detail.status),
                transAmount = detail.amount,
                token = detail.token,
                action = transCategory,
                sender = detail.sender,
                targetNameStr = RelationUtils.getContactDisplayName(
                    ConnectionRepository.fetchContactByUid(
                        if (isReceive) {
                            detail.sender
                        } else {
                            detail.receiver
                        },
                    ),
                ),
                showTargetName = (transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.PAYMENT_PAY),
            )
            binding.detail.apply {
                setToken(detail.token)
                setType(detail.opcode)
                setId(detail.uid)
                setHash(detail.txnhash)
                setFromTo(
                    isReceive,
                    transCategory,
                    userType,
                    if (isReceive) {
                        detail.sender
                    } else {
                        detail.receiver
                    },
                )
                setAddress(
                    if (isReceive) {
                        detail.sender
                    } else {
                        detail.receiver
                    },
                )
                setFee(detail.feeContribution, userType)
                setDate(detail.timestamp)
                // The address rows are always hidden for REFUND. For DEPOSIT they are hidden only
                // when the sender is null or empty. WITHDRAW and both payment kinds keep them.
                when (transCategory) {
                    BeepayTransCategory.WITHDRAW -> {}
                    BeepayTransCategory.REFUND -> {
                        hideAddresses()
                    }
                    BeepayTransCategory.DEPOSIT -> {
                        if (detail.sender.isNullOrEmpty()) hideAddresses()
                    }
                    BeepayTransCategory.PAYMENT_PAY -> {}
                    BeepayTransCategory.PAYMENT_RECEIVE -> {}
                }
            }
            // For payments there are two sources for the counterpart name. A peer uid that passes
            // isBeepayAddress is looked up through the wallet profile service on IO. Any other
            // peer uid uses the local contact, falling back to the raw address.
            if (transCategory == BeepayTransCategory.PAYMENT_RECEIVE || transCategory == BeepayTransCategory.PAYMENT_PAY) {
                if (isBeepayAddress(peerUid)) {
                    binding.state.setLoading(true)
                    // --- 更新用户信息
                    var userProfile: BpReqProfilePayload? = null
                    withContext(Dispatchers.IO) {
                        if (AppStatusManager.isProcessKilled()) return@withContext

                        try {
                            userProfile = WalletManager.UserService.getProfile2(peerUid)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.error(e.message.orEmpty())
                        }
                    }

                    binding.state.setLoading(false)
                    // If the profile is null (failed request or killed process) or its name is
                    // empty, the generic BEE_USER label is shown.
                    if (userProfile?.name.isNullOrEmpty()) {
                        binding.state.binding.targetName.text = getString(StringResourceIds.BEE_USER)
                    } else {
                        binding.state.binding.targetName.text = userProfile?.name
                    }
                    // The avatar string is reduced to its base64 payload and decoded on the main
                    // thread. Glide draws it into the payment avatar only when hasNonNullBytes
                    // accepts the result. Otherwise the avatar set in initView stays.
                    if (userProfile?.avatar.isNullOrEmpty().not()) {
                        val avatarBytes = userProfile?.avatar?.run {
                            base64Payload().base64DecodeBytes()
                        }
                        if (avatarBytes.hasNonNullBytes()) {
                            Glide.with(binding.header.binding.avatarPayment)
                                .load(avatarBytes)
                                .into(binding.header.binding.avatarPayment)
                        }
                    }
                } else {
                    binding.state.setLoading(false)
                    // The same lookup as the bindState call above is repeated here. It sets the
                    // name directly and hides the state loader.
                    val name = RelationUtils.getContactDisplayName(
                        ConnectionRepository.fetchContactByUid(
                            if (isReceive) {
                                detail.sender
                            } else {
                                detail.receiver
                            },
                        ),
                    )
                    // If there is no contact name, the raw sender or receiver string is shown, or
                    // an empty text when that is null.
                    if (name.isNotEmpty()) {
                        binding.state.binding.targetName.text = name
                    } else {
                        if (isReceive) {
                            binding.state.binding.targetName.text = detail.sender ?: ""
                        } else {
                            binding.state.binding.targetName.text = detail.receiver ?: ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the UI work is only logged. The coroutine ends, and the views keep
            // whatever they showed at that point.
            e.printStackTrace()
            Logger.error(e.message.orEmpty())
        }
    }

    // endregion
}
