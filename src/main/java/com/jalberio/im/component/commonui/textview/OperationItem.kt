package com.jalberio.im.component.commonui.textview

/**
 * One row of the message long-press menu: [action] is the code the click listener receives (1 copy,
 * 2 select all, 4 forward, 5 delete, 6 add sticker, 7 unsend, 8 select, 9 reply, 10 translate,
 * 11 save), [name] the label shown.
 */
class OperationItem {
    var action: Int = 0
    var name: String = ""
}
