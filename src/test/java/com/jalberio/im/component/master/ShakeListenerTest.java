package com.jalberio.im.component.master;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.application.WmApp;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.feed.activity.FeedNotificationsActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.EditProfileActivity;
import com.jalberio.im.component.profile.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J34: a shake on the Spaces tab, after coming back to it from another screen, enters master mode (not on Personal), where a contact is hidden; a shake leaves it and the contact is gone from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShakeListenerTest {

    private static void shake(SensorManager sensors, Sensor accelerometer) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 9f}).build());
    }

    /** Taps the tab, then the entry on it that opens [screen] over Main, and comes back. */
    private static void openAndComeBack(MainActivity main, int tab, View entry, Class<?> screen) throws Exception {
        People.tap(main.bottomNavigationView.findViewById(tab));
        People.tap(entry);
        Activity opened = Session.settle(main);
        assertTrue(opened.toString(), screen.isInstance(opened));
        opened.onBackPressed();
        assertSame(main, Session.settle(opened));
    }

    @Test
    public void shakeTogglesMasterModeThatShowsHiddenContacts() throws Exception {
        WmApp app = ApplicationProvider.getApplicationContext();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        app.masterHelper.initSensors(); // the device of this test has an accelerometer
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        MainActivity main = (MainActivity) ProgramStart.launch();

        // on Personal, after coming back from Edit profile, a shake does nothing
        openAndComeBack(main, ResourceIds.nav_pers_host, main.getPersonalFragment().binding.profile.container, EditProfileActivity.class);
        shake(sensors, accelerometer);
        assertFalse(WmApp.Companion.isNightModeSet());

        // on Spaces, after coming back from its notifications, a shake enters master mode
        openAndComeBack(main, ResourceIds.nav_univ_host, main.spaceTabNotiContainer, FeedNotificationsActivity.class);
        shake(sensors, accelerometer);
        assertTrue(WmApp.Companion.isNightModeSet());

        ProfileActivity.Companion.startWithPeer(main, 1, bob, true);
        ProfileActivity profile = (ProfileActivity) Session.settle(main);
        AccountSteps.until(() -> profile.protectedContainer.isShown(), 10_000); // Bob's contact, read off the main thread, is bound before the tap
        People.tap(profile.protectToggle);
        Session.settle(profile);
        profile.finish();

        main.bottomNavigationView.setSelectedItemId(ResourceIds.nav_conn_host);
        Session.settle(main);
        assertTrue(People.shows(main, "Bob"));
        shake(sensors, accelerometer);
        assertFalse(WmApp.Companion.isNightModeSet());
        AccountSteps.until(() -> !People.shows(main, "Bob"), 10_000); // the list is read again off the main thread
    }
}
