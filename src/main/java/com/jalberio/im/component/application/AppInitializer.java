/*
 * Runs the application's startup sequence. startup() calls each step once, in a fixed order, on
 * the given WmApp. The order matters where steps share state. initWmApp stores the application
 * context in WmApp.Companion before initStorage and initSkin read it back. initSync replaces the
 * Timber trees before most later steps log. syncManager is the one piece of mutable state:
 * initSync sets it and stopSync clears it.
 */
package com.jalberio.im.component.application;

import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.SkinXCoreViewInflater;

import com.tencent.mmkv.MMKV;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jalberio.im.component.utils.AppStatusManager;
import com.jalberio.im.component.utils.ThemeUtils2;
import com.jalberio.im.component.utils.extension.ExtensionRunner;
import com.jalberio.im.component.utils.extension.FileExtKt;

import com.jalberio.im.component.utils.log.CrashHandler;

import java.util.Locale;

import kotlin.Unit;

import skin.SkinManager;
import skin.SkinWidgetInflater;
import timber.log.Timber;

import unnamed.LoginRepository;

/**
 * JalbeRio 应用初始化。
 */
public final class AppInitializer {

    public final WmApp app;

    /**
     * Holds the tree planted by the last initSync; it is null before the first call and after
     * stopSync.
     */
    public nb.d syncManager;

    public AppInitializer(@NonNull WmApp app) {
        this.app = app;
    }

    public final void startup() {
        Timber.d("JalbeRio Application onCreate");
        initWmApp();
        initStepJ();
        initStepD();
        initHandler();
        initSync();
        initWmAppStep();
        logDeviceBrand();
        initStorage();
        initCrashlytics();
        initStepG();
        initStepM();
        initStepN();
        registerActivityCallbacks();
        registerCallbacks();
        initStepX();
        logSignature();
        initExtension();
        configLiveEventBus();
        initSkin();
        initLoginRepository();
        verifySignature();
        initStepO();
    }

    /**
     * Returns Unit.INSTANCE so it can be passed where a Kotlin function returning Unit is
     * expected, as in initExtension.
     */
    public static @NonNull Unit noopCallback() {
        return Unit.INSTANCE;
    }

    /**
     * Manage the log by init the setting of the Log.
     */
    public static @NonNull Unit plantDebugTree() {
        // Called only through ExtensionRunner.runInDebug in initSync, and it returns Unit for the
        // same reason as noopCallback.
        Timber.plant(new Timber.DebugTree());
        return Unit.INSTANCE;
    }

    public final void initWmApp() {
        WmApp.Companion.setAppContext(app.getApplicationContext());
    }

    public final void initStorage() {
        WmApp.Companion companion = WmApp.Companion;
        // MMKV's root directory becomes the app's files directory plus "/kv", and clearLegacyPrefs
        // runs only after MMKV has been initialised.
        MMKV.initialize(companion.getAppContext(),
                companion.getAppContext().getFilesDir().getAbsolutePath() + "/kv");
        FileExtKt.clearLegacyPrefs();
    }

    /**
     * Installs the crash handler and logs the time it took.
     */
    public final void initCrashlytics() {
        long start = System.currentTimeMillis();
        // Replaces the JVM-wide default handler for threads that have none of their own, and the
        // measured time covers only this call.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        long timeCost = System.currentTimeMillis() - start;
        Timber.d("init time : initCrashlytics " + timeCost + " mills");
    }

    public final void initWmAppStep() {
        WmApp.Companion.updateLocale();
    }

    /**
     * Logs the device brand.
     */
    public final void logDeviceBrand() {
        // Locale.ROOT keeps the lowercasing independent of the device locale; in a Turkish locale,
        // for example, "I" would otherwise become a dotless i.
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        Timber.d("init device brand " + brand);
    }

    public final void initLoginRepository() {
        // Clears any stored login state on every app start.
        LoginRepository.INSTANCE.clearLoginState();
    }

    /**
     * 初始化 Handler 等
     */
    public final void initHandler() {
        // The handler is bound to the main looper, so work posted to it runs on the main thread.
        WmApp.Companion.setMainHandler(new Handler(app.getMainLooper()));
    }

    /**
     * config Live Event Bus
     */
    public final void configLiveEventBus() {
        LiveEventBus.config().autoClear(true);
    }

    public final void verifySignature() {
        ie.e.e(app, "YOUR_SDK_KEY");
    }

    public final void initStepD() {}

    public final void initStepG() {}

    public final void initStepJ() {}

    public final void initStepM() {}

    public final void initStepN() {}

    public final void initStepO() {}

    public final void initStepX() {}

    /**
     * 跳肤/换肤
     */
    public final void initSkin() {
        boolean isDark = ThemeUtils2.INSTANCE.isDarkMode(WmApp.Companion.getAppContext());
        Timber.d("skin is current system theme dark?[" + isDark + "]");

        // Inflaters are registered and options set before loadSkin. Status-bar colouring is off
        // and window-background skinning is on.
        SkinManager.withoutActivity(app)
                .addInflater(new SkinWidgetInflater())
                .addInflater(new SkinXCoreViewInflater())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(true)
                .loadSkin();
    }

    /**
     * init Extension
     */
    public final void initExtension() {
        ExtensionRunner.runCallback(AppInitializer::noopCallback);
    }

    public final void registerCallbacks() {
        app.setMasterHelper(new MasterModeHelper());
    }

    /**
     * registerActivityCallbacks
     */
    public final void registerActivityCallbacks() {
        // AppStatusManager receives lifecycle callbacks for every activity from this point on.
        app.registerActivityLifecycleCallbacks(AppStatusManager.INSTANCE);
    }

    /**
     * Logs the signature SHA-1 list and which APK flavour this is.
     */
    public final void logSignature() {
        String sign = String.valueOf(ExtensionRunner.getSignatureSha1List());
        boolean isWm = ExtensionRunner.isJalberioApk();
        boolean isG = ExtensionRunner.isGoogleApk();
        Timber.d("signature sha1"
                + sign + ", isJalberioApk[" + isWm + "], isGoogleApk[" + isG + "]");
    }

    /**
     * Replaces all log trees and plants a new file log tree.
     */
    public final void initSync() {
        // Runs stopSync first, so a repeat call calls x() on the previous tree and drops it before
        // replacing it.
        stopSync();
        // Removes every planted tree, including a DebugTree from an earlier call, so repeated
        // calls do not pile trees up.
        Timber.uprootAll();
        ExtensionRunner.runInDebug(AppInitializer::plantDebugTree);
        nb.d tree = nb.d.a_2.d(nb.d.f, app, 0L, 0L, 6, null);
        Timber.plant(tree);
        // Kept so that the next stopSync can reach this tree.
        syncManager = tree;
    }

    public final void stopSync() {
        if (syncManager != null) {
            syncManager.x();
        }
        syncManager = null;
    }
}
