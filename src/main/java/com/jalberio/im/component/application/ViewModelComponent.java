/*
 * View-model component type exposing Hilt's view-model factory maps.
 * AppComponent.StickerViewModelComponentImpl extends it.
 */
package com.jalberio.im.component.application;

public abstract class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        dagger.hilt.internal.GeneratedComponent { }
