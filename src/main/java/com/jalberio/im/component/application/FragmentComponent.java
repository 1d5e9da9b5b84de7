/*
 * Fragment-level component type joining the sticker-dialog injector with Hilt's fragment entry
 * points. AppComponent.FragmentComponentImpl extends it.
 */
package com.jalberio.im.component.application;

import com.jalberio.im.component.commonui.dialog.StickerProcessingDialog_GeneratedInjector;

public abstract class FragmentComponent implements StickerProcessingDialog_GeneratedInjector,
        dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
        dagger.hilt.internal.GeneratedComponent { }
