package com.jalberio.im.component.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import Peers.NativeClassHolder;
import androidx.test.core.app.ApplicationProvider;
import com.jalberio.im.component.application.WmAppMsgHelper;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.im.component.utils.AppStatusManager;
import com.jalberio.im.component.voip.CallPartner;
import com.jalberio.im.component.voip.floating.VoipService;
import com.jalberio.sdk.deso.NativeClass;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J57: while the app is in the background, a message, a group message, a chat space message and a feed comment the native core hands in raise notifications (the feed one opening the feed), and a call raises the call notification, whose banner says a voice call comes with the voice icon, and starts the call service; a missed video call is notified as one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void backgroundMessageRaisesNotification() throws Exception {
        // the partner has no profile picture: its notifications show the picture the core makes for it
        Session s = new Session();
        NativeClass me = NativeClassHolder.nativeApi();
        me.osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        s.partnerSays("hello");
        // my chat space and my feed space with a post, both joined by the partner; a group the partner makes with me
        int club = UniverseCommunityRepository.INSTANCE.createCommunity("Club", true, false, false, false, false);
        int clubThere = s.partner.osnCommunityAddByLink(me.osnCommunityCreateLink(club));
        int feed = UniverseCommunityRepository.INSTANCE.createCommunity("Daily", true, false, false, true, false);
        me.osnCommunitySetNumber(feed, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        assertTrue(UniverseCommunityRepository.INSTANCE.sendComplexPost(new int[] {feed}, "First light", null, 0));
        int feedThere = s.partner.osnCommunityAddByLink(me.osnCommunityCreateLink(feed));
        int groupThere = s.partner.osnGroupCreateTinyGroup(new int[] {s.meOnPartner});
        Session.settle(s.main);
        leaveApp();

        s.partnerSays("are you there?");
        NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 10 && !shows(nm, "are you there?"); i++) Session.settle(s.main);
        assertTrue(shows(nm, "are you there?"));

        assertTrue(s.partner.osnChatSendText(new int[] {groupThere}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("hi group"), 0, 0, 0, new byte[0]) > 0);
        for (int i = 0; i < 10 && !shows(nm, "hi group"); i++) Session.settle(s.main);
        assertTrue("a group message from the partner's device raises a notification", shows(nm, "hi group"));
        assertTrue(s.partner.osnChatSendText(new int[] {clubThere}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("hi club"), 0, 0, 0, new byte[0]) > 0);
        for (int i = 0; i < 10 && !shows(nm, "hi club"); i++) Session.settle(s.main);
        assertTrue("a chat space message raises a notification", shows(nm, "hi club"));
        assertTrue(tapIntent(nm, club).getBooleanExtra("intent_peer_is_community", false));

        // the partner comments on my post; the core hands the comment to the app's receiver
        JSONObject post = new JSONArray(new String(s.partner.osnFeedGetHistory(feedThere, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]), StandardCharsets.UTF_8)).getJSONObject(0);
        assertTrue(s.partner.osnChatSendText(new int[] {feedThere}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("nice"), 0, post.getLong("timestamp"), post.getLong("msg_crc"), Session.b(post.getString("sender_uid"))) > 0);
        JSONObject mine = new JSONArray(new String(me.osnFeedGetHistory(feed, Long.MAX_VALUE, 0, 0, 0, 0, new byte[0]), StandardCharsets.UTF_8)).getJSONObject(0);
        byte[] comment = new JSONArray(new String(me.osnFeedGetHistory(feed, Long.MAX_VALUE, 0, 0, mine.getLong("timestamp"), mine.getLong("msg_crc"), new byte[0]), StandardCharsets.UTF_8)).getJSONObject(0).toString().getBytes(StandardCharsets.UTF_8);
        new WmAppMsgHelper().onMessage(feed, comment);
        for (int i = 0; i < 10 && !posted(nm, -100); i++) Session.settle(s.main);
        assertTrue("the feed notification opens the feed", tapIntent(nm, -100).getBooleanExtra("intent_feed_notification_data", false));

        CallPartner voice = new CallPartner(s.partner, s.meOnPartner);
        voice.call();
        for (int i = 0; i < 10 && !posted(nm, -110); i++) Session.settle(s.main);
        assertTrue("the incoming call raises the call notification", posted(nm, -110));
        View banner = notification(nm, -110).contentView.apply(s.main, new FrameLayout(s.main));
        assertEquals(s.main.getString(StringResourceIds.NEW_VOICE_CALL_NOTIFICATION), ((TextView) banner.findViewById(ResourceIds.desc)).getText().toString());
        assertTrue(banner.findViewById(ResourceIds.voice_icon).getVisibility() == View.VISIBLE && ((ImageView) banner.findViewById(ResourceIds.voice_icon)).getDrawable() != null);
        assertEquals(View.GONE, banner.findViewById(ResourceIds.video_icon).getVisibility());
        boolean callService = false;
        for (Intent i; (i = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null; ) {
            callService |= VoipService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the call service runs the incoming call in the background", callService);

        // a video call the partner hangs up before it is answered is notified as a missed video call
        voice.hangUp();
        CallPartner video = new CallPartner(s.partner, s.meOnPartner);
        video.call(true);
        video.hangUp();
        String missed = "[" + s.main.getString(StringResourceIds.VIDEO_CALL_LOWERCASE) + "]";
        AccountSteps.until(() -> shows(nm, missed), 60_000);
    }

    /** J57: with two contacts' notifications showing, each one and its chat's summary open that contact's chat; a tap on the earlier one opens it. */
    @Test
    public void eachNotificationOpensItsOwnChat() throws Exception {
        Session s = new Session();
        NativeClass me = NativeClassHolder.nativeApi();
        int sela = me.osnContactAddByLink(s.partner.osnUserCreateLink(0), Session.b("hi"));
        NativeClass maximiliana = People.device("Maximiliana");
        int meOnMaximiliana = maximiliana.osnContactAddByLink(me.osnUserCreateLink(0), Session.b("hello"));
        me.osnContactAddByLink(maximiliana.osnUserCreateLink(0), Session.b("hi"));
        Session.settle(s.main);
        leaveApp();

        s.partnerSays("from Sela");
        assertTrue(maximiliana.osnChatSendText(new int[] {meOnMaximiliana}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("from Maximiliana"), 0, 0, 0, new byte[0]) > 0);
        NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 10 && !(shows(nm, "from Sela") && shows(nm, "from Maximiliana")); i++) Session.settle(s.main);
        // each chat's summary follows its notification on the same IO coroutine
        AccountSteps.until(() -> java.util.Arrays.stream(nm.getActiveNotifications()).filter(n -> n.getNotification().getGroup() != null).count() == 4, 30_000);
        int grouped = 0;
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getNotification().getGroup() == null) continue;
            grouped++; // a chat's notifications and its summary are grouped by its chat id
            assertEquals(n.getNotification().getGroup(), String.valueOf(shadowOf(n.getNotification().contentIntent).getSavedIntent().getIntExtra("intent_peer_id", -1)));
        }
        assertEquals("both chats' notifications and summaries", 4, grouped);

        notification(nm, sela).contentIntent.send();
        Activity top = People.until(Session.settle(s.main), ChatActivity.class);
        assertEquals(sela, ((ChatActivity) top).getPeerId());
    }

    /** The user leaves the app: each shown screen is paused and stopped as Android does it. */
    private static void leaveApp() {
        for (Activity a : new ArrayList<>(AppStatusManager.INSTANCE.getActivities())) {
            ReflectionHelpers.callInstanceMethod(a, "performPause");
            ReflectionHelpers.callInstanceMethod(a, "performStop", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "home"));
        }
        assertTrue(AppStatusManager.INSTANCE.isInBackground());
    }

    private static boolean posted(NotificationManager nm, int id) {
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == id) return true;
        return false;
    }

    private static Intent tapIntent(NotificationManager nm, int id) {
        return shadowOf(notification(nm, id).contentIntent).getSavedIntent();
    }

    private static Notification notification(NotificationManager nm, int id) {
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == id) return n.getNotification();
        throw new AssertionError("no notification " + id);
    }

    private static boolean shows(NotificationManager nm, String text) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) return true;
        }
        return false;
    }
}
