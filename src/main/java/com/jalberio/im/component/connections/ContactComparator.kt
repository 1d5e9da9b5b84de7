/*
 * Orders contacts by the first letter of PinyinUtil's conversion of each contact name, with letter
 * keys ahead of all other keys. The comparator is the companion object, so ContactComparator
 * itself can be passed wherever a Comparator<Contact> is expected.
 */
package com.jalberio.im.component.connections

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.PinyinUtil
import com.jalberio.im.component.utils.extension.getContactName
import com.jalberio.im.component.utils.extension.getFirstLetter

class ContactComparator {

    companion object : Comparator<Contact> {
        override fun compare(thiz: Contact, that: Contact): Int {
            val first = PinyinUtil.getPingYin(thiz.getContactName()).getFirstLetter()
            val second = PinyinUtil.getPingYin(that.getContactName()).getFirstLetter()

            return when {
                // A letter key beats a non-letter key: "B" against "3" gives -1, so the B contact
                // sorts first.
                PinyinUtil.matchingLetter(first) && !PinyinUtil.matchingLetter(second) -> {
                    // 第一个是字母
                    -1
                }
                !PinyinUtil.matchingLetter(first) && PinyinUtil.matchingLetter(second) -> {
                    // 第二个是字母
                    1
                }
                PinyinUtil.matchingLetter(first) && PinyinUtil.matchingLetter(second) -> {
                    // 都是字母
                    first.compareTo(second)
                }
                // Numbers and any other keys fall back to the same natural comparison as letters.
                PinyinUtil.matchingNumber(first) && PinyinUtil.matchingNumber(second) -> {
                    // 都是数字
                    first.compareTo(second)
                }
                else -> {
                    first.compareTo(second)
                }
            }
        }
    }
}
