/*
 * Singleton state for the personal section: a shared Moshi instance, an optional listener that
 * receives ProfileData, and a coroutine scope bound to the IO dispatcher.
 */
package com.jalberio.im.component.personal.model

import com.squareup.moshi.Moshi
import com.jalberio.im.component.profile.data.ProfileData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object PersRepository {

    val moshi = Moshi.Builder()
        .build()

    var profileListener: ProfileDataListener? = null

    interface ProfileDataListener {
        fun onComplete(profileData: ProfileData)
    }

    private val mScope = CoroutineScope(Dispatchers.IO)

}
