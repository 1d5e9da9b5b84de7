package com.jalberio.im.component.db.entity

/**
 * uid is the lookup key. ttlQrCode is in seconds: 604800 = 7 × 24 × 3600, one week.
 */
data class UserEntity(
    val uid: String,
    var notificationAllow: Boolean = true,
    var messagePreview: Boolean = false, // 新消息通知内容预览，默认不允许
    var notificationSounds: Boolean = true,
    var ttlQrCode: Int = 604800,         // QR Code 二维码的有效期，默认一周
    var welcomeInserted: Boolean = false,    // Welcome Item 是否已经插入完成
    var mltConcurrent: Int = 3,              // 多端登录策略, 默认允许3展登录
    var lastFeedNotiTime: Long = 0,          // 最后一次 Feed 通知时间, 默认无
    var voipEnabled: Boolean = false         // voip button等入口显示配置项，默认不显示入口
)
