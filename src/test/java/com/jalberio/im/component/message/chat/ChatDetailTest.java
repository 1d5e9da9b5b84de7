/*
 * Robolectric tests that drive the chat screen end to end to check the details it opens for
 * received messages: a text's detail with a consent-gated translate, a file's detail with its
 * share, save and forward actions, a PDF's drawn page, a held-back file's ring, a large file row's
 * download progress and a long text's scroll and copy. Each test builds a Session whose partner
 * device sends texts or files, then opens the chat and idles it with Session.settle, which returns
 * the activity now in front. Work done off the main thread is awaited with AccountSteps.until,
 * which polls a condition up to a timeout. Private helpers walk view trees depth first or search
 * every window root, because popup menus and toolbars live outside the activity's window.
 */
package com.jalberio.im.component.message.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Peers.NativeClassHolder;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import app.res2.ResourceIds;
import com.jalberio.im.Swipes;
import app.res2.StringResourceIds;
import com.github.barteksc.pdfviewer.PDFView;
import com.jalberio.im.component.connections.ChooseContactUserActivity;
import com.jalberio.im.component.connections.People;
import com.jalberio.im.component.feed.activity.FeedProfileActivityTest;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.jalberio.im.component.translate.TranslateDialog;
import com.jalberio.im.component.translate.TranslatePrivacyDialog;
import com.jalberio.im.component.web.WebViewContainer;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import unnamed.LoginRepository;
import com.jalberio.im.component.login.AccountSteps;
import com.jalberio.im.component.main.Session;
import com.jalberio.im.component.message.detail.FileDetailActivity;
import com.jalberio.im.component.message.detail.MessageTextDetailDialog;
import com.jalberio.sdk.deso.NativeClass;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J21: a double tap on a text opens the text detail reading it; its menu's translate is gated by consent; a file's bubble opens the file detail under its name, reading a text file, sharing, saving and forwarding it, its More sheet's Forward giving the picked contact its bytes; a PDF's detail shows its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatDetailTest {

    /**
     * One scenario in a fixed order: the text detail, then the text file's detail and its More
     * sheet, then a PDF sent afterwards, so that the chat holds exactly two file bubbles when the
     * PDF is opened.
     */
    @Test
    public void textAndFileOpenTheirDetails() throws Exception {
        Session s = new Session();
        s.partnerSays("read me closely");
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), Session.b("meeting at noon"));
        s.partnerSendsFile(file);
        // Row 0 is the partner's chat, because the partner has just sent it a text and a file.
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();

        // Messages reach the list asynchronously, so this polls for up to 30 seconds before the
        // view is looked up.
        AccountSteps.until(() -> Session.find(root, "read me closely") != null, 30_000);
        View text = Session.find(root, "read me closely");
        // Two clicks in a row make the double tap that opens the text detail; the loop below then
        // takes the last MessageTextDetailDialog found, and textDetail stays null if none is
        // shown.
        text.performClick();
        text.performClick();
        Session.settle(chat);
        DialogFragment textDetail = null;
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTextDetailDialog) textDetail = (DialogFragment) f;
        }
        assertNotNull("no text detail shown", textDetail);
        View detail = textDetail.getDialog().getWindow().getDecorView();
        assertNotNull(Session.find(detail, "read me closely"));
        // Translate in the text detail's menu: consent first while translation isn't allowed, then the translator.
        translate(detail);
        // Both translate dialogs are looked up in the text detail's child fragment manager, by
        // their simple class names used as tags, not in the activity's fragment manager.
        assertNotNull(textDetail.getChildFragmentManager().findFragmentByTag(TranslatePrivacyDialog.class.getSimpleName()));
        assertNull(textDetail.getChildFragmentManager().findFragmentByTag(TranslateDialog.class.getSimpleName()));
        LoginRepository.INSTANCE.setTranslateAllowed(true);
        translate(detail);
        assertNotNull(textDetail.getChildFragmentManager().findFragmentByTag(TranslateDialog.class.getSimpleName()));
        // Dismissing and settling brings the chat window back to the front before the file bubble
        // is clicked.
        textDetail.dismiss();
        Session.settle(chat);

        assertNotNull("no file name on the bubble", Session.find(root, "notes.txt"));
        // findViewById returns the first match, which at this point is the only file bubble, the
        // text file's.
        root.findViewById(ResourceIds.view_msg_list_item_file_container).performClick();
        Activity fileDetail = Session.settle(chat);
        assertTrue(fileDetail.toString(), fileDetail instanceof FileDetailActivity);
        View fileRoot = fileDetail.getWindow().getDecorView();
        assertNotNull(Session.find(fileRoot, "notes.txt"));
        // The text file is read in the web view; share hands it to a chooser; forward opens the picker.
        assertNotNull("no text view of the file", findWebView(fileRoot));
        fileRoot.findViewById(ResourceIds.view_image_viewer_attach_container).performClick();
        Intent share = Shadows.shadowOf(fileDetail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        fileRoot.findViewById(ResourceIds.view_image_viewer_download_button_container).performClick();
        assertEquals(fileDetail.getString(StringResourceIds.SAVE_TO_FILE), ShadowToast.getTextOfLatestToast());
        // Save writes through the content resolver; the first recorded insert must carry the
        // file's own name as its display name.
        ContentValues saved = Shadows.shadowOf(fileDetail.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("notes.txt", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        fileRoot.findViewById(ResourceIds.view_image_viewer_forward_container).performClick();
        Activity picker = Session.settle(fileDetail);
        assertTrue(picker.toString(), picker instanceof ChooseContactUserActivity);
        // Closing the picker and settling returns to the file detail, whose setting button opens
        // the More sheet.
        picker.finish();
        Session.settle(picker);
        // The More sheet's Forward: the picked contact gets the file with its bytes.
        NativeClass noor = People.device("Noor Filesby");
        // Noor adds this device by its link, which gives meOnNoor, the id of the chat with this
        // device on Noor's side. This device adds Noor in turn, so that Noor appears in the
        // picker.
        int meOnNoor = noor.osnContactAddByLink(People.myLink(), Session.b("hello"));
        NativeClassHolder.nativeApi().osnContactAddByLink(noor.osnUserCreateLink(0), Session.b("hi"));
        People.tap(((FileDetailActivity) fileDetail).setting);
        Session.settle(fileDetail);
        View sheet = ((DialogFragment) ((FragmentActivity) fileDetail).getSupportFragmentManager().findFragmentByTag("WebViewSettingsDialog")).getDialog().getWindow().getDecorView();
        People.tap(sheet.findViewById(ResourceIds.tv_webview_forward_file));
        ChooseContactUserActivity more = (ChooseContactUserActivity) Session.settle(fileDetail);
        AccountSteps.until(() -> People.shows(more, "Noor Filesby"), 30_000);
        assertTrue(People.click(more, "Noor Filesby"));
        People.tap(more.sendContainer.bg);
        Session.settle(more);
        // Each call reads Noor's whole history with this device, over times 0 to Long.MAX_VALUE,
        // as UTF-8 JSON.
        java.util.function.Supplier<String> got = () -> new String(noor.osnChatGetHistory(meOnNoor, 0, Long.MAX_VALUE, 0, false), StandardCharsets.UTF_8);
        AccountSteps.until(() -> got.get().contains("notes.txt"), 30_000);
        // The first history entry's file data holds the key of the offloaded bytes. Loading that
        // key from Noor's store must give back the exact bytes that were written.
        String key = new JSONArray(got.get()).getJSONObject(0).getJSONObject("content").getJSONObject("hvs_file_data").getJSONObject("raw").getString("offloaded");
        assertArrayEquals(Session.b("meeting at noon"), noor.osnOffloadedLoad(Session.b(key), 0, null));
        fileDetail.finish();

        // A PDF's detail draws its page: a heading and a red square in the page's lower left corner.
        File pdf = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "agenda.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 24);
                // PDF coordinates start at the page's bottom left, so y 700 sets the heading near
                // the top of PDFBox's default page, while the 300 by 300 rectangle at the origin
                // covers the lower left corner.
                cs.newLineAtOffset(50, 700);
                cs.showText("Agenda");
                cs.endText();
                // The RGB fill colour (1, 0, 0) is red, and fill() paints the rectangle with it.
                cs.setNonStrokingColor(1f, 0f, 0f);
                cs.addRect(0, 0, 300, 300);
                cs.fill();
            }
            doc.save(pdf);
        }
        s.partnerSendsFile(pdf);
        Session.settle(chat);
        java.util.List<View> files = new java.util.ArrayList<>();
        AccountSteps.until(() -> {
            // The list is cleared on each poll so that repeated walks don't pile up views; the
            // wait ends once both file bubbles are in the tree.
            files.clear();
            withId(root, ResourceIds.view_msg_list_item_file_container, files);
            return files.size() == 2;
        }, 30_000);
        // Index 1 is the later bubble in depth-first order, which the test expects to be the PDF.
        files.get(1).performClick();
        Activity pdfDetail = Session.settle(chat);
        assertTrue(pdfDetail.toString(), pdfDetail instanceof FileDetailActivity);
        PDFView pdfView = findPdf(pdfDetail.getWindow().getDecorView());
        assertEquals(1, pdfView.getPageCount());
        assertTrue("the page is on the screen", pdfView.getGlobalVisibleRect(new android.graphics.Rect()));
        // The page is read as the bitmap of the ImageView that is the first child of the PDFView's
        // first child.
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) ((ViewGroup) pdfView.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap();
        // The pixel 5 pixels in from the left and 5 pixels up from the bottom edge falls inside
        // the red square.
        assertEquals(android.graphics.Color.RED, shown.getPixel(5, shown.getHeight() - 5));
    }

    /** A partner's file not on this device yet: opened from its row while the partner's device holds it back, its screen shows the ring, then the file comes and Share and Save give the sent bytes. */
    @Test
    public void heldBackFileComesOnItsScreen() throws Exception {
        Session s = new Session();
        File cache = ApplicationProvider.getApplicationContext().getCacheDir();
        // Seed 3 makes the 3,072 random bytes the same on every run, so the bytes given later can
        // be compared exactly.
        byte[] bytes = new byte[3 * 1024];
        new java.util.Random(3).nextBytes(bytes);
        File file = new File(cache, "minutes.bin");
        Files.write(file.toPath(), bytes);
        s.partnerSendsFile(file);
        // Moving the partner's offloads folder away keeps the file from being fetched; renameTo
        // returns false on failure, which the assertion catches.
        File held = new File(cache, "partner/data/offloads"), away = new File(cache, "held");
        assertTrue(held.renameTo(away));
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "minutes.bin") != null, 30_000);
        root.findViewById(ResourceIds.view_msg_list_item_file_container).performClick();
        FileDetailActivity detail = (FileDetailActivity) Session.settle(chat);
        // While the file is missing, the progress ring shows and the actions row stays hidden.
        assertTrue(detail.findViewById(ResourceIds.cpb_file_detail_circle_progress).isShown());
        assertFalse(detail.findViewById(ResourceIds.view_file_detail_actions_container).isShown());
        // Moving the folder back lets the download finish; fileScreenGives then checks that the
        // screen hands out these bytes.
        assertTrue(away.renameTo(held));
        FeedProfileActivityTest.fileScreenGives(detail, bytes);
    }

    /** The ring on a received large file's row starts its download: the ring stays while the row's size line moves, and the row ends with the file's size and no ring. */
    @Test
    public void largeFileRowShowsItsDownloadMoving() throws Exception {
        Session s = new Session();
        s.partnerSays("a big one");
        // The chat field of the first entry in the partner's chat info is the id of this device's
        // chat on the partner's side, used as the target below.
        int me = new JSONArray(new String(s.partner.osnChatPopulateInfo(0), "UTF-8")).getJSONObject(0).getInt("chat");
        File file = new File(s.main.getCacheDir(), "big-row.bin");
        // The file is 24 × 1,048,576 + 1 = 25,165,825 zero bytes, and its length is written into
        // the JSON description as fileSize.
        Files.write(file.toPath(), new byte[24 * 1024 * 1024 + 1]);
        String desc = "{\"name\":\"big-row.bin\",\"duration\":0,\"format\":\"bin\",\"fileSize\":" + file.length() + "}";
        assertTrue(s.partner.osnChatSendFileByMlt(new int[] {me}, 0, 0, -1, Session.b(file), Session.b(desc), 0, 0,
                new byte[0], new byte[0], 0, 0, 0, new byte[0], 0) > 0);
        Session.settle(s.main);
        // This opens the partner's chat directly, rather than through the main list's row.
        ChatActivity.Companion.startMessage(s.main, s.partnerPeer, "Big", "", false, false, false, false);
        View root = Session.settle(s.main).getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "big-row.bin") != null, 30_000);
        AccountSteps.tap(ring(root));
        Set<String> moving = new HashSet<>();
        // The checks short-circuit, so a reading is recorded only while the ring shows and the
        // size line is in its "x / y" form. Set.add returns false for a repeat, so the wait ends
        // only after 3 distinct readings within 10 seconds.
        AccountSteps.until(() -> ring(root).isShown() && sizeLine(root).contains(" / ") && moving.add(sizeLine(root)) && moving.size() == 3, 10_000);
        // Once the download ends, the row shows only the file's size, 24.00 MB, and the ring is
        // gone.
        AccountSteps.until(() -> sizeLine(root).equals("24.00 MB"), 60_000);
        assertEquals(View.GONE, ring(root).getVisibility());
    }

    /** The download ring of the row that shows big-row.bin. */
    private static View ring(View root) {
        // The walk climbs from the name's view to the first ancestor holding a progress view. If
        // no ancestor holds one, it reaches a null parent and throws.
        View v = Session.find(root, "big-row.bin");
        while (v.findViewById(ResourceIds.dp_msg_list_item_progress) == null) v = (View) v.getParent();
        return v.findViewById(ResourceIds.dp_msg_list_item_progress);
    }

    private static String sizeLine(View root) {
        View v = Session.find(root, "big-row.bin");
        // The size line is the description TextView under the name view's direct parent;
        // String.valueOf turns a null text into "null".
        return String.valueOf(((TextView) ((View) v.getParent()).findViewById(ResourceIds.tv_msg_list_left_item_file_desc)).getText());
    }

    /** At the default size a long text's detail, taller than the window, scrolls to its last line, whose last word a long press selects and Copy copies. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void longTextDetailScrollsToItsLastLine() throws Exception {
        // The qualifiers of w320dp and h470dp make the window small enough that the detail is
        // taller than it.
        Session s = new Session();
        s.partnerSays("hi");
        s.main.getChatFragment().onItemClick(0);
        Activity chat = Session.settle(s.main);
        View root = chat.getWindow().getDecorView();
        AccountSteps.until(() -> Session.find(root, "hi") != null, 30_000);
        StringBuilder longText = new StringBuilder("word0");
        // This builds "word0 word1 … word299", 2,289 characters in all: 50 for word0 to word9, 540
        // for word10 to word99, 1,400 for word100 to word299 and 299 spaces.
        for (int i = 1; i < 300; i++) longText.append(" word").append(i);
        ((EditText) root.findViewById(ResourceIds.et_msg_input_text)).setText(longText);
        root.findViewById(ResourceIds.iv_msg_input_send).performClick();
        Session.settle(chat);
        // the bubble shows the first 500 bytes; the detail reads the whole text from its file
        AccountSteps.until(() -> Session.find(root, longText.substring(0, 500)) != null, 30_000);
        View bubble = Session.find(root, longText.substring(0, 500));
        bubble.performClick();
        bubble.performClick();
        Session.settle(chat);
        DialogFragment detail = null;
        for (Fragment f : ((FragmentActivity) chat).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTextDetailDialog) detail = (DialogFragment) f;
        }
        View window = detail.getDialog().getWindow().getDecorView();
        TextView content = window.findViewById(ResourceIds.text_detail_content);
        // The detail loads the whole text asynchronously, and it is complete once the text ends
        // with the last word.
        AccountSteps.until(() -> content.getText().toString().endsWith("word299"), 10_000);
        Session.settle(chat);

        // swiped up as a finger does, until the last line lies in the window
        int[] line = new int[2];
        // The loop makes up to 12 swipes and stops as soon as the last line fits; each check
        // refills line with the line's current bounds.
        for (int i = 0; i < 12 && !lastLineIn(window, content, line); i++) Swipes.swipeUp(window);
        assertTrue("the last line lies at y " + line[0] + "-" + line[1] + " of " + window.getHeight(), lastLineIn(window, content, line));

        // a long press on the last word selects it; Copy copies it
        Layout layout = content.getLayout();
        int[] at = new int[2];
        content.getLocationInWindow(at);
        // x lies 10 pixels left of the last line's right end, so it falls inside "word299", and y
        // is the middle of that line in window coordinates.
        float x = at[0] + content.getTotalPaddingLeft() + layout.getLineRight(layout.getLineCount() - 1) - 10, y = (line[0] + line[1]) / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper on by one second, between DOWN and UP at the same point, lets the
        // long-press timeout fire and select the word.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1_000, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String copy = chat.getString(StringResourceIds.COPY_BUTTON);
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        // The Copy item lives in a window of its own, so every window root is searched, and any
        // root showing Copy is tapped.
        for (String name : windows.getViewRootNames()) {
            if (Session.find(windows.getRootView(name), copy) != null) Session.tap(windows.getRootView(name), copy);
        }
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("word299", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** Whether the text's last line lies whole in the window; [line] gets its top and bottom there. */
    private static boolean lastLineIn(View window, TextView text, int[] line) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // top is the text's window y, plus its top padding, minus its scroll. For example, at y
        // 100 with padding 8 and scrollY 2000, a line whose layout top is 2200 lies at y 308.
        int last = text.getLayout().getLineCount() - 1, top = at[1] + text.getTotalPaddingTop() - text.getScrollY();
        line[0] = top + text.getLayout().getLineTop(last);
        line[1] = top + text.getLayout().getLineBottom(last);
        // The line counts as in the window only when its top is at least 0 and its bottom is no
        // lower than the window's height.
        return line[0] >= 0 && line[1] <= window.getHeight();
    }

    private static void withId(View v, int id, java.util.List<View> found) {
        // The walk is depth first and pre-order; it adds v itself when it matches, and for a view
        // that isn't a ViewGroup the loop never runs.
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) withId(((ViewGroup) v).getChildAt(i), id, found);
    }

    private static PDFView findPdf(View v) {
        // The first PDFView in depth-first order is returned, or null when the tree holds none.
        if (v instanceof PDFView) return (PDFView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PDFView f = findPdf(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static View findWebView(View v) {
        // Only a WebViewContainer that is shown and has a positive height counts, so a hidden or
        // collapsed container is passed over and the search goes on.
        if (v instanceof WebViewContainer && v.isShown() && v.getHeight() > 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findWebView(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Long-presses the detail's text to select a word and taps Translate in the menu that pops up. */
    private static void translate(View detail) throws Exception {
        View content = Session.find(detail, "read me closely");
        // The long click selects text and raises a menu in a window of its own; the loop taps
        // Translate in the first root that shows it and fails if no root does.
        content.performLongClick();
        String item = content.getContext().getString(StringResourceIds.TRANSLATE);
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (Session.find(root, item) != null) {
                Session.tap(root, item);
                return;
            }
        }
        throw new AssertionError("no menu offers " + item);
    }
}
