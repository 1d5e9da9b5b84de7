/*
 * Checks a space's invite screen against the invite server that InviteHostStandIn runs. The key
 * the screen shows must be held by that server, and a confirmed reset must replace it and make the
 * server drop the old one. The share and QR buttons must then open their bottom dialogs. The key
 * helper cuts the key out of the shown link, and each step waits on it because the link arrives
 * after the screen is up.
 */
package com.jalberio.im.component.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.universe.dialog.SpaceShareLinkBottomDialog;
import com.jalberio.im.component.universe.dialog.SpaceShareQrBottomDialog;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import invitehost.InviteHostStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J38: a space's invite screen shows the short link the invite server keeps; reset swaps it, share and QR offer it. */
@RunWith(RobolectricTestRunner.class)
public class SpaceLinkShareActivityTest {

    @Test
    public void showsResetsSharesShortLink() throws Exception {
        // Started before the session so that the link the screen gets can be checked with holds().
        InviteHostStandIn.start();
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        SpaceLinkShareActivity.Companion.start(s.main, id);
        SpaceLinkShareActivity link = (SpaceLinkShareActivity) ProgramStart.start(Spaces.opened(SpaceLinkShareActivity.class, 2_000));
        AccountSteps.until(() -> key(link) != null, 5_000);
        String first = key(link);
        assertTrue(InviteHostStandIn.holds(first));

        AccountSteps.tap(link.resetLink);
        FragmentManager fm = link.getSupportFragmentManager();
        // Tapping reset only opens a confirmation dialog; nothing changes until its button is
        // tapped.
        DialogFragment confirm = (DialogFragment) fm.findFragmentByTag("TextConfirmedDialog");
        // The confirming button is found by its label, the RESET_LINK string.
        Session.tap(confirm.requireView(), link.getString(StringResourceIds.RESET_LINK));
        // Waits for a different key, not just any key, since the old one stays shown until the
        // reset answers.
        AccountSteps.until(() -> key(link) != null && !first.equals(key(link)), 5_000);
        assertFalse(InviteHostStandIn.holds(first));

        AccountSteps.tap(link.share);
        AccountSteps.until(() -> fm.findFragmentByTag("SpaceShareLinkBottomDialog") != null, 5_000);
        // The share dialog must carry the same key the screen shows after the reset.
        assertEquals(key(link), ((SpaceShareLinkBottomDialog) fm.findFragmentByTag("SpaceShareLinkBottomDialog")).getInviteKey());
        AccountSteps.tap(link.shareQr);
        AccountSteps.until(() -> fm.findFragmentByTag("SpaceShareQrBottomDialog") != null, 5_000);
    }

    /** The short key of the link the screen shows, or null while it shows none. */
    private static String key(SpaceLinkShareActivity link) {
        // For a shown link ending in ?g=ab12, indexOf finds the marker and at + 3 skips its three
        // characters, returning ab12. With no marker, as in an empty field, the method returns
        // null, which the waits treat as not loaded yet.
        String shown = link.edit.getText().toString();
        int at = shown.indexOf("?g=");
        return at < 0 ? null : shown.substring(at + 3);
    }
}
