package com.jalberio.im.component.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Peers.NativeClassHolder;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import app.res2.StringResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.chat.data.Contact;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.connections.model.ConnectionRepository;
import com.jalberio.im.component.main.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J23: a small group made in the picker from two contacts is listed in the groups list; its profile removes a member, then I leave it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupsListActivityTest {

    private static View dialog(Activity activity, String tag) throws Exception {
        Session.settle(activity);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static int group() {
        for (Contact c : ConnectionRepository.INSTANCE.getContacts(0, true)) {
            if (c.getGroupSize() != null && c.getGroupSize() > 0) return c.getPeerId();
        }
        return -1;
    }

    @Test
    public void createsAGroupRemovesAMemberAndLeaves() throws Exception {
        People.signUp("Alice");
        int bob = People.befriend(People.device("Bob"));
        People.befriend(People.device("Carol"));
        Activity top = ProgramStart.launch();

        ChooseContactUserActivity.Companion.startGroupCreateFromScratch(top);
        ChooseContactUserActivity picker = (ChooseContactUserActivity) Session.settle(top);
        assertTrue(ProgramStart.visibleTexts(picker).toString(), People.click(picker, "Bob"));
        assertTrue(People.click(picker, "Carol"));
        People.tap(picker.sendContainer.bg);
        assertTrue(picker.isFinishing());

        Activity groups = ProgramStart.start(new Intent(top, GroupsListActivity.class));
        Session.settle(groups);
        assertTrue(ProgramStart.visibleTexts(groups).toString(), People.shows(groups, "Alice, Bob, Carol"));

        int group = group();
        GroupProfileActivity.Companion.start(groups, group, "");
        GroupProfileActivity profile = (GroupProfileActivity) Session.settle(groups);
        RecyclerView grid = profile.recyclerView;
        People.tap(grid.getChildAt(grid.getChildCount() - 1));
        ChooseContactUserActivity remover = (ChooseContactUserActivity) Session.settle(profile);
        assertTrue(ProgramStart.visibleTexts(remover).toString(), People.click(remover, "Carol"));
        People.tap(remover.sendContainer.bg);
        Session.tap(dialog(remover, "TextConfirmedDialog"), "Remove");
        assertArrayEquals(new int[] {bob}, NativeClassHolder.nativeApi().osnGroupParticipants(group));

        People.tap(profile.setting);
        People.tap(dialog(profile, "GroupProfileSettingDialog").findViewById(ResourceIds.tv_profile_setting_delete));
        Session.tap(dialog(profile, "TextConfirmedDialog"), profile.getString(StringResourceIds.DELETE_AND_QUIT_GROUP));
        Session.settle(profile);
        assertFalse(group() == group);
    }
}
