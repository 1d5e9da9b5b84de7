package com.jalberio.im.component.utils

/**
 * Switches for parts of the app that a build may leave out.
 */
object FeatureConfig {

    /** The universe (spaces) tab; this build carries it. */
    fun isUniverseEnabled(): Boolean = true
}
