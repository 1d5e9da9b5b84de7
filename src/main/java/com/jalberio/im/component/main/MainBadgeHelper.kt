/*
 * Holds a MainActivity reference and declares no other members or behaviour.
 */
package com.jalberio.im.component.main

@Deprecated("")
class MainBadgeHelper(
    val activity: MainActivity,
)
