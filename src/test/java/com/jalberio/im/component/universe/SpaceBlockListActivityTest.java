/*
 * One Robolectric test blocks a friend from his profile and unblocks him from a newly created
 * space's block list. The shown helper returns the first fragment of a given type in an activity's
 * support fragment manager, and blocked asks SettingRepository whether a peer is blocked. The test
 * confirms a BlockNewDialog on the profile, checks the block, opens SpaceBlockListActivity with
 * the space's id, waits for Bob to be listed, and confirms a BlockDialog. At the end Bob must be
 * unblocked and gone from the list.
 */
package com.jalberio.im.component.universe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.commonui.dialog.BlockDialog;
import com.jalberio.im.component.commonui.dialog.BlockNewDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.profile.ProfileActivity;
import com.jalberio.im.component.setting.model.SettingRepository;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J33: a contact blocked from its profile is listed in a space's block list, where the unblock dialog unblocks it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SpaceBlockListActivityTest {

    /**
     * This returns the first fragment that is an instance of the type and throws AssertionError
     * when there is none. The activity has to be a FragmentActivity for the cast to work.
     */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Only the peer id is given, and the other three arguments are passed as null.
     */
    private static boolean blocked(int peer) {
        return SettingRepository.INSTANCE.isSomeoneBlocked(peer, null, null, null);
    }

    @Test
    public void blockFromProfileThenUnblockFromList() throws Exception {
        People.signUp("Alice");
        // befriend returns Bob's peer id as an int, which is used for the profile, the block check
        // and the list.
        int bob = People.befriend(People.device("Bob"));
        Activity top = ProgramStart.launch();
        // The arguments 1 and true are passed as they stand along with Bob's id.
        ProfileActivity.Companion.startWithPeer(top, 1, bob, true);
        ProfileActivity profile = (ProfileActivity) Session.settle(top);
        People.tap(profile.blockSomeone);
        Session.settle(profile);
        People.tap(shown(profile, BlockNewDialog.class).binding.confirm);
        assertTrue(blocked(bob));

        // The returned space id is passed to the list screen as its "intent_peer_id" extra.
        int space = UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        Activity list = ProgramStart.start(new Intent(profile, SpaceBlockListActivity.class).putExtra("intent_peer_id", space));
        AccountSteps.until(() -> People.shows(list, "Bob"), 5_000); // the list loads on a background thread
        // If clicking Bob fails, the message lists every text visible on the screen.
        assertTrue(ProgramStart.visibleTexts(list).toString(), People.click(list, "Bob"));
        Session.settle(list);
        People.tap(shown(list, BlockDialog.class).binding.confirm);
        Session.settle(list);
        // Both checks come after the settle, so the unblock has been applied and the list redrawn.
        assertFalse(blocked(bob));
        assertFalse(People.shows(list, "Bob"));
    }
}
