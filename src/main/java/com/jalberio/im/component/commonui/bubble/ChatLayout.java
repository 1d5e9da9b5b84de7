package com.jalberio.im.component.commonui.bubble;

import android.content.Context;
import android.util.AttributeSet;

import appcompat.widget.SkinCompatRelativeLayout;

/**
 * Skin-aware layout under the chat bubble: ChatView paints the bubble as its background and
 * repaints it in applySkin.
 */
public class ChatLayout extends SkinCompatRelativeLayout {

    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
