// Stand-in for Firebase (not served on Maven Central): the app handle that push messaging needs, called members only.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var instance: FirebaseApp? = null

        /** Sets up the default app once; later calls hand back the same one. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            instance ?: synchronized(this) {
                instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
            }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            instance ?: throw IllegalStateException("FirebaseApp is not initialized")
    }
}
