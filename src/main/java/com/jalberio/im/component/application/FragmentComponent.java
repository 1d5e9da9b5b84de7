package com.jalberio.im.component.application;

import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog_GeneratedInjector;

import ye.c_2;

/**
 * Implemented by AppComponent.FragmentComponentImpl; its StickerProcessingDialog injection sets
 * nothing.
 */
public abstract class FragmentComponent implements StickerProcessingDialog_GeneratedInjector,
        c_2,
        cf.a_2.b_2,
        ff.a_2 { }
