package com.jalberio.im.component.voip.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.voip.CallPartner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J46: a voice call out, after the VoIP opt-in, rings the partner, reaches talking once answered, and hangs up on both sides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VoipActivityTest {

    @Test
    public void callOutTalksAndHangsUp() throws Exception {
        Session s = new Session();
        Peers.NativeClassHolder.nativeApi().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("call me");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.FOREGROUND_SERVICE);
        VoipActivity.Companion.startAsCaller(s.main, s.partnerPeer, false);
        VoipActivity call = (VoipActivity) Session.settle(s.main);
        People.tap(((VoipEnablePromptDialog) call.getSupportFragmentManager().findFragmentByTag("VoipEnablePromptDialog")).cardConfirm);

        CallPartner partner = new CallPartner(s.partner, s.meOnPartner);
        for (int i = 0; i < 30 && partner.state() != 3; i++) Session.settle(call);
        assertEquals("the partner's phone rings", 3, partner.state());
        partner.answer();
        for (int i = 0; i < 10 && partner.state() == 5; i++) Session.settle(call);
        partner.start();
        for (int i = 0; i < 10 && !call.stateView.chronometer.isShown(); i++) Session.settle(call);
        assertEquals(7, partner.state());
        assertEquals(call.getString(app.res2.StringResourceIds.HANG_UP), call.hangup.getText().toString());

        People.tap(call.hangup);
        Session.settle(call);
        assertTrue(call.isFinishing());
        assertTrue(partner.state() == 8 || partner.state() == 9);
    }
}
