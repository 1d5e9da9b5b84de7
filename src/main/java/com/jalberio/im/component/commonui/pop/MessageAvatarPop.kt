/*
 * Builds a small popup for a message sender's avatar that offers two actions: mention the sender,
 * or block or unblock them. The constructor reads the sender's block state once, sets the row
 * label from it and wires that row to either showBlock or showUnblock. The mention row posts a
 * Contact built from the message onto a LiveEventBus channel. Each block path opens a confirmation
 * dialog whose callback fills in a missing long uid from the key-value store and then changes the
 * block flag in a coroutine on the activity's lifecycle scope, so context must be both a
 * LifecycleOwner and a BaseActivity.
 */
package com.jalberio.im.component.commonui.pop

import logging.Logger
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.dialog.BlockNewDialog
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppStatusManager
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.invokeThrottled
import com.jalberio.im.component.utils.extension.showDialog
import com.jalberio.im.core.BaseActivity
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageAvatarPop(val context: Context, val message: Message) : PopupWindow() {

    init {
        val popChatView = View.inflate(context, LayoutRes2.pop_message_avatar, null)
        popChatView.measure(0, 0)
        // 设置PopupWindow的背景
        setBackgroundDrawable(BitmapDrawable())
        // 设置PopupWindow不获取焦点
        isFocusable = false
        // 设置PopupWindow是否能响应外部点击事件
        isOutsideTouchable = true
        val popMention = popChatView.findViewById<View>(ResourceIds.pop_mention)
        val popBlock = popChatView.findViewById<View>(ResourceIds.pop_block)
        // Read once at construction, so the label and the handler chosen below do not change if
        // the block state changes while the popup is open.
        val inBlackList = SettingRepository.isSomeoneBlocked(
            message.sender, message.greeting, message.senderContact?.uid
        )
        // The nullable cast leaves blockText null when the layout has no such view, and the safe
        // calls then skip the label.
        val blockText = popChatView.findViewById(ResourceIds.block_text) as TextView?
        blockText?.text = if (inBlackList) getStringOrEmpty(StringResourceIds.UNBLOCK) else getStringOrEmpty(
            StringResourceIds.BLOCK
        )
        popMention.invokeThrottled {
            // A missing sender id becomes a peer of -1; uid and both names are copied as they are,
            // nulls included.
            val mentionContact = Contact(
                peer = message.sender ?: -1,
                uid = message.senderContact?.uid,
                name = message.senderOriginalName,
                displayName = message.senderName
            )
            LiveEventBus.get("event_mention_contact_add_from_avatar", Contact::class.java).postDelay(
                mentionContact, 0
            )
            // The popup closes right after posting, so each mention tap posts once.
            dismiss()
        }
        if (inBlackList) {
            val blockText = popChatView.findViewById(ResourceIds.block_text) as TextView?
            blockText?.text = getStringOrEmpty(StringResourceIds.UNBLOCK)
            popBlock.invokeThrottled {
                showUnblock()
            }
        } else {
            val blockText = popChatView.findViewById(ResourceIds.block_text) as TextView?
            blockText?.text = getStringOrEmpty(StringResourceIds.BLOCK)
            popBlock.invokeThrottled {
                showBlock()
            }
        }

        // Set last so that width and height come from the measurement taken at the top of init.
        contentView = popChatView
        width = contentView.measuredWidth
        height = contentView.measuredHeight
    }

    /**
     * The popup is dismissed as soon as the dialog is shown; the block work runs later, only if
     * the dialog's confirm callback fires.
     */
    fun showBlock() {
        val dialog = BlockNewDialog(
            getStringOrEmpty(StringResourceIds.BLOCK_USER_HINT),
            getStringOrEmpty(StringResourceIds.BLOCK)
        ) {
            // The cache key is built from the short uid. When nothing is stored, the "" default is
            // written into longUid, and the check below then stops the block.
            if (message.senderContact?.longUid.isNullOrEmpty()) {
                message.senderContact?.let {
                    val key = "profile_uid_map_to_long_uid_${message.senderContact?.uid}"
                    val type = KvType.DEFAULT
                    // type is fixed to DEFAULT, so defaultKv is the store that is always read.
                    val kv = when (type) {
                        KvType.DEFAULT -> defaultKv
                        KvType.OPEN_GRAPH -> openGraphKv
                    }
                    val value = kv.getString(key, "") as String
                    Logger.info("kv cache getKV[$key, $value] type[$type]")
                    it.longUid = value
                }
            }
            val openAddress = message.senderContact?.longUid
            Logger.d(
                "community [" + message.chat + "] block single contact [" + RelationUtils.getContactDisplayName(message.senderContact) + "] openAddress[" + openAddress + "]"
            )

            // The long uid is only a gate; the call that blocks uses sender, greeting and uid, the
            // same three values that isSomeoneBlocked reads in init.
            if (openAddress == null || openAddress.isEmpty()) {
                return@BlockNewDialog
            }

            // 设置黑名单

            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {

                // Does nothing when the process is flagged as killed.
                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                // 设置黑名单
                try {
                    SettingRepository.setSomeoneBlocked(
                        message.sender,
                        message.greeting,
                        message.senderContact?.uid,
                        block = true
                    )
                } catch (e: Exception) {
                    // Failures are only logged; the user gets no feedback, and the block state
                    // stays as it was.
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }

        }
        dialog.showDialog((context as BaseActivity).fm)
        dismiss()
    }

    /**
     * Same flow as showBlock, with a double-confirm text; it ends by calling setSomeoneBlocked
     * with block = false.
     */
    fun showUnblock() {
        val dialog = BlockNewDialog(
            getStringOrEmpty(StringResourceIds.UNBLOCK_USER_DOUBLE_CONFIRM),
            getStringOrEmpty(StringResourceIds.YES)
        ) {
            if (message.senderContact?.longUid.isNullOrEmpty()) {
                message.senderContact?.let {
                    val key = "profile_uid_map_to_long_uid_${message.senderContact?.uid}"
                    val type = KvType.DEFAULT
                    val kv = when (type) {
                        KvType.DEFAULT -> defaultKv
                        KvType.OPEN_GRAPH -> openGraphKv
                    }
                    val value = kv.getString(key, "") as String
                    Logger.info("kv cache getKV[$key, $value] type[$type]")
                    it.longUid = value
                }
            }
            val addressHex = message.senderContact?.longUid
            Logger.d(
                "community [" + message.chat + "] block single contact [" + RelationUtils.getContactDisplayName(
                    message.senderContact
                ) + "] longUid[" + addressHex + "]"
            )
            // No long uid, whether null or "" from an empty cache, means the sender is left
            // blocked.
            if (addressHex == null || addressHex.isEmpty()) {
                return@BlockNewDialog
            }

            // 从黑名单中移除

            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {

                if (AppStatusManager.isProcessKilled()) {
                    return@launch
                }

                // 从黑名单中移除
                try {
                    SettingRepository.setSomeoneBlocked(
                        message.sender,
                        message.greeting,
                        message.senderContact?.uid,
                        block = false,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.error(e.message ?: "")
                }
            }
        }
        dialog.showDialog((context as BaseActivity).fm)
        dismiss()
    }


}
