package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.detail.FileDetailActivity;
import com.jalberio.im.component.message.detail.MessageTextDetailDialog;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: a double tap on a text opens the text detail reading it; a file's bubble opens the file detail under its name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatDetailTest {

    @Test
    public void textAndFileOpenTheirDetails() throws Exception {
        Session s = new Session();
        s.partnerSays("read me closely");
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), Session.b("meeting at noon"));
        s.partnerSendsFile(file);
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();

        View text = Session.find(root, "read me closely");
        text.performClick();
        text.performClick();
        Session.settle(chat);
        View detail = null;
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTextDetailDialog) detail = ((DialogFragment) f).getDialog().getWindow().getDecorView();
        }
        assertNotNull("no text detail shown", detail);
        assertNotNull(Session.find(detail, "read me closely"));

        root.findViewById(ResourceIds.view_msg_list_item_file_container).performClick();
        Activity fileDetail = Session.settle(chat);
        assertTrue(fileDetail.toString(), fileDetail instanceof FileDetailActivity);
        assertNotNull(Session.find(fileDetail.getWindow().getDecorView(), "notes.txt"));
    }
}
