package com.jalberio.im.component.application;

/**
 * Marker type for the component constructors that take an extra, always-null argument.
 */
public abstract class SyntheticMarker {}
