/*
 * Picks a badge-count implementation by device manufacturer and forwards setNumber to it. Huawei
 * devices route to BadgeHuawei, which ignores the notification, and Xiaomi devices route to
 * BadgeXiaomi, which needs it. The chosen implementation lives in a companion field shared by all
 * instances, set whenever an instance is constructed, for example through from().
 */
package com.jalberio.im.component.notification

import android.app.Notification
import android.os.Build

class BadgeNumberHelper {

    companion object {
        /**
         * On other manufacturers init never assigns this, so it keeps whatever it held before, and
         * setNumber does nothing while it is null.
         */
        var IMPL: Impl? = null

        fun from(): BadgeNumberHelper {
            return BadgeNumberHelper()
        }
    }

    init {
        val manufacturer = Build.MANUFACTURER
        // Matching ignores case, so "HUAWEI" and "huawei" both select ImplHuaWei; with no else
        // branch, other makers leave IMPL untouched.
        when {
            manufacturer.equals("Huawei", ignoreCase = true) -> {
                IMPL = ImplHuaWei()
            }
            // 小米手机
            manufacturer.equals("Xiaomi", ignoreCase = true) -> {
                IMPL = ImplXiaomi()
            }
        }
    }

    /**
     * 设置未读消息数量
     * @param number 未读消息数量
     * @param notification
     */
    fun setNumber(number: Int, notification: Notification?) {
        IMPL?.setBadgeNumber(number, notification)
    }

    interface Impl {

        /**
         * 设置未读消息数量
         * @param number 未读消息数量
         * @param notification
         */
        fun setBadgeNumber(number: Int, notification: Notification?)
    }

    inner class ImplXiaomi : Impl {

        override fun setBadgeNumber(number: Int, notification: Notification?) {
            BadgeXiaomi.setBadgeNumber(number, notification)
        }
    }

    inner class ImplHuaWei : Impl {

        override fun setBadgeNumber(number: Int, notification: Notification?) {
            BadgeHuawei.setBadgeNumber(number)
        }
    }
}
