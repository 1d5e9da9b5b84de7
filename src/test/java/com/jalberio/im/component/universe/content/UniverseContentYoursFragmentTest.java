/*
 * Checks two pages of the Universe tab. Yours must list a space created through the repository,
 * and Discovery must list a chat space the partner account created. Tapping that space opens its
 * chat joined: the test waits for the chat's first load and has the partner post, then waits for
 * that text. It then sends a reply and polls the partner's own history until the reply appears
 * there.
 */
package com.jalberio.im.component.universe.content;

import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatActivity;
import com.jalberio.im.component.universe.Spaces;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J35: the Universe tab opens on its Yours page, which lists the space I made; a partner's chat space opened from its Discovery page is joined, so its owner's texts reach me in its chat and mine reach the owner. */
@RunWith(RobolectricTestRunner.class)
public class UniverseContentYoursFragmentTest {

    @Test
    public void universeTabListsMySpace() throws Exception {
        MainActivity main = new Session().main;
        // The space is created before the tab is selected, so the page has it to list.
        UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_univ_host);
        AccountSteps.until(() -> People.shows(main, "Hikers"), 5_000);
    }

    @Test
    public void discoveryOpensPartnersSpaceJoined() throws Exception {
        Session s = new Session();
        // The space is created on the partner's core, so it reaches Discovery only as another
        // account's space.
        int theirs = s.partner.osnCommunityCreate(Session.b("Fell runners"), true, true, false, false, false);
        s.main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_univ_host);
        Session.tap(s.main.getWindow().getDecorView(), "Discovery");
        // Discovery lists every public space of the run, so the user scrolls to it
        RecyclerView list = s.main.findViewById(ResourceIds.rv_universe_tab_discovery_list);
        // Each pass scrolls one position further and idles the main looper so the new rows bind,
        // stopping as soon as the name shows. The outer wait repeats the sweep until 5 s run out,
        // in case the list is still filling.
        AccountSteps.until(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && !People.shows(s.main, "Fell runners"); i++) {
                list.scrollToPosition(i);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            return People.shows(s.main, "Fell runners");
        }, 5_000);
        Session.tap(s.main.getWindow().getDecorView(), "Fell runners");

        ChatActivity chat = (ChatActivity) ProgramStart.start(Spaces.opened(ChatActivity.class, 5_000));
        // The partner posts only after the chat's first load, so the text has to arrive in an
        // already open chat.
        AccountSteps.until(() -> !chat.isFirstLoad(), 10_000);
        // The send must return a positive value for the test to go on.
        assertTrue(s.partner.osnChatSendText(new int[] {theirs}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("Trail opens at six"), 0, 0, 0, new byte[0]) > 0);
        AccountSteps.until(() -> People.shows(chat, "Trail opens at six"), 10_000);
        View root = chat.getWindow().getDecorView();
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText("I will bring water");
        AccountSteps.tap(root.findViewById(ResourceIds.iv_msg_input_send));
        // The reply showing up in the partner's UTF-8 history proves it reached the owner's side,
        // not only my screen.
        AccountSteps.until(() -> new String(s.partner.osnChatGetHistory(theirs, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8).contains("I will bring water"), 10_000);
    }
}
