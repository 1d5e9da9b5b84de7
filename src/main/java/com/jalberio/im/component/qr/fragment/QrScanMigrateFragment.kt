package com.jalberio.im.component.qr.fragment

/**
 * Key names are private to this file, so only code here can use them.
 */
private const val FROM = "from"
private const val LINK = "link"
