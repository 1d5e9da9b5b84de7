package com.jalberio.im.component.message.data

/**
 * All three members are var, so implementers must allow them to be set.
 */
interface IMessage
{
    var date: String
    var text: String
    var peerId: Int
}
