package com.jalberio.im.component.login;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import android.view.View;
import android.widget.EditText;
import com.jalberio.im.component.profile.data.ProfileData;
import com.jalberio.im.component.profile.model.ProfileRepository;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLog;
import unnamed.LoginRepository;

/** Steps the account tests share: taps, typing, waiting, and an account made as the register screen makes it. */
public final class AccountSteps {
    private AccountSteps() {}

    /** Lets the click throttle's window pass, then taps the view and runs the main looper. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds; a timeout tells the program's last log lines. */
    public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                StringBuilder last = new StringBuilder();
                List<ShadowLog.LogItem> logs = new ArrayList<>(ShadowLog.getLogs());
                logs.removeIf(l -> l.type == android.util.Log.VERBOSE); // the heartbeat and the key-value reads
                for (ShadowLog.LogItem l : logs.subList(Math.max(0, logs.size() - 60), logs.size())) last.append('\n').append(l.tag).append(": ").append(l.msg);
                fail("condition not met in " + millis + " ms; the program's last log lines:" + last);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** The next activity the program starts, without starting it; fails after millis. */
    public static Intent nextStarted(long millis) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** The next screen the given activity starts (permission requests aside), without starting it. */
    public static Intent nextStarted(Activity from, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null, millis);
        return next[0];
    }

    /** osnUserCreate with the passcode, then the name as profile; left logged in or logged out. */
    public static void makeAccount(String name, String passcode, boolean loggedIn) {
        assertTrue(LoginRepository.INSTANCE.createUser(passcode));
        ProfileData profile = new ProfileData();
        profile.setName(name);
        assertTrue(ProfileRepository.INSTANCE.uploadProfileWithoutCommunity(profile));
        if (loggedIn) {
            LoginRepository.INSTANCE.completeLogin(false);
        } else {
            assertTrue(LoginRepository.INSTANCE.logout());
        }
    }
}
