package com.jalberio.im.component.commonui.dialog

/**
 * Keys for the arguments Bundle. Each must stay distinct or one argument overwrites another.
 */
private const val ARG_IS_PROTECTED = "ARG_IS_PROTECTED"
private const val ARG_PEER_ID = "ARG_PEER_ID"
private const val ARG_LINK = "ARG_LINK"
private const val ARG_NAME = "ARG_NAME"
private const val ARG_FROM_GROUP = "ARG_FROM_GROUP"
private const val ARG_FROM_OPEN_ADDRESS = "ARG_FROM_OPEN_ADDRESS"
private const val ARG_FROM_COMMUNITY = "ARG_FROM_COMMUNITY"
private const val ARG_COMMUNITY_ID = "ARG_COMMUNITY_ID"
private const val ARG_GREETING = "ARG_GREETING"
private const val ARG_GROUP_ID = "ARG_GROUP_ID"
