/*
 * Holds the sticker view model's fully qualified class name in a mutable static field.
 */
package com.jalberio.im.component.sticker.viewmodel;

public abstract class StickerViewModelClassNameConstants {
    public static String viewModelClassName = "com.jalberio.im.component.sticker.viewmodel.StickerViewModel";
}
