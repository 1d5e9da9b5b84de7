// Stand-in for EasyFloat's ShowPattern (EasyFloat is not served by Maven Central).
package com.lzf.easyfloat.enums

enum class ShowPattern {
    /** Only over the activity that created it. */
    CURRENT_ACTIVITY,

    /** Over every screen of the app; above other apps too when the overlay permission is granted. */
    ALL_TIME
}
