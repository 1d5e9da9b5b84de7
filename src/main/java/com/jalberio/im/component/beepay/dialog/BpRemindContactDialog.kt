/*
 * A bottom sheet with a single remind button that sends a fixed text message to the peer given by
 * peerId and then closes itself.
 */
package com.jalberio.im.component.beepay.dialog

import android.os.Bundle
import android.view.View
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.commonui.bottomsheet.CommonBottomSheetDialog
import com.jalberio.im.component.message.model.MessageRepository
import com.jalberio.im.component.utils.extension.setThrottledClick

class BpRemindContactDialog(private val peerId: Int) : CommonBottomSheetDialog() {
    /**
     * A recreated instance gets peerId 0. onCreate dismisses any restored instance, so no reminder
     * is sent to that id.
     */
    constructor() : this(0)

    private var remindView:View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun initView(): View {
        val contentView = layoutInflater.inflate(LayoutRes2.dialog_beepay_remind_contact, null)

        // 设置提醒按钮点击事件
        remindView = contentView.findViewById(ResourceIds.remind)
        remindView?.setThrottledClick {
            sendRemindMessage()

        }

        return contentView
    }

    private fun sendRemindMessage() {
        MessageRepository.sendText(peerId, getString(StringResourceIds.WALLET_NOT_UPDATE_REMIND))
        // The sheet closes only after the send call returns.
        dismiss()
    }
}
