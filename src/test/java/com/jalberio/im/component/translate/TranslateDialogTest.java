/*
 * Robolectric tests of the translate dialog, each opened through TranslateDialog.Launcher with a
 * French sentence. The first test accepts the privacy sheet, waits for French to be named,
 * downloads the French model from the manage page, goes back to see the translation, then reopens
 * manage and deletes the model. The second test uses a small 320x470 screen and reaches the last
 * language and then Back only by simulated finger drags. The third test recreates a bare
 * FragmentActivity while each sheet shows. Consent lives in the LoginRepository singleton, and the
 * tests either set it directly or set it through the privacy sheet.
 */
package com.jalberio.im.component.translate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.jalberio.im.Swipes;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import translate.LanguageListAdapter;
import unnamed.LoginRepository;

/** J22: translating asks for consent first, names the text's language, and its model is downloaded and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TranslateDialogTest {

    @Test
    public void consentThenLanguageIdAndModelDownloadAndDelete() throws Exception {
        Session s = new Session();
        FragmentManager fm = s.main.getSupportFragmentManager();
        TranslateDialog.Launcher.show(fm, "Bonjour, je suis très content de vous voir aujourd'hui avec vos amis.");
        Session.settle(s.main);
        // The privacy sheet is found by its fragment tag. Its OK button can start disabled, so the
        // test waits up to 15_000 for it to be enabled.
        View ok = ((DialogFragment) fm.findFragmentByTag("TranslatePrivacyDialog")).requireView().findViewById(ResourceIds.ok);
        AccountSteps.until(ok::isEnabled, 15_000);
        AccountSteps.tap(ok);
        // Tapping OK is expected to store the consent in LoginRepository, and the translate sheet
        // is then looked up by its own tag.
        assertTrue(LoginRepository.INSTANCE.getTranslateAllowed());

        View sheet = fm.findFragmentByTag("TranslateDialog").requireView();
        TextView tip = sheet.findViewById(ResourceIds.tip_error_source);
        // The tip naming "French" shows that language detection has finished on the sheet's text.
        AccountSteps.until(() -> tip.isShown() && tip.getText().toString().contains("French"), 5_000);

        AccountSteps.tap(sheet.findViewById(ResourceIds.manage));
        RecyclerView all = sheet.findViewById(ResourceIds.list_all);
        AccountSteps.until(() -> all.getAdapter() != null && all.getAdapter().getItemCount() > 0, 5_000);
        LanguageListAdapter adapter = (LanguageListAdapter) all.getAdapter();
        int fr = 0;
        while (!adapter.getItems().get(fr).getLanguage().getCode().equals("fr")) fr++;
        // RecyclerView gives no view holder for a row that is not laid out, so the list is
        // scrolled and settled before the row is looked up by position.
        all.scrollToPosition(fr);
        Session.settle(s.main);
        // Tapping the row's icon container starts the model download, and completion shows up as
        // "French" in the downloaded list.
        AccountSteps.tap(((LanguageListAdapter.LanguageViewHolder) all.findViewHolderForAdapterPosition(fr)).getIconContainer());

        RecyclerView downloaded = sheet.findViewById(ResourceIds.list_downloaded);
        AccountSteps.until(() -> Session.find(downloaded, "French") != null, 5_000);

        // back on the translate page, the text now translates and its translation shows
        TranslateDialog dialog = (TranslateDialog) fm.findFragmentByTag("TranslateDialog");
        // Popping the child fragment returns to the translate page without closing the sheet.
        dialog.popChildFragment();
        AccountSteps.until(() -> {
            TextView translated = sheet.findViewById(ResourceIds.translated_text);
            // A translation counts as shown only when its text is visible, starts with "Bonjour",
            // and its container has been laid out with a positive height.
            return translated != null && translated.isShown() && translated.getText().toString().startsWith("Bonjour")
                    && sheet.findViewById(ResourceIds.translated_container).getHeight() > 0;
        }, 5_000);
        AccountSteps.tap(sheet.findViewById(ResourceIds.manage));
        // the page's own refresh on opening ends before the delete, as it would before a user's tap
        Fragment page = dialog.getChildFragmentManager().findFragmentById(ResourceIds.view_fragment_container);
        // This is the Job behind the manage page's view-lifecycle scope. Its children are the
        // coroutines that page has launched.
        Job refresh = JobKt.getJob(LifecycleOwnerKt.getLifecycleScope(page.getViewLifecycleOwner()).getCoroutineContext());
        // Once the Job has no children, the refresh started on opening has ended. A refresh
        // finishing after the delete could otherwise list French again.
        AccountSteps.until(() -> !refresh.getChildren().iterator().hasNext(), 5_000);
        // The list is looked up again because reopening manage built a new page.
        RecyclerView downloadedAgain = sheet.findViewById(ResourceIds.list_downloaded);
        AccountSteps.until(() -> Session.find(downloadedAgain, "French") != null, 5_000);
        View row = Session.find(downloadedAgain, "French");
        // The delete icon sits in the same parent as the row's "French" text.
        AccountSteps.tap(((View) row.getParent()).findViewById(ResourceIds.icon));
        AccountSteps.until(() -> Session.find(downloadedAgain, "French") == null, 5_000);
    }

    /** At the default size finger drags scroll the language list to its last language, which downloads, and back to its Delete and to Back, which both work. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void manageListScrollsToItsLastLanguage() throws Exception {
        Session s = new Session();
        // Consent is set directly, so the translate sheet opens without the privacy sheet.
        LoginRepository.INSTANCE.setTranslateAllowed(true);
        FragmentManager fm = s.main.getSupportFragmentManager();
        TranslateDialog.Launcher.show(fm, "Bonjour, je suis très content de vous voir aujourd'hui avec vos amis.");
        Session.settle(s.main);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("TranslateDialog");
        View sheet = dialog.requireView();
        TextView tip = sheet.findViewById(ResourceIds.tip_error_source);
        AccountSteps.until(() -> tip.isShown() && tip.getText().toString().contains("French"), 5_000); // the page has named the text's language
        AccountSteps.tap(sheet.findViewById(ResourceIds.manage));
        RecyclerView all = sheet.findViewById(ResourceIds.list_all);
        AccountSteps.until(() -> all.getAdapter() != null && all.getAdapter().getItemCount() > 0, 5_000);
        // This is the index of the last language. For example, 30 languages gives index 29.
        int last = all.getAdapter().getItemCount() - 1;
        // The loop allows at most 20 upward swipes and stops early once the last row is bound and
        // its icon is fully on screen.
        for (int i = 0; i < 20 && !(all.findViewHolderForAdapterPosition(last) != null
                && Swipes.whole(((LanguageListAdapter.LanguageViewHolder) all.findViewHolderForAdapterPosition(last)).getIconContainer())); i++) {
            Swipes.swipeUp(sheet.getRootView());
        }
        LanguageListAdapter.LanguageViewHolder row = (LanguageListAdapter.LanguageViewHolder) all.findViewHolderForAdapterPosition(last);
        assertTrue("shown whole", Swipes.whole(row.getIconContainer()));
        AccountSteps.tap(row.getIconContainer());
        // The title read from the row is the name looked for in the downloaded list.
        String name = row.getTitleView().getText().toString();
        RecyclerView downloaded = sheet.findViewById(ResourceIds.list_downloaded);
        AccountSteps.until(() -> Session.find(downloaded, name) != null, 5_000);
        // dragged back, the sheet stays and shows Back and the list's first language again; the new language's Delete and Back work
        View back = sheet.findViewById(ResourceIds.title_back);
        // The sheet is dragged back until both Back and the first language's row are fully on
        // screen, and draggedBackUntil reports whether that happened.
        assertTrue("Back and the first language shown whole", Swipes.draggedBackUntil(sheet.getRootView(), () -> Swipes.whole(back)
                && all.findViewHolderForAdapterPosition(0) != null && Swipes.whole(all.findViewHolderForAdapterPosition(0).itemView)));
        View delete = ((View) Session.find(downloaded, name).getParent()).findViewById(ResourceIds.icon);
        assertTrue("Delete shown whole", Swipes.whole(delete));
        AccountSteps.tap(delete);
        AccountSteps.until(() -> Session.find(downloaded, name) == null, 5_000);
        AccountSteps.tap(back);
        // The manage button showing again means Back returned to the translate page.
        AccountSteps.until(() -> sheet.findViewById(ResourceIds.manage) != null && sheet.findViewById(ResourceIds.manage).isShown(), 5_000);
    }

    /** Recreated (rotation) while the privacy sheet, then the translate sheet with its page, shows: each sheet closes and nothing crashes. */
    @Test
    public void sheetsCloseWhenTheActivityIsRecreated() throws Exception {
        // A bare FragmentActivity is enough here, because only the launcher and the fragment
        // manager are involved.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // With consent false the privacy sheet opens, and with consent true the translate sheet
        // opens. The tag below chooses between them in the same way.
        for (boolean allowed : new boolean[] {false, true}) {
            LoginRepository.INSTANCE.setTranslateAllowed(allowed);
            TranslateDialog.Launcher.show(c.get().getSupportFragmentManager(), "Bonjour, je suis très content de vous voir.");
            Session.settle(c.get());
            String tag = allowed ? "TranslateDialog" : "TranslatePrivacyDialog";
            assertTrue(c.get().getSupportFragmentManager().findFragmentByTag(tag).isAdded());
            // Recreation stands for a configuration change such as rotation. After it, no fragment
            // may remain under the sheet's tag.
            c.recreate();
            Session.settle(c.get());
            assertNull(c.get().getSupportFragmentManager().findFragmentByTag(tag));
        }
    }
}
