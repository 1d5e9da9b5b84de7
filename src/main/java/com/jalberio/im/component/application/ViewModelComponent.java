package com.jalberio.im.component.application;

import cf.c_2;

import ye.e;

/**
 * Implemented by AppComponent.StickerViewModelComponentImpl, which exposes its single
 * StickerViewModel provider.
 */
public abstract class ViewModelComponent implements e,
        c_2.d,
        ff.a_2 { }
