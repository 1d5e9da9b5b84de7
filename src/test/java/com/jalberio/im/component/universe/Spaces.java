package com.jalberio.im.component.universe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.login.AccountSteps;

/** Steps the space and feed tests share. */
public final class Spaces {
    private Spaces() {}

    /** The next activity of [type] the program starts (others, e.g. permission requests, are passed over); fails after millis. */
    public static Intent opened(Class<? extends Activity> type, long millis) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] next = new Intent[1];
        AccountSteps.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return (next[0] = i) != null;
            }
            return false;
        }, millis);
        return next[0];
    }
}
