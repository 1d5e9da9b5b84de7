package com.jalberio.im.component.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.ChatConstants;
import Peers.ChatParams;
import Peers.CommunityDataType;
import android.content.Intent;
import android.view.View;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.feed.activity.FeedNewPostActivity;
import com.jalberio.im.component.feed.activity.FeedProfileActivity;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.MainActivity;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import com.jalberio.im.component.message.chat.ChatActivity;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39: a link to another account's chat space pasted in the explore screen joins it and opens its chat, where its owner's texts reach me as on its Chats row; a feed's link opens its profile, where a follower sees its posts, new ones as they come; the Me tab's Spaces row shows once I have a space and lists it; then the + menu's New post opens the composer. */
@RunWith(RobolectricTestRunner.class)
public class UniverseExploreActivityTest {

    @Test
    public void joinsSpaceByPastedLink() throws Exception {
        Session s = new Session();
        int theirs = s.partner.osnCommunityCreate(Session.b("Hikers"), true, true, false, false, false);
        String link = new String(s.partner.osnCommunityCreateLink(theirs), StandardCharsets.UTF_8);
        UniverseExploreActivity.Companion.start(s.main);
        UniverseExploreActivity explore = (UniverseExploreActivity) ProgramStart.start(Spaces.opened(UniverseExploreActivity.class, 2_000));
        AccountSteps.type(explore.getWindow().getDecorView(), ResourceIds.view_universe_join_edit, link);
        AccountSteps.tap(explore.explore);

        Intent next = Spaces.opened(ChatActivity.class, 5_000);
        assertEquals("Hikers", next.getStringExtra("intent_peer_name"));
        // its owner's texts reach me: in the open chat and on its Chats row
        ChatActivity chat = (ChatActivity) ProgramStart.start(next);
        AccountSteps.until(() -> !chat.isFirstLoad(), 10_000);
        assertTrue(s.partner.osnChatSendText(new int[] {theirs}, ChatParams.DEFAULT, ChatConstants.DEFAULT, -1, Session.b("Trail opens at six"), 0, 0, 0, new byte[0]) > 0);
        AccountSteps.until(() -> People.shows(chat, "Trail opens at six"), 10_000);
        chat.finish();

        // a feed space's link opens its profile, where following it shows its owner's posts
        int feed = s.partner.osnCommunityCreate(Session.b("Tides"), true, true, false, true, false);
        s.partner.osnCommunitySetNumber(feed, CommunityDataType.FEED_POST_TTL, TimeUnit.HOURS.toMillis(48));
        s.partner.osnChatSendComplex(new int[] {feed}, 0, 0, -1, Session.b("{\"text\":\"Anemones open at low tide\"}"), new byte[0], new int[0], new byte[0][], 0, 0, 0, new byte[0]);
        AccountSteps.type(explore.getWindow().getDecorView(), ResourceIds.view_universe_join_edit, new String(s.partner.osnCommunityCreateLink(feed), StandardCharsets.UTF_8));
        AccountSteps.tap(explore.explore);
        FeedProfileActivity profile = (FeedProfileActivity) ProgramStart.start(Spaces.opened(FeedProfileActivity.class, 5_000));
        // the follow button acts once the page has loaded its space (on a background thread), as a user's tap comes after it
        AccountSteps.until(() -> profile.getStateHelper().currentContact() != null, 5_000);
        People.tap(profile.titleFollow);
        // the follow is held by the core before the owner posts again, or the new post has no follower to reach
        AccountSteps.until(() -> People.shows(profile, "Anemones open at low tide") && UniverseCommunityRepository.INSTANCE.isFollowing(profile.getCommunityId()), 5_000);
        s.partner.osnChatSendComplex(new int[] {feed}, 0, 0, -1, Session.b("{\"text\":\"Crabs at dusk\"}"), new byte[0], new int[0], new byte[0][], 0, 0, 0, new byte[0]);
        AccountSteps.until(() -> People.shows(profile, "Crabs at dusk"), 5_000);
        // back in Chats, the space's row reads its owner's text
        profile.finish();
        explore.finish();
        Session.settle(explore);
        AccountSteps.until(() -> ProgramStart.visibleTexts(s.main).stream().anyMatch(t -> t.endsWith("Trail opens at six")), 10_000);
    }

    @Test
    public void meTabSpacesRowListsMySpace() throws Exception {
        People.signUp("Alice");
        UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, true, false);
        MainActivity main = (MainActivity) ProgramStart.launch();
        main.getBottomNavigationView().setSelectedItemId(ResourceIds.nav_pers_host);
        View row = main.getPersonalFragment().requireView().findViewById(ResourceIds.view_pers_my_spaces);
        AccountSteps.until(row::isShown, 5_000);
        People.tap(row);
        UniverseListActivity list = (UniverseListActivity) ProgramStart.start(Spaces.opened(UniverseListActivity.class, 3_000));
        AccountSteps.until(() -> People.shows(list, "Hikers"), 5_000);

        // J42: with a feed space of mine, the + menu's New post opens the composer
        People.tap(main.popOptionsUniverse.getContentView().findViewById(ResourceIds.pop_new_post));
        Spaces.opened(FeedNewPostActivity.class, 3_000);
    }
}
