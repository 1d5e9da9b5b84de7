package com.jalberio.im.component.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.res2.ResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.stub.media.ShadowMicrophone;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J13: holding the voice panel records a voice note; releasing it sends the note to the partner; tapping it plays it, its time read whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = ShadowMicrophone.class)
public class AudioRecordViewTest {

    @Test
    public void heldVoicePanelRecordsSendsAndPlaysVoiceNote() throws Exception {
        Session s = new Session();
        s.partnerSays("say something");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        assertTrue(chat.toString(), chat instanceof ChatActivity);
        // the chat's history loads off the main thread; the list takes sent notes once it has shown
        AccountSteps.until(() -> Session.find(chat.getWindow().getDecorView(), "say something") != null, 30_000);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AccountSteps.tap(chat.findViewById(ResourceIds.iv_msg_input_voice));
        Session.settle(chat);
        AudioRecordView panel = chat.findViewById(ResourceIds.audio_record_view);
        assertTrue("the panel to hold is shown", panel.isShown() && panel.getHeight() > 0);

        // pressed where the panel stands in the window, as a finger holds it
        View window = chat.getWindow().getDecorView();
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        float x = at[0] + panel.getWidth() / 2f, y = at[1] + panel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AccountSteps.until(() -> AudioPlayer.instance.isRecording() && AudioPlayer.instance.isEnabled(), 3_000);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        AccountSteps.until(() -> s.partnerHistory().contains("audio_data"), 5_000);

        // the sent note's row plays it (the player stand-in knows every source as a 10 s clip)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        AccountSteps.until(() -> chat.findViewById(ResourceIds.cv_msg_list_right_item_bubble) != null, 5_000);
        chat.findViewById(ResourceIds.cv_msg_list_right_item_bubble).performClick();
        AccountSteps.until(() -> AudioPlayer.instance.getPlayer() != null && AudioPlayer.instance.getPlayer().isPlaying(), 5_000);
        // while it plays, its time reads whole beside Pause and the playing mark
        AccountSteps.until(() -> chat.findViewById(ResourceIds.iv_msg_list_item_audio_animation).isShown() && chat.findViewById(ResourceIds.iv_msg_list_item_audio_animation).getWidth() > 0, 5_000);
        TextView time = chat.findViewById(ResourceIds.tv_msg_list_item_audio_time);
        assertTrue(time.getText() + " is " + time.getWidth() + " px wide", time.getWidth() >= time.getPaint().measureText(time.getText().toString()));
    }
}
