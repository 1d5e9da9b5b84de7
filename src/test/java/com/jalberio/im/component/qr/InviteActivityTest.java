package com.jalberio.im.component.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import androidx.fragment.app.DialogFragment;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.commonui.dialog.ProfileShareDialog;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.setting.model.SettingRepository;
import invitehost.InviteHostStandIn;
import org.junit.Test;
import unnamed.LoginRepository;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J31: my invite card shows my QR; a 48-hour validity picked there is stored and goes into the link; "copy" puts a link with a short key that the invite server keeps on the clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class InviteActivityTest {

    @Test
    public void cardShowsQrAndCopiesShortLink() throws Exception {
        InviteHostStandIn.start();
        InviteActivity invite = openCard("Alice");
        AccountSteps.until(() -> People.shows(invite, "Alice"), 10_000); // the name is read off the main thread too

        People.tap(invite.validContainer);
        assertEquals(People.pick(invite, "0", 0), invite.valid.getText().toString());
        AccountSteps.until(() -> SettingRepository.INSTANCE.getCurrentUserEntityInDb().getTtlQrCode() == 172800, 10_000);
        AccountSteps.until(() -> { // the new link comes back from the IO thread
            long expired = Long.parseLong(invite.getShareLink().substring(invite.getShareLink().indexOf("expired=") + 8));
            return Math.abs(expired - SettingRepository.INSTANCE.getSystemCurrentTime() / 1000 - 172800) < 60;
        }, 10_000);

        People.tap(invite.share);
        Session.settle(invite);
        DialogFragment share = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag(ProfileShareDialog.class.getSimpleName());
        Session.tap(share.getDialog().getWindow().getDecorView(), invite.getString(StringResourceIds.COPY_BUTTON));

        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        AccountSteps.until(clipboard::hasPrimaryClip, 10_000); // the copy waits for the invite server's short key
        String text = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        assertTrue(text, text.contains("?g="));
        assertTrue(text, InviteHostStandIn.holds(text.substring(text.indexOf("?g=") + 3).trim()));
    }

    /** At the default size the card scrolls to Save as picture and Share, below its QR; Share opens the share sheet. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void cardScrollsToSaveAndShare() throws Exception {
        InviteActivity invite = openCard("Alice");

        assertTrue("shown whole", Swipes.swipedIntoView(invite.share));
        assertTrue("Save as picture shows whole too", Swipes.whole(invite.save));
        People.tap(invite.share);
        Session.settle(invite);
        assertTrue(invite.getSupportFragmentManager().findFragmentByTag(ProfileShareDialog.class.getSimpleName()) instanceof DialogFragment);
    }

    /** Signs up the account, opens its invite card and waits for the card's code. */
    private static InviteActivity openCard(String name) throws Exception {
        People.signUp(name);
        Activity top = ProgramStart.launch();
        SettingRepository.INSTANCE.insertUserEntityIfNotExists(LoginRepository.INSTANCE.getUid()); // as the name step of the create-account screen does
        InviteActivity.Companion.start(top);
        InviteActivity invite = (InviteActivity) Session.settle(top);
        AccountSteps.until(() -> invite.code.getDrawable() != null, 10_000); // the stored ttl, then the link, then the code, each off the main thread
        return invite;
    }
}
