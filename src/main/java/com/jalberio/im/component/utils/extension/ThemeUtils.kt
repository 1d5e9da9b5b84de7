/*
 * Turns skin attribute ids into colors and drawables, falling back to the primary_main_bg_color
 * resource whenever SkinAttrResolver finds no mapping or the skin lookup throws. The stored theme
 * string ("dark", "light" or "system") decides isDarkTheme. switchTheme saves a new choice and
 * then loads the dark skin or restores the default through SkinManager. Each successful skin
 * change ends in notifyThemeChanged, which clears the bitmap cache and posts a delayed theme event
 * for listeners. The remaining members forward to these or to DialogWindowUtils.
 */
package com.jalberio.im.component.utils.extension

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.setting.model.SettingRepository
import com.jalberio.im.component.utils.BitmapCache
import com.jalberio.im.component.utils.ThemeUtils2
import com.jalberio.im.core.designsystem.theme.CusThemePreferenceManager
import logging.Logger
import skin.SkinManager
import skin.ResourceColors
import unnamed.LoginRepository
import app.res2.ColorIds
import skin.SkinAttrResolver

/**
 * Theme and skin helpers: resolving skinned colors and drawables and switching between the light, dark and system themes.
 */
object ThemeUtils {

    /**
     * Returns a color value. When resolveAttr gives 0 it is the app's primary_main_bg_color;
     * otherwise it is the skin's color for attr. A throw gives -1, which as ARGB is 0xFFFFFFFF,
     * opaque white.
     */
    fun resolveThemeColor(attr: Int): Int {
        if (SkinAttrResolver.resolveAttr(attr) == 0) {
            return ContextCompat.getColor(WmApp.appContext, ColorIds.primary_main_bg_color)
        }
        return try {
            ResourceColors.getInstance().resolveColor(attr)
        } catch (e: Throwable) {
            -1
        }
    }

    /**
     * Unlike resolveThemeColor, this returns a resource id and not a color: the resolved id, or
     * the primary_main_bg_color id when resolveAttr gives 0.
     */
    fun getThemeColorOrDefault(attr: Int): Int {
        return SkinAttrResolver.resolveAttr(attr).takeIf { it != 0 } ?: ColorIds.primary_main_bg_color
    }

    /**
     * A null id, an unmapped id and a failed skin lookup all give a plain drawable of
     * primary_main_bg_color.
     */
    fun getThemeDrawable(`object`: Int?): Drawable {
        if (`object` != null) {
            val color = ColorDrawable(getColorRes(ColorIds.primary_main_bg_color))
            val attribute = SkinAttrResolver.resolveAttr(`object`)
            if (attribute == 0) {
                return color
            }
            return try {
                ResourceColors.getDrawable(WmApp.appContext, attribute)
            } catch (e: Throwable) {
                color
            }
        }
        return ColorDrawable(getColorRes(ColorIds.primary_main_bg_color))
    }

    /**
     * Any stored value other than the three names counts as light, and "system" follows the
     * device's current night mode.
     */
    fun isDarkTheme(): Boolean {
        return when (LoginRepository.theme) {
            "dark" -> true
            "light" -> false
            "system" -> ThemeUtils2.INSTANCE.isDarkMode(WmApp.appContext)
            else -> false
        }
    }

    fun switchTheme(theme: String) {
        Logger.debug("skin switchTheme target:[$theme]")
        // The choice is saved before any skin work, so it stays saved even when no branch changes
        // the skin or a load fails.
        CusThemePreferenceManager.set(WmApp.appContext, theme)
        when (theme) {
            "system" -> {
                // In system mode the dark skin loads only when the device is dark and no skin is
                // active; a dark device that already has some skin active is left as it is.
                if (ThemeUtils2.INSTANCE.isDarkMode(WmApp.appContext) && SkinManager.getManager().getCurrentSkin().isEmpty()) {
                    Logger.debug("skin switchTheme switch to dark")
                    SkinManager.getManager().loadSkin("dark.skin", object : SkinManager.SkinLoadCallback {
                        override fun onStart() {
                            BitmapCache.INSTANCE.clearCache()
                            Logger.debug("skin load onStart")
                        }

                        override fun onSuccess() {
                            ThemeUtils.notifyThemeChanged(deso = true)
                        }

                        // A failed load only logs, so no theme event is posted and the saved
                        // preference stays.
                        override fun onFailed(error: String?) {
                            Logger.debug("skin load onFailed:[$error]")
                        }
                    }, 0)
                    return
                }
                // A light device with a dark skin active goes back to the default skin, while a
                // light device with no dark skin needs no change.
                if (!ThemeUtils2.INSTANCE.isDarkMode(WmApp.appContext) && SkinManager.getManager().getCurrentSkin().contains("dark")) {
                    Logger.debug("skin switchTheme switch to light")
                    SkinManager.getManager().restoreDefault(object : SkinManager.SkinLoadCallback {
                        override fun onStart() {
                            BitmapCache.INSTANCE.clearCache()
                        }

                        override fun onSuccess() {
                            ThemeUtils.notifyThemeChanged()
                        }

                        override fun onFailed(error: String?) {}
                    })
                }
            }

            "light" -> {
                // Restores the default when skin colors are not loaded, the device is in dark
                // mode, or a skin whose name contains "dark" is active.
                if (!ResourceColors.getInstance().isLoaded() || ThemeUtils2.INSTANCE.isDarkMode(WmApp.appContext) || SkinManager.getManager().getCurrentSkin().contains("dark")) {
                    Logger.debug("skin switchTheme switch to default")
                    SkinManager.getManager().restoreDefault(object : SkinManager.SkinLoadCallback {
                        override fun onStart() {
                            BitmapCache.INSTANCE.clearCache()
                        }

                        override fun onSuccess() {
                            ThemeUtils.notifyThemeChanged()
                        }

                        override fun onFailed(error: String?) {}
                    })
                }
            }

            "dark" -> {
                // Loads the dark skin unless a skin whose name contains "dark" is already active,
                // so repeated calls do not reload it.
                if (!SkinManager.getManager().getCurrentSkin().contains("dark")) {
                    Logger.debug("skin switchTheme switch to dark")
                    SkinManager.getManager().loadSkin("dark.skin", object : SkinManager.SkinLoadCallback {
                        override fun onStart() {
                            BitmapCache.INSTANCE.clearCache()
                            Logger.debug("skin load onStart")
                        }

                        override fun onSuccess() {
                            ThemeUtils.notifyThemeChanged(deso = true)
                        }

                        override fun onFailed(error: String?) {
                            Logger.debug("skin load onFailed:[$error]")
                        }
                    }, 0)
                }
            }
        }
    }

    /**
     * deso is true only after the dark skin loads and false after a restore to the default. The
     * bitmap cache is cleared here as well as in onStart, and listeners on event_theme_switched
     * receive true after 500 ms.
     */
    fun notifyThemeChanged(deso: Boolean = false) {
        SettingRepository.handleThemeDeso(deso)
        BitmapCache.INSTANCE.clearCache()
        LiveEventBus.get("event_theme_switched", Boolean::class.javaObjectType)
            .postDelay(true, 500)
    }

    @JvmStatic
    fun getColor(colorId: Int): Int = resolveThemeColor(colorId)

    fun getThemeColor(colorId: Int): Int = resolveThemeColor(colorId)

    @JvmStatic
    fun getDrawable(drawableId: Int?): Drawable = getThemeDrawable(drawableId)

    @JvmStatic
    fun isDarkMode(): Boolean = isDarkTheme()

    fun applyTheme(theme: String) = switchTheme(theme)

    /**
     * Returns the raw stored string; isDarkTheme treats any value other than the three theme names
     * as light.
     */
    fun getTheme(): String = LoginRepository.theme

    fun getBottomNavigationColor(): Int = DialogWindowUtils.getBottomNavigationColor()

    fun barColor(): Int = DialogWindowUtils.getNavigationBarColor()
}

/** The drawable (or colour as a drawable) of this resource id in the current skin. */
fun Int.toSkinDrawable(): Drawable = ThemeUtils.getThemeDrawable(this)
