/*
 * Feature switch whose isEnabled check returns true unconditionally.
 */
package com.jalberio.im.component.sticker.viewmodel;

public abstract class StickerFeatureSwitch {

    public static boolean isEnabled() {
        return true;
    }
}
