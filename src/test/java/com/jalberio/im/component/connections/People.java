package com.jalberio.im.component.connections;

import Peers.NativeClassHolder;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalberio.im.ProgramStart;
import com.jalberio.im.component.profile.data.ProfileData;
import com.jalberio.im.component.profile.model.ProfileRepository;
import com.jalberio.sdk.deso.NativeClass;
import imaging.BitmapCompressor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import unnamed.LoginRepository;

/** Logged-in state for the contacts tests, made through the program's own calls, and a second account on another device. */
public final class People {
    private People() {}

    /** Starts the program, creates and logs in an account named {@code name} as the create-account screens do. */
    public static void signUp(String name) throws Exception {
        ProgramStart.launch();
        LoginRepository.INSTANCE.createUser("pass1234");
        ProfileData profile = new ProfileData();
        profile.setName(name);
        ProfileRepository.INSTANCE.uploadProfileWithoutCommunity(profile);
        LoginRepository.INSTANCE.completeLogin(false);
    }

    /** A second device of this process with a new account named {@code name}. */
    public static NativeClass device(String name) throws Exception {
        NativeClass other = new NativeClass();
        String root = Files.createTempDirectory("friend").toString();
        other.osnInit(bytes(root + "/data"), bytes(root + "/tmp"), bytes(root + "/res"), bytes(root + "/dl"), 1);
        other.osnUserCreate(bytes("pass1234"));
        other.osnUserSetProfile(bytes("{\"name\":\"" + name + "\"}"));
        return other;
    }

    /** My link, as the invite card makes it. */
    public static byte[] myLink() {
        return NativeClassHolder.nativeApi().osnUserCreateLink(0);
    }

    /** {@code other} asks me to connect; then I accept its request by its link: both become contacts. Returns its peer id here. */
    public static int befriend(NativeClass other) {
        other.osnContactAddByLink(myLink(), bytes("hello"));
        return NativeClassHolder.nativeApi().osnContactAddByLink(other.osnUserCreateLink(0), bytes("hi"));
    }

    /**
     * A PNG of a QR of {@code text}, {@code side} pixels square. ZXing misses a few codes in a thousand whatever their size (an
     * account's id, and so its link, differs from run to run), so the error correction is raised until the picture, also as the
     * album picker's JPEG crop, reads back.
     */
    public static byte[] qrPng(String text, int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, Map.of(EncodeHintType.ERROR_CORRECTION, level));
            for (int x = 0; x < side; x++) for (int y = 0; y < side; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            if (text.equals(BitmapCompressor.INSTANCE.decodeQrCode(bitmap))
                    && text.equals(BitmapCompressor.INSTANCE.decodeQrCode(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())))) break;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    public static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static boolean shows(Activity activity, String text) {
        return ProgramStart.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** Clicks the nearest clickable view holding a visible text that contains {@code text}; false when there is none. */
    public static boolean click(Activity activity, String text) {
        android.view.View v = find(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        return v != null && tap(v);
    }

    private static android.view.View find(android.view.View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Follows started activities until one of {@code type} is on top (or 10 s pass); returns the top one. */
    public static Activity until(Activity top, Class<?> type) throws Exception {
        for (int i = 0; i < 5 && top.getClass() != type; i++) top = ProgramStart.follow(top, 2000);
        return top;
    }

    /** Clicks a view after the clock has moved past the program's click throttle. */
    public static boolean tap(android.view.View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return view.performClick();
    }

    /** Turns the open picker dialog tagged {@code tag} to entry {@code index} as a scroll of its wheel does, confirms it, and returns that entry. */
    public static String pick(androidx.fragment.app.FragmentActivity activity, String tag, int index) throws Exception {
        com.jalberio.im.component.main.Session.settle(activity);
        com.jalberio.im.component.commonui.dialog.CommonPickerDialog dialog =
                (com.jalberio.im.component.commonui.dialog.CommonPickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        java.lang.reflect.Method scroll = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        scroll.invoke(dialog.binding.picker, index, true);
        tap(dialog.binding.confirmButton);
        return dialog.binding.picker.getDisplayedValues()[index];
    }
}
