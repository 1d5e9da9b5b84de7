/*
 * Application class that holds process-wide state in its companion object and drives app start-up.
 * attachBaseContext turns off debug config and installs MultiDex before anything else runs, and
 * onCreate then hands start-up work to AppInitializer. The companion fields are plain mutable
 * globals; a few are @Volatile so reads from other threads see the latest write. nightModeState is
 * Compose state, so UI that reads isNightMode recomposes when it changes. Memory callbacks forward
 * to Glide's caches, and day or night configuration changes re-apply the theme through
 * SettingRepository.
 */
package com.jalberio.im.component.application

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import androidx.compose.runtime.mutableStateOf
import androidx.multidex.MultiDex
import logging.Logger
import com.bumptech.glide.Glide
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.AppEnv
import dagger.hilt.android.HiltAndroidApp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import debug.DebugConfig

@HiltAndroidApp
class WmApp : Hilt_WmApp() {
    companion object {
        lateinit var appContext: Context
        /**
         * Checks the lateinit without reading it, so callers can test whether appContext is set
         * and avoid UninitializedPropertyAccessException.
         */
        val isContextInitialized: Boolean get() = ::appContext.isInitialized
        @Volatile
        var isActivityVisible: Boolean = false
        @Volatile
        var isPermissionPending: Boolean = false
        @Volatile
        var mainHandler: Handler? = null
        var isInForeground: Boolean = false

        /**
         * SupervisorJob keeps one failed child coroutine from cancelling the scope's others;
         * nothing here cancels the scope, so it lasts as long as the process.
         */
        val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        var isDebugBuild: Boolean = false

        /** Set from the result of osnInit: the native core is up and the app may call it. */
        @Volatile
        var isDesoInitialized: Boolean = false

        var isNightModeSet = false

        /** The account's space feature and NSFW mode, as its profile last said (ProfileRepository sets them). */
        var isSpaceEnabled = false
        var isNSFW = false

        /** Cleared whenever a new remote version is handed over for checking. */
        var isUpdateChecked: Boolean = false
        var isAutoPlayEnabled: Boolean = false

        val nightModeState = mutableStateOf(false)

        var isNightMode: Boolean
            get() = nightModeState.value
            set(value) {
                nightModeState.value = value
            }

        var pageSwitchCount = 0
        var userToken = ""
        var userName = ""
        var deviceId = ""
        var appVersion = ""
        var channelId = ""
        var isLoggedIn = false
        var isFirstRun = true
        var isSplashShown = false
        var isPrivacyAccepted = false
        var fontScale = 0
        var languageTag = ""

        /** The country of the system locale (picks the map host). */
        val localeLocationCountry: String
            get() = Locale.getDefault().country

        /**
         * Only Russian system locales are kept as they are; any other language falls back to
         * English. For example, a de-DE system gives Locale.ENGLISH, while ru-RU stays ru-RU.
         */
        fun updateLocale() {
            val systemLanguage: Locale = Locale.getDefault()
            val language = if (systemLanguage.language == "ru") {
                systemLanguage
            } else {
                Locale.ENGLISH
            }
            AppEnv.locale = language
        }

    }

    lateinit var masterHelper: MasterModeHelper
    /** The chat core the main screen starts: set up once (boot normally has), then its message receiver joined. */
    val chatSdk get() = WmAppDesoInitHelper
    private val appInitializer = AppInitializer(this)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        DebugConfig.setEnabled(false)
        MultiDex.install(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Masks uiMode down to its night bits. Day and night both lead to the same handleTheme
        // call, and any other value, such as UI_MODE_NIGHT_UNDEFINED, is ignored.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                Logger.d("theme : no night")
                SettingRepository.handleTheme()
            }

            Configuration.UI_MODE_NIGHT_YES -> {
                Logger.d("theme : night")
                SettingRepository.handleTheme()
            }

            else ->{ }
        }
    }

    override fun onCreate() {
        super.onCreate()
        appInitializer.startup()
    }

    //tip: 大部分在生产环境是不会执行
    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // On TRIM_MEMORY_UI_HIDDEN the memory cache is cleared outright, and trimMemory still runs
        // afterwards for every level so Glide trims by its own rules.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }



}
