/*
 * Runs an incoming call from end to end under Robolectric. A CallPartner offers from the partner's
 * core, and the test then settles activities until the app opens VoipActivity, confirms the VoIP
 * prompt, accepts the call and has the partner start. It then checks mute, speakerphone routing
 * and the notification of the floating call service, which carries the partner's profile name.
 * Finally the partner hangs up, which must finish the screen, and the notification's intent must
 * rebuild a screen for the same peer. Every wait is a bounded loop of Session.settle rounds, so a
 * step that never happens fails at the next assertion rather than hanging.
 */
package com.jalberio.im.component.voip.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import app.res2.StringResourceIds;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.voip.CallPartner;
import com.jalberio.im.component.voip.floating.FloatingVoipService;
import com.jalberio.im.component.voip.manager.AppRTCAudioManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J47: the partner's call rings on the call screen; accepted, it talks with mute and speaker working and an ongoing-call notification that leads back to it; it ends when the partner hangs up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VoipIncomingCallTest {

    @Test
    public void incomingCallIsAcceptedAndEnds() throws Exception {
        Session s = new Session();
        // The profile name is set here so the notification title can later be checked against
        // "Bob".
        s.partner.osnUserSetProfile(Session.b("{\"name\":\"Bob\"}"));
        Peers.NativeClassHolder.nativeApi().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("calling you");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.FOREGROUND_SERVICE);
        CallPartner partner = new CallPartner(s.partner, s.meOnPartner);
        partner.call();

        // the offer reaches the app on a coroutine of the core's events, which opens the call screen
        Activity top = s.main;
        // Each settle round returns the activity now on top; after 10 rounds without a
        // VoipActivity, the cast below fails.
        for (int i = 0; i < 10 && !(top instanceof VoipActivity); i++) top = Session.settle(top);
        VoipActivity call = (VoipActivity) top;
        // The screen's target must be the partner as this account knows it, which is
        // s.partnerPeer.
        assertEquals(s.partnerPeer, call.getTargetPeer());
        // If the prompt was never shown, findFragmentByTag returns null and this line throws.
        People.tap(((VoipEnablePromptDialog) call.getSupportFragmentManager().findFragmentByTag("VoipEnablePromptDialog")).cardConfirm);
        for (int i = 0; i < 10 && !call.stateView.stateTextView.isShown(); i++) Session.settle(call);
        assertEquals(call.getString(StringResourceIds.INCOMING_VOICE_CALL), call.stateView.stateTextView.getText().toString());

        People.tap(call.accept);
        // Waits up to 20 rounds for the partner's core to reach state 5 after accepting; start
        // then reads the answer, because the partner made the offer and has no remote description
        // yet.
        for (int i = 0; i < 20 && partner.state() != 5; i++) Session.settle(call);
        partner.start();
        // The chronometer shows once talking begins, and the partner must then be in state 7.
        for (int i = 0; i < 10 && !call.stateView.chronometer.isShown(); i++) Session.settle(call);
        assertEquals(7, partner.state());

        // Mute and speaker are checked right after each tap, with no settle, so the audio manager
        // must change on the tap itself.
        People.tap(call.mute);
        assertTrue(call.getAudioManager().isMicrophoneMute());
        // The speaker control takes the tap through its overlay view.
        People.tap(call.speaker.overlay);
        assertEquals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE, call.getAudioManager().getSelectedAudioDevice());

        // The call screen must have started FloatingVoipService; getNextStartedService takes the
        // oldest started-service intent not yet read.
        Intent floating = shadowOf(app).getNextStartedService();
        assertEquals(FloatingVoipService.class.getName(), floating.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds the service from
        // that same intent and runs create and onStartCommand (flags 0, startId 1), which posts
        // the notification.
        Robolectric.buildService(FloatingVoipService.class, floating).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Bob", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
        // The intent saved in the notification's PendingIntent is kept here and launched only
        // after the call has ended.
        Intent back = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();

        partner.hangUp();
        // After the partner closes from its side, the screen must finish within 10 settle rounds.
        for (int i = 0; i < 10 && !call.isFinishing(); i++) Session.settle(call);
        assertTrue(call.isFinishing());
        // the ongoing-call notification led back to the call with this partner (that screen ends with the test)
        try (ActivityController<VoipActivity> again = Robolectric.buildActivity(VoipActivity.class, back).create()) {
            assertEquals(s.partnerPeer, again.get().getTargetPeer());
        }
    }
}
