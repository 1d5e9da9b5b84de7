/*
 * A chat title bar that inflates its layout into itself and exposes the name, back, setting, call
 * and cancel views, so callers attach their own listeners.
 */
package com.jalberio.im.component.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.ChatTitleBarBinding
import appcompat.widget.SkinCompatRelativeLayout

class ChatTitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatRelativeLayout(context, attrs) {
    var binding: ChatTitleBarBinding
    init {
        binding = ChatTitleBarBinding.inflate(LayoutInflater.from(context),
            this)
    }
    fun getChatTitle() : TextView {
        return binding.chatName
    }
    /**
     * Reads and writes the text of the chatName view directly, with no separate copy kept.
     */
    var chatTitleContent: String
        get() {return  binding.chatName.text.toString()}
        set(value) {binding.chatName.text = value}

    /**
     * Runs whatever click listener is set on the back view, so code can trigger the same back
     * handler as a tap. performCancel does the same for cancel.
     */
    fun performBack() {
        binding.chatBack.performClick();
    }

    fun performCancel() {
        binding.chatCancel.performClick();
    }

    fun getChatBack() : View {
        return binding.chatBack;
    }

    fun getChatSetting() : View {
        return binding.chatSetting;

    }

    fun getChatCall() : View {
        return binding.chatCall;

    }

    fun getChatCancel() : View {
        return binding.chatCancel;
    }
}
