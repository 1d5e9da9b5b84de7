/*
 * Injects dependencies into a ChatActivity, called once by its base class.
 */
package com.jalberio.im.component.message.chat;

public interface ChatActivity_GeneratedInjector {
    void injectChatActivity(ChatActivity chatActivity);
}
