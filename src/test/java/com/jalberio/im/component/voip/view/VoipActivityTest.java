package com.jalberio.im.component.voip.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.VoipEnablePromptDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.message.model.MessageRepository;
import com.jalberio.im.component.utils.CountDownTimer2;
import com.jalberio.im.component.utils.extension.MessageIconExtKt;
import com.jalberio.im.component.voip.CallPartner;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J46: a voice call out, after the VoIP opt-in, rings the partner, reaches talking once answered, and hangs up on both sides;
 * a video call shows only the video row's controls; each call, talked, cancelled, declined, by video or to a busy partner,
 * leaves a worded record of its kind and result or length in both accounts' chats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VoipActivityTest {

    @Test
    public void callOutTalksAndHangsUp() throws Exception {
        Session s = new Session();
        Peers.NativeClassHolder.nativeApi().osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("call me");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.USE_FULL_SCREEN_INTENT, Manifest.permission.FOREGROUND_SERVICE);
        VoipActivity.Companion.startAsCaller(s.main, s.partnerPeer, false);
        VoipActivity call = (VoipActivity) Session.settle(s.main);
        People.tap(((VoipEnablePromptDialog) call.getSupportFragmentManager().findFragmentByTag("VoipEnablePromptDialog")).cardConfirm);
        CallPartner partner = talk(s, call);
        assertEquals(call.getString(app.res2.StringResourceIds.HANG_UP), call.hangup.getText().toString());
        Thread.sleep(2_000);
        People.tap(call.hangup);
        until(call::isFinishing);
        Session.settle(call);
        assertTrue(partner.state() == 8 || partner.state() == 9);

        // a call cancelled before it is answered
        VoipActivity.Companion.startAsCaller(s.main, s.partnerPeer, false);
        VoipActivity cancelled = (VoipActivity) Session.settle(s.main);
        until(() -> s.partner.osnWebrtcGetState(s.meOnPartner) == 3);
        People.tap(cancelled.hangup);
        until(cancelled::isFinishing);
        Session.settle(cancelled);
        // the partner's call, declined
        new CallPartner(s.partner, s.meOnPartner).call();
        // the offer reaches the app on a coroutine of the core's events, which opens the call screen
        Activity top = s.main;
        for (int i = 0; i < 10 && !(top instanceof VoipActivity); i++) top = Session.settle(top);
        VoipActivity declined = (VoipActivity) top;
        until(declined.decline::isShown);
        People.tap(declined.decline);
        until(declined::isFinishing);
        Session.settle(declined);
        // a video call: only the video row's controls show beside hang-up
        VoipActivity.Companion.startAsCaller(s.main, s.partnerPeer, true);
        VoipActivity video = (VoipActivity) Session.settle(s.main);
        talk(s, video);
        assertTrue(video.videoTogglesContainer.isShown() && video.hangup.isShown());
        assertFalse(video.mute.isShown() || video.speaker.isShown());
        People.tap(video.hangup);
        until(video::isFinishing);
        Session.settle(video);
        // a call to the partner while a third account's call rings there: busy
        NativeClass third = new NativeClass();
        File dir = new File(s.main.getCacheDir(), "third");
        assertTrue(third.osnInit(Session.b(dir + "/data"), Session.b(dir + "/tmp"), Session.b(dir + "/res"), Session.b(dir + "/dl"), 1));
        assertTrue(third.osnUserCreate(Session.b("passcode3")));
        new CallPartner(third, third.osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"))).call();
        VoipActivity.Companion.startAsCaller(s.main, s.partnerPeer, false);
        VoipActivity busy = (VoipActivity) Session.settle(s.main);
        until(() -> busy.getString(app.res2.StringResourceIds.BUSY).equals(busy.stateView.stateTextView.getText().toString()));
        People.tap(busy.hangup);
        until(busy::isFinishing);
        Session.settle(busy);

        String talked = "\\d+ secs?";
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        // the chat's history loads off the main thread
        AccountSteps.until(() -> String.join("|", ProgramStart.visibleTexts(chat)).matches(".*Voice call\\|" + talked + "\\|.*Voice call\\|Tap to call again\\|.*"
                + "Declined call\\|Tap to call back\\|.*Video call\\|" + talked + "\\|.*Busy line\\|Tap to call again\\|.*"), 30_000);
        assertTrue(String.join("|", records(s)).matches("Voice call " + talked + "\\|Missed call Tap to call back\\|Voice call Tap to call again\\|Video call " + talked
                + "\\|Busy line Tap to call back"));
    }

    /** A call timer built off the main thread, as the peer connection builds its candidate and disconnect timers, frees its thread once cancelled. */
    @Test
    public void cancelledCallTimerEndsItsThread() throws Exception {
        CountDownTimer2[] timer = new CountDownTimer2[1];
        Thread builder = new Thread(() -> timer[0] = new CountDownTimer2(30_000, 500) {
            @Override public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() { }
        }.start());
        builder.start();
        builder.join();
        timer[0].cancel();
        timer[0].handlerThread.join(5_000);
        assertFalse(timer[0].handlerThread.isAlive());
    }

    /** The partner answers the call the screen makes, and both sides talk. */
    private static CallPartner talk(Session s, VoipActivity call) throws Exception {
        CallPartner partner = new CallPartner(s.partner, s.meOnPartner);
        until(() -> partner.state() == 3);
        partner.answer();
        until(() -> partner.state() != 5);
        partner.start();
        until(call.stateView.chronometer::isShown);
        assertEquals(7, partner.state());
        return partner;
    }

    /** The call records of the partner's chat, each as its title and detail read there. */
    private static List<String> records(Session s) {
        List<String> worded = new ArrayList<>();
        for (Message m : MessageRepository.INSTANCE.parseGreetingMessageList(s.partnerHistory())) {
            if (m.getAction() != 50) continue;
            TextView title = new TextView(s.main), detail = new TextView(s.main);
            MessageIconExtKt.bindVoipMessage(m, new ImageView(s.main), title, detail, !m.isSendingMessage());
            worded.add(title.getText() + " " + detail.getText());
        }
        return worded;
    }

    /** Runs the app until the condition holds, for up to a minute; the app's clock goes on as long as the test waits, as its timers count on it. */
    private static void until(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000, last = System.currentTimeMillis(), now; !condition.getAsBoolean(); Thread.sleep(50), last = now) {
            assertTrue("waited a minute", (now = System.currentTimeMillis()) < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(50, now - last)));
        }
    }
}
