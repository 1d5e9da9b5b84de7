/*
 * Holds the same sticker view model class name, also in a non-final static field.
 */
package com.jalberio.im.component.sticker.viewmodel;

public abstract class StickerViewModelClassNameHolder {
    public static String viewModelClassName = "com.jalberio.im.component.sticker.viewmodel.StickerViewModel";
}
