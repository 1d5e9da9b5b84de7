/*
 * Process-wide hub of three message streams (general, chat and system) that any code can emit to
 * without suspending and collect from. No flow replays anything, so a collector sees only messages
 * sent after it subscribes.
 */
package com.jalberio.im.component.application;

import androidx.annotation.NonNull;

import com.jalberio.im.component.message.data.Message;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class MessageFlowHub {
    public static final MessageFlowHub INSTANCE = new MessageFlowHub();
    public static final int bufferSize = 8;
    /**
     * Buffers up to 1000 messages for slow collectors. With DROP_OLDEST, tryEmit never fails, and
     * message 1001 pushes out the oldest unread one.
     */
    public static final MutableSharedFlow<Message> messageFlow = SharedFlowKt.MutableSharedFlow(0, 1000, BufferOverflow.DROP_OLDEST);
    public static final MutableSharedFlow<Message> chatFlow = SharedFlowKt.MutableSharedFlow(0, 1000, BufferOverflow.DROP_OLDEST);
    /**
     * Smaller buffer: the 201st pending message drops the oldest.
     */
    public static final MutableSharedFlow<Message> systemFlow = SharedFlowKt.MutableSharedFlow(0, 200, BufferOverflow.DROP_OLDEST);

    public static void sendChat(@NonNull Message chatMessage) {
        chatFlow.tryEmit(chatMessage);
    }

    public static void sendSystem(@NonNull Message systemMessage) {
        systemFlow.tryEmit(systemMessage);
    }

    public static void sendMessage(@NonNull Message message) {
        messageFlow.tryEmit(message);
    }

    public static MutableSharedFlow<Message> getChatFlow() {
        return chatFlow;
    }

    public static MutableSharedFlow<Message> getSystemFlow() {
        return systemFlow;
    }

    public static MutableSharedFlow<Message> getMessageFlow() {
        return messageFlow;
    }
}
