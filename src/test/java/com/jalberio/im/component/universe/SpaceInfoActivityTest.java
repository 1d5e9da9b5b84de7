/*
 * Drives a space's settings screens under Robolectric. Each test creates a space through the
 * repository and starts SpaceInfoActivity for its id. It then takes the next matching intent with
 * Spaces.opened and brings that activity up with ProgramStart.start. The rename and announcement
 * tests go on to SpaceInfoEditActivity: they type, save, wait for the editor to finish, and then
 * read the stored bytes back from the native core with osnCommunityGetData. The background test
 * goes through the wallpaper sheet and the album picker and polls the setting repository for a
 * non-empty wallpaper entry.
 */
package com.jalberio.im.component.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Peers.CommunityDataType;
import Peers.DataKeys;
import Peers.NativeClassHolder;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.chat.ChatWallpaperTest;
import com.jalberio.im.component.setting.model.SettingRepository;
import com.jalberio.im.component.universe.repo.UniverseCommunityRepository;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J37: the owner opens a space's settings, edits its name and saves; the core holds the new name and the settings show it; at the host's default size a long announcement still saves. */
@RunWith(RobolectricTestRunner.class)
public class SpaceInfoActivityTest {

    @Test
    public void ownerRenamesSpaceFromSettings() throws Exception {
        Session s = new Session();
        // The returned id keys every later step: the start intent, the core reads and the
        // wallpaper lookup.
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        // Spaces.opened picks this launch out of the started intents, skipping any other activity
        // started before it, so the start must come first.
        SpaceInfoActivity.Companion.start(s.main, id, "Hikers", null);
        SpaceInfoActivity info = (SpaceInfoActivity) ProgramStart.start(Spaces.opened(SpaceInfoActivity.class, 2_000));
        TextView shown = info.findViewById(ResourceIds.tv_universe_info_name);
        // Waiting for the shown name proves the screen has loaded the space before its name row is
        // tapped.
        AccountSteps.until(() -> "Hikers".equals(shown.getText().toString()), 3_000);
        AccountSteps.tap(info.findViewById(ResourceIds.view_universe_name_container));

        SpaceInfoEditActivity edit = (SpaceInfoEditActivity) ProgramStart.start(Spaces.opened(SpaceInfoEditActivity.class, 2_000));
        EditText name = edit.findViewById(ResourceIds.et_activity_set_regular_display_name);
        // The field opens prefilled with the current name; waiting for it confirms the editor got
        // the space's data before the text is replaced.
        AccountSteps.until(() -> "Hikers".equals(name.getText().toString()), 5_000);
        AccountSteps.type(edit.getWindow().getDecorView(), ResourceIds.et_activity_set_regular_display_name, "Climbers");
        AccountSteps.tap(edit.findViewById(ResourceIds.bt_activity_set_display_name_save));

        // The editor finishing marks the save as done, and only then is the core read, so the
        // check does not race the save.
        AccountSteps.until(edit::isFinishing, 5_000);
        // The core returns the name as raw bytes, decoded as UTF-8 for the comparison.
        byte[] saved = NativeClassHolder.INSTANCE.getInstance().osnCommunityGetData(id, CommunityDataType.NAME);
        assertTrue("Climbers".equals(new String(saved, StandardCharsets.UTF_8)));
        // The new screen is started with the old title in its intent, so seeing Climbers proves
        // the name shown comes from the core and not from the intent.
        SpaceInfoActivity.Companion.start(s.main, id, "Hikers", null);
        SpaceInfoActivity again = (SpaceInfoActivity) ProgramStart.start(Spaces.opened(SpaceInfoActivity.class, 2_000));
        TextView renamed = again.findViewById(ResourceIds.tv_universe_info_name);
        AccountSteps.until(() -> "Climbers".equals(renamed.getText().toString()), 5_000);
    }

    /** At the host's default 320x470 dp, a long announcement pushes Save below the window: swiped up, Save shows whole and saves it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longAnnouncementSavesAtTheDefaultSize() throws Exception {
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        // Seeding the announcement in the core gives the editor known text to load, which the wait
        // below checks.
        NativeClassHolder.INSTANCE.getInstance().osnCommunitySetData(id, CommunityDataType.ANNOUNCEMENT, Session.b("Be kind"));
        SpaceInfoActivity.Companion.start(s.main, id, "Hikers", null);
        SpaceInfoActivity info = (SpaceInfoActivity) ProgramStart.start(Spaces.opened(SpaceInfoActivity.class, 2_000));
        TextView shown = info.findViewById(ResourceIds.tv_universe_info_name);
        AccountSteps.until(() -> "Hikers".equals(shown.getText().toString()), 3_000);
        AccountSteps.tap(info.announce);

        SpaceInfoEditActivity edit = (SpaceInfoEditActivity) ProgramStart.start(Spaces.opened(SpaceInfoEditActivity.class, 2_000));
        // This guards the size the test rests on: at a 470 dp tall screen the long text pushes
        // Save below the window.
        assertEquals(470, edit.getResources().getConfiguration().screenHeightDp);
        EditText announcement = edit.findViewById(ResourceIds.ed_universe_create_announce_enter);
        AccountSteps.until(() -> "Be kind".equals(announcement.getText().toString()), 5_000);
        // Twenty copies of the 29-character sentence, minus the trailing space: 20 × 29 − 1 = 579
        // characters.
        String rules = "Be kind to one another here. ".repeat(20).trim();
        AccountSteps.type(edit.getWindow().getDecorView(), ResourceIds.ed_universe_create_announce_enter, rules);
        View save = edit.findViewById(ResourceIds.bt_activity_set_display_name_save);
        // Swipes the form up until Save lies wholly on screen; the assert fails if it cannot be
        // brought fully into view.
        assertTrue("Save whole", Swipes.swipedIntoView(save));
        AccountSteps.tap(save);
        AccountSteps.until(edit::isFinishing, 5_000);
        // The stored text must match exactly, so it was neither cut short nor left at the seed.
        assertEquals(rules, new String(NativeClassHolder.INSTANCE.getInstance().osnCommunityGetData(id, CommunityDataType.ANNOUNCEMENT), StandardCharsets.UTF_8));
    }

    /** The space's background: Background -> Choose -> a photo of the album is stored for the space. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPhotoBecomesTheSpaceBackground() throws Exception {
        ChatWallpaperTest.album(Color.BLUE);
        Session s = new Session();
        int id = UniverseCommunityRepository.INSTANCE.createCommunity("Hikers", true, true, false, false, false);
        SpaceInfoActivity.Companion.start(s.main, id, "Hikers", null);
        SpaceInfoActivity info = (SpaceInfoActivity) ProgramStart.start(Spaces.opened(SpaceInfoActivity.class, 2_000));
        AccountSteps.tap(info.backgroundBar);
        // The sheet is a dialog fragment, so its views live in the dialog's own window and are
        // looked up through that window's decor view.
        View sheet = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("WallpaperDialog")).getDialog().getWindow().getDecorView();
        AccountSteps.tap(sheet.findViewById(ResourceIds.tv_wall_paper_choose));
        // The activity on top after tapping Choose is taken as the picker.
        Activity picker = Session.settle(info);
        ((RecyclerView) picker.findViewById(ResourceIds.picture_recycler)).getChildAt(0).performClick();
        AccountSteps.until(picker::isFinishing, 5_000); // once it has copied the photo on a background thread
        Session.settle(picker);
        // Null and empty both count as not yet stored; the 30 s wait leaves room for the write
        // that follows the picker closing.
        AccountSteps.until(() -> {
            byte[] stored = SettingRepository.INSTANCE.contactGetData(id, DataKeys.CONTACT_WALLPAPER);
            return stored != null && stored.length > 0;
        }, 30_000);
    }
}
