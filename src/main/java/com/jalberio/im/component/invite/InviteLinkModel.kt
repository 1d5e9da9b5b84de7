/*
 * Exposes short and long link strings as read-only LiveData backed by private mutable holders that
 * nothing here assigns.
 */
package com.jalberio.im.component.invite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class InviteLinkModel : ViewModel() {
    private val _shortLink = MutableLiveData<String>()

    val shortLink: LiveData<String> = _shortLink


    private val _longLink = MutableLiveData<String>()

    val longLink: LiveData<String> = _longLink
}
