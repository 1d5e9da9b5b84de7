/*
 * One Robolectric test, run at a 1200dp screen height, opens the debug screen through the main
 * screen's debug entrance and exercises its tools. It reads the sticker limit from the default
 * key-value store, taps its switch and expects the value to flip between 1000 and 10. It then
 * turns on the peer red-debug flag, taps random connect, and expects random mode to flip and red
 * mode to be off. Last, it opens the video, notification and translate tools from the same decor
 * view, checking each with Session.settle on the debug screen. For the translate tool it also
 * waits for its tip text.
 */
package com.jalberio.im.component.setting.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import app.res2.ResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.utils.extension.FileExtKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.LoginRepository;

/** J63: the main screen's debug entrance opens the debug screen, whose tools switch the sticker limit and the peer mode, and open the video, notification and translate tools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DebugActivityTest {

    @Test
    public void debugEntranceOpensToolsThatSwitchSettings() throws Exception {
        Session s = new Session();
        s.main.findViewById(ResourceIds.debug_entrance).performClick();
        // The activity that Session.settle returns after the click must be the debug screen. Its
        // decor view is the root for every later tap.
        Activity debug = Session.settle(s.main);
        assertTrue(debug.toString(), debug instanceof DebugActivity);
        View root = debug.getWindow().getDecorView();

        // The same default of 1_000 is used when reading before the tap and when checking after
        // it. An unset key reads 1000 and therefore expects 10, and any other stored value expects
        // 1000.
        int before = FileExtKt.getDefaultKv().getInt("sticker_max_debug_count", 1_000);
        Session.tap(root, "Sticker Max Count");
        assertEquals(before == 1_000 ? 10 : 1_000, FileExtKt.getDefaultKv().getInt("sticker_max_debug_count", 1_000));

        // Red mode is switched on first so that the check that tapping random connect turns it off
        // has something to clear.
        LoginRepository.INSTANCE.setPeerNetRedDebug(true);
        boolean random = LoginRepository.INSTANCE.getPeerNetRandomDebug();
        Session.tap(root, "Peer Random Connect Debug");
        assertEquals(!random, LoginRepository.INSTANCE.getPeerNetRandomDebug());
        assertTrue(!LoginRepository.INSTANCE.getPeerNetRedDebug());

        Session.tap(root, "Video");
        // Each tool opens over the debug screen, so every settle is called on the debug activity
        // and not on the tool opened before it.
        Activity video = Session.settle(debug);
        assertTrue(video.toString(), video instanceof DebugPlayerActivity2);
        Session.tap(root, "Notification");
        Activity notification = Session.settle(debug);
        assertTrue(notification.toString(), notification instanceof DebugNotification);
        Session.tap(root, "Translate");
        Activity translate = Session.settle(debug);
        assertTrue(translate.toString(), translate instanceof DebugTranslateActivity);
        TextView tip = translate.findViewById(ResourceIds.tip_error_source); // language detection has answered
        AccountSteps.until(() -> tip != null && tip.length() > 0, 15_000);
    }
}
