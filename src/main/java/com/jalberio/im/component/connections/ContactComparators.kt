/*
 * Sorts contacts by the first letter of the pinyin form of their display name, with letter-initial
 * contacts before all others. The companion object is itself the Comparator, so it can be passed
 * straight to a sort.
 */
package com.jalberio.im.component.connections

import com.jalberio.im.component.chat.data.Contact
import com.jalberio.im.component.commonui.recyclerview.indexable.PyUtil
import com.jalberio.im.component.utils.extension.RelationUtils
import com.jalberio.im.component.utils.extension.getFirstLetter
import java.util.Comparator

// Comparators used when sort contacts
sealed class ContactComparators {

    /**
     * Implementing Comparator on the companion means ContactComparators can be passed wherever a
     * Comparator<Contact> is expected.
     */
    companion object : Comparator<Contact> {
        /** The comparator itself, as some callers name it. */
        val comparator: Comparator<Contact> get() = this

        override fun compare(aContact: Contact, bContact: Contact): Int {
            val a = PyUtil.getPy(RelationUtils.getContactDisplayName(aContact)).getFirstLetter()
            val b = PyUtil.getPy(RelationUtils.getContactDisplayName(bContact)).getFirstLetter()

            // Only the first two branches differ from plain compareTo. For example, "a" against
            // "#" returns -1, so the letter sorts first, while "a" against "c" and "1" against "3"
            // both fall through to a.compareTo(b).
            return when {
                (PyUtil.matchingLetter(a) && !PyUtil.matchingLetter(b)) -> {
                    //1.字母放在非字母前面
                    -1
                }
                (!PyUtil.matchingLetter(a) && PyUtil.matchingLetter(b)) -> {
                    //1.字母放在非字母前面
                    1
                }
                (PyUtil.matchingLetter(a) && PyUtil.matchingLetter(b)) -> {
                    //2.字母中按照a-z排列
                    return a.compareTo(b)
                }
                (PyUtil.matchingNumber(a) && PyUtil.matchingNumber(b)) -> {
                    //3.数字按照0-9排列
                    return a.compareTo(b)
                }
                else -> {//4.非字母非数字情况 按默认规则进行对比排序
                    a.compareTo(b)
                }
            }
        }
    }
}
