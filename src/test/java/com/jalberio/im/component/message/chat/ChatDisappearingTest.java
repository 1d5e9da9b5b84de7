package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J19: a disappearing text of the partner is removed from the chat when its countdown ends; its timer opens the
 * disappearing-messages setting, which checks the time chosen there, and that time goes with the next text sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatDisappearingTest {

    @Test
    public void countdownTextVanishesAndChosenTimerGoesWithSentTexts() throws Exception {
        Session s = new Session();
        s.partnerSays("stays");
        s.partnerSays("vanishes", 20);
        long sent = System.currentTimeMillis();
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "vanishes") != null, 30_000);
        View text = Session.find(root, "vanishes");

        ViewParent row = text.getParent();
        while (((View) row).findViewById(ResourceIds.count_down_time_container) == null) row = row.getParent();
        String timer = String.valueOf(((TextView) ((View) row).findViewById(ResourceIds.count_down_time)).getText());
        assertTrue("the timer reads its seconds: " + timer, timer.matches("\\d+ secs?"));
        ((View) row).findViewById(ResourceIds.count_down_time_container).performClick();
        Session.settle(chat);
        Session.tap(dialog(chat), String.format(chat.getString(StringResourceIds.MINUTES), 5));
        Session.settle(chat);
        ImageView check = dialog(chat).findViewById(ResourceIds.min_5).findViewById(ResourceIds.check);
        // the check comes with the new ttl from the Room flow, on IO
        AccountSteps.until(() -> check.isShown() && check.getDrawable() != null, 30_000);
        assertTrue("the chosen time shows its check", check.isShown() && check.getDrawable() != null);

        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("timed");
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        // the text goes out on an IO coroutine
        AccountSteps.until(() -> s.partnerHistory().matches("(?s).*\"text_data\":\"timed\",\"countdown\":301.*|.*\"countdown\":301,\"text_data\":\"timed\".*"), 30_000);

        Thread.sleep(Math.max(0, sent + 20_000 - System.currentTimeMillis()));
        Session.settle(chat);
        // the countdown's ticker (Dispatchers.Default) removes it on its next tick
        AccountSteps.until(() -> Session.find(root, "vanishes") == null, 30_000);
        assertNotNull(Session.find(root, "stays"));
    }

    private static View dialog(Activity chat) {
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
