package com.jalberio.im.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.utils.extension.ComponentExtKt;
import com.jalberio.im.component.utils.extension.FileExtKt;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import unnamed.LoginRepository;

/**
 * Rules of the common layer that the jobs rest on: the times of the chat list rows, throttled clicks, the process and
 * login state that AppStatusManager answers, and the typed KV store with its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /** Chat list rows (J9): today shows the time of day, this year month-day and time, earlier years the date. */
    @Test
    public void chatListTimeDependsOnHowLongAgo() {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar older = Calendar.getInstance();
        older.add(Calendar.YEAR, -2);

        assertEquals(hm(today), DateFormatter.formatTimestamp(today.getTimeInMillis()));
        String expected = yesterday.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                ? String.format(Locale.ROOT, "%02d-%02d ", yesterday.get(Calendar.MONTH) + 1,
                        yesterday.get(Calendar.DAY_OF_MONTH)) + hm(yesterday)
                : ymd(yesterday);
        assertEquals(expected, DateFormatter.formatTimestamp(yesterday.getTimeInMillis()));
        assertEquals(ymd(older), DateFormatter.formatTimestamp(older.getTimeInMillis()));
    }

    /** A second tap inside the throttle window is dropped; one after the window goes through. */
    @Test
    public void throttledClickDropsTapsInsideTheWindow() {
        int[] runs = {0};
        View button = new View(ApplicationProvider.getApplicationContext());
        ComponentExtKt.clickWithDebounce(button, () -> {
            runs[0]++;
            return Unit.INSTANCE;
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // a device has been up a while

        button.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        button.performClick();
        assertEquals(1, runs[0]);

        ShadowSystemClock.advanceBy(Duration.ofMillis(ComponentExtKt.THROTTLE_INTERVAL_MILLIS + 1));
        button.performClick();
        assertEquals(2, runs[0]);
    }

    /** The boot screen marks the process live; the app counts as usable only while an account is logged in. */
    @Test
    public void appIsValidOnlyWhileStartedAndLoggedIn() throws Exception {
        AppStatusManager.INSTANCE.setProcessId(-1); // a new process: nothing has marked it live yet

        ProgramStart.launch();
        assertFalse(AppStatusManager.INSTANCE.isProcessKilled());
        assertTrue(AppStatusManager.isAppInvalid());

        assertTrue(LoginRepository.INSTANCE.createUser("passcode1"));
        LoginRepository.INSTANCE.completeLogin(false);
        assertFalse(AppStatusManager.isAppInvalid());

        assertTrue(LoginRepository.INSTANCE.logout());
        assertTrue(AppStatusManager.isAppInvalid());
    }

    /** A KV setting not yet stored reads its typed default; one written is kept in the store under its key. */
    @Test
    public void kvSettingReadsItsDefaultUntilStored() {
        assertEquals(797, LoginRepository.INSTANCE.getKeyboardHeight());

        LoginRepository.INSTANCE.setKeyboardHeight(300);
        assertEquals(300, FileExtKt.getDefaultKv().getInt("keyboardHeight", 0));
        assertEquals(300, LoginRepository.INSTANCE.getKeyboardHeight());
    }

    private static String hm(Calendar c) {
        return String.format(Locale.ROOT, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static String ymd(Calendar c) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
