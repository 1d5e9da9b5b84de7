package com.jalberio.im.component.setting.debug

import android.os.Bundle

import app.binding.DebugNotificationBinding

import com.jalberio.im.core.BaseActivity

/**
 * Test screen that shows a chat bubble as the notification preview draws it.
 */
class DebugNotification : BaseActivity() {
    val binding by lazy { DebugNotificationBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }
}
