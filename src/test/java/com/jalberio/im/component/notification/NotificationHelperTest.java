package com.jalberio.im.component.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import android.service.notification.StatusBarNotification;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.utils.AppStatusManager;
import com.jalberio.im.component.voip.CallPartner;
import com.jalberio.im.component.voip.floating.VoipService;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J57: while the app is in the background, a message the native core hands in raises a notification showing it, and a call raises the call notification and starts the call service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void backgroundMessageRaisesNotification() throws Exception {
        Session s = new Session();
        ByteArrayOutputStream avatar = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar);
        s.partner.osnUserSetAvatar(avatar.toByteArray());
        Peers.NativeClassHolder.nativeApi().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("hello");
        for (Activity a : new ArrayList<>(AppStatusManager.INSTANCE.getActivities())) {
            // the user leaves the app: each shown screen is paused and stopped as Android does it
            ReflectionHelpers.callInstanceMethod(a, "performPause");
            ReflectionHelpers.callInstanceMethod(a, "performStop", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "home"));
        }
        assertTrue(AppStatusManager.INSTANCE.isInBackground());

        s.partnerSays("are you there?");
        NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 10 && !shows(nm, "are you there?"); i++) Session.settle(s.main);
        assertTrue(shows(nm, "are you there?"));

        new CallPartner(s.partner, s.meOnPartner).call();
        for (int i = 0; i < 10 && !posted(nm, -110); i++) Session.settle(s.main);
        assertTrue("the incoming call raises the call notification", posted(nm, -110));
        boolean callService = false;
        for (Intent i; (i = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null; ) {
            callService |= VoipService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the call service runs the incoming call in the background", callService);
    }

    private static boolean posted(NotificationManager nm, int id) {
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == id) return true;
        return false;
    }

    private static boolean shows(NotificationManager nm, String text) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) return true;
        }
        return false;
    }
}
