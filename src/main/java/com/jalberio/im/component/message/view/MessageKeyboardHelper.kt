/*
 * Observes keyboard visibility and coordinates it with the message input panels. When the keyboard
 * hides, it opens whichever panel's click was pending. When the keyboard shows, it hides all
 * panels without animation, resetting the emoji icon first if that panel was open.
 */
package com.jalberio.im.component.message.view

import androidx.core.view.isVisible
import com.jalberio.im.component.message.MessageActivity
import com.jalberio.im.component.utils.keyboard.KeyBoardObserver

class MessageKeyboardHelper(val activity: MessageActivity) : KeyBoardObserver {

    override fun update(keyboardActive: Boolean, keyBoardHeight: Int) {
        activity.keyboardActive = keyboardActive

        val messageInput = activity.input
        if (keyboardActive.not()) {
            // The first ready flag wins, checked as voice, then emoji, then attach; with none set,
            // nothing opens.
            when {
                messageInput.voiceClickReady -> {
                    messageInput.showVoice()
                }
                messageInput.emojiClickReady -> {
                    messageInput.showEmoji()
                }
                messageInput.attachClickReady -> {
                    messageInput.showAttach()
                }
            }
        } else {
            if (messageInput.emojiPanel.isVisible) {
                messageInput.toggleEmojiIcon(true)
            }
            messageInput.hideAllWithNoAnim()
        }
    }
}
