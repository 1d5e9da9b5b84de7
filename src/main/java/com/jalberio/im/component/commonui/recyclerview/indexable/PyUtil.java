package com.jalberio.im.component.commonui.recyclerview.indexable;

/** Sort key of a text: its Latin (pinyin) spelling. */
public final class PyUtil {
    private PyUtil() {
    }

    public static String getPy(String text) {
        return PinyinUtil.getPingYin(text);
    }

    public static boolean matchingLetter(String text) {
        return PinyinUtil.matchingLetter(text);
    }

    public static boolean matchingNumber(String text) {
        return PinyinUtil.matchingNumber(text);
    }
}
