// Stand-in for Firebase Cloud Messaging (not served on Maven Central): this install's push token, called members only.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp
import java.util.UUID

/**
 * The push token of this install: made once and kept in the app's preferences, as the service
 * would hand out one token per install until it is deleted.
 */
class FirebaseMessaging private constructor(private val app: FirebaseApp) {
    companion object {
        private const val PREFS = "firebase_messaging_stand_in"
        private const val KEY_TOKEN = "token"

        @Volatile
        private var instance: FirebaseMessaging? = null

        @JvmStatic
        fun getInstance(): FirebaseMessaging =
            instance ?: synchronized(this) {
                instance ?: FirebaseMessaging(FirebaseApp.getInstance()).also { instance = it }
            }
    }

    fun getToken(): TokenTask {
        val prefs = app.applicationContext.getSharedPreferences(PREFS, 0)
        val token = prefs.getString(KEY_TOKEN, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY_TOKEN, it).apply()
        }
        return TokenTask(token)
    }

    /** A finished token request. */
    class TokenTask(private val token: String) {
        val isSuccessful: Boolean get() = true
        val result: String get() = token

        fun addOnCompleteListener(listener: (TokenTask) -> Unit): TokenTask {
            listener(this)
            return this
        }
    }
}
