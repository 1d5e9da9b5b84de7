package com.jalberio.im.component.commonui.textview.select;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalberio.im.component.commonui.textview.OperationItem;
import com.jalberio.im.component.message.data.Message;
import com.jalberio.im.component.utils.extension.ChatExtKt;
import com.jalberio.im.component.commonui.textview.OperationView;

import java.util.ArrayList;
import java.util.List;

import appcompat.widget.SkinCompatTextView;

/**
 * A text view whose long press opens the message menu (OperationView) above it. Copy (1) and
 * select all (2) are handled here; every other action goes to the added listeners with this view,
 * whose tag callers set to the message shown.
 */
public class SelectableTextView extends SkinCompatTextView {

    public interface TextMsgPopupWindowClickListener {
        void onTextMsgPopupWindowClick(int action, SelectableTextView view);
    }

    private final List<TextMsgPopupWindowClickListener> popItemClickListeners = new ArrayList<>();
    private boolean needReply = true;
    private boolean needCopy = true;
    private boolean needForward = true;
    private boolean needSelect = true;
    private boolean needDelete = true;
    private boolean needRecall = false;
    private boolean needTranslate = false;
    // -1 while nothing narrower than the whole text is selected.
    private int selectStart = -1;
    private int selectEnd = -1;
    private PopupWindow popWindow;
    // Set while the message list is in multi-select: no menu on long press, no link taps.
    private boolean disableSelect = false;
    private boolean disableClick = false;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(v -> {
            if (disableSelect) return false;
            showPopup();
            return true;
        });
    }

    public void setNeedReply(boolean needReply) { this.needReply = needReply; }

    public void setNeedCopy(boolean needCopy) { this.needCopy = needCopy; }

    public void setNeedForward(boolean needForward) { this.needForward = needForward; }

    /** Whether the long-press menu offers forward. */
    public boolean needForward() { return needForward; }

    public void setNeedSelect(boolean needSelect) { this.needSelect = needSelect; }

    public void setNeedDelete(boolean needDelete) { this.needDelete = needDelete; }

    public void setNeedRecall(boolean needRecall) { this.needRecall = needRecall; }

    public void setNeedTranslate(boolean needTranslate) { this.needTranslate = needTranslate; }

    public boolean isDisableSelect() { return disableSelect; }

    public boolean getDisableSelect() { return disableSelect; }

    public void setDisableSelect(boolean disableSelect) {
        this.disableSelect = disableSelect;
        if (disableSelect) dismissPopup();
    }

    /** Read by LinkTouchMovementMethod, which leaves taps on links alone while this is set. */
    public boolean isDisableClick() { return disableClick; }

    public boolean getDisableClick() { return disableClick; }

    public void setDisableClick(boolean disableClick) { this.disableClick = disableClick; }

    public void addPopItemClickListener(TextMsgPopupWindowClickListener listener) {
        if (listener != null && !popItemClickListeners.contains(listener)) popItemClickListeners.add(listener);
    }

    /** True unless a part narrower than the whole text is selected. */
    public boolean isSelectAll() {
        int length = getText() == null ? 0 : getText().length();
        return selectStart <= 0 && (selectEnd < 0 || selectEnd >= length);
    }

    /** The selected part of the text, or all of it. */
    public String getSelectText() {
        CharSequence text = getText();
        if (text == null) return null;
        if (isSelectAll()) return text.toString();
        return text.subSequence(Math.max(0, selectStart), Math.min(text.length(), selectEnd)).toString();
    }

    public void selectAll() {
        selectStart = -1;
        selectEnd = -1;
    }

    public void dismissPopup() {
        if (popWindow != null && popWindow.isShowing()) popWindow.dismiss();
        popWindow = null;
    }

    private void showPopup() {
        dismissPopup();
        // unsend is offered for the shown message when it can be recalled
        boolean recall = needRecall || (getTag() instanceof Message && ChatExtKt.isRecallable((Message) getTag()));
        OperationView operationView = new OperationView(getContext(), needCopy, needForward, needReply,
                needSelect, needDelete, recall, false, false, needTranslate, false, false);
        operationView.setOperationClickListener(this::onOperation);
        PopupWindow window = new PopupWindow(operationView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        operationView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        getLocationInWindow(location);
        int y = location[1] - operationView.getMeasuredHeight();
        // No room above: below the text instead.
        if (y < 0) y = location[1] + getHeight();
        popWindow = window;
        window.showAtLocation(this, Gravity.NO_GRAVITY, location[0], y);
    }

    private void onOperation(OperationItem item) {
        switch (item.getAction()) {
            case 1:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", getSelectText()));
                dismissPopup();
                break;
            case 2:
                selectAll();
                break;
            default:
                dismissPopup();
                for (TextMsgPopupWindowClickListener listener : new ArrayList<>(popItemClickListeners)) {
                    listener.onTextMsgPopupWindowClick(item.getAction(), this);
                }
        }
    }
}
