// Stand-in for EasyFloat's SidePattern (EasyFloat is not served by Maven Central).
package com.lzf.easyfloat.enums

enum class SidePattern {
    /** Stays where it is dropped. */
    DEFAULT,

    /** Moves freely while dragged and snaps to the nearer left or right edge when released. */
    RESULT_HORIZONTAL
}
