package com.jalberio.im.component.commonui.badge;

import android.view.View;

/**
 * A count or dot drawn over another view. Every setter returns the badge so calls chain.
 * Numbers: 0 hides the badge, a negative number shows a plain dot.
 */
public interface Badge {
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setExactMode(boolean exact);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setTextBold(boolean bold);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View target);

    View getTargetView();

    void hide(boolean animate);
}
