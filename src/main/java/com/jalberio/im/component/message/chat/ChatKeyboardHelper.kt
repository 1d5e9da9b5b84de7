/*
 * Drives the chat input box from IME visibility. An insets listener on the window's decor view
 * compares each callback with the last seen state and calls update only on a change. update sets
 * the activity flag, then hides or reopens the input panels.
 */
package com.jalberio.im.component.message.chat

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jalberio.im.component.utils.extension.isVisible
import keyboard.KeyboardListener

class ChatKeyboardHelper(val activity: ChatActivity) : KeyboardListener {

    init {
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { v, insets ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            // Only react when the IME visibility actually changes.
            if (imeVisibleLocal != imeVisible) {
                imeVisibleLocal = imeVisible
                update(imeVisible, keyboardHeight)
            }
            // Insets are returned unchanged, so they are not consumed here.
            insets
        }
    }

    /**
     * Starts false, so a first callback with the keyboard hidden triggers no update.
     */
    private var imeVisibleLocal: Boolean = false

    override fun update(keyboardActive: Boolean, keyBoardHeight: Int) {
        activity.isKeyboardActive = keyboardActive
        val chatInputBox = activity.binding.editBox
        // When the keyboard is shown, the emoji icon is toggled if the emoji panel was open, then
        // the panels are hidden without animation.
        if (keyboardActive) {
            if (chatInputBox.emojiPanel.isVisible()) {
                chatInputBox.toggleEmojiIcon(true)
            }
            chatInputBox.hideAllWithNoAnim()
        } else {
            // When the keyboard is hidden, only the first ready panel opens, checked in the order
            // voice, emoji, attach.
            if (chatInputBox.voiceClickReady) {
               chatInputBox.showVoice()
            } else if(chatInputBox.emojiClickReady) {
               chatInputBox.showEmoji()
            } else if (chatInputBox.attachClickReady) {
               chatInputBox.showAttach()
            }
        }
    }
}
