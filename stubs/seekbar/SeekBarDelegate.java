// Stand-in for GSYVideoPlayer's seek-bar touch helper: while the bar is dragged, a popup with the given layout follows the thumb above the bar.
package seekbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * While the user drags, it shows a popup of the given view that takes no touches. The popup sits
 * one bar height plus its own height above the bar, centred on the thumb at left padding + usable
 * width × progress / max. For example, 300 px of track at progress 50 of 100 puts the thumb at 150
 * px past the left padding.
 */
public class SeekBarDelegate implements SeekBar.OnSeekBarChangeListener {
    private final PopupWindow popup;
    private final View content;

    public SeekBarDelegate(Context context, View content) {
        this.content = content;
        this.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.popup.setTouchable(false);
    }

    private int thumbX(SeekBar seekBar) {
        int available = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int max = Math.max(seekBar.getMax(), 1);
        return seekBar.getPaddingLeft() + available * seekBar.getProgress() / max;
    }

    private void place(SeekBar seekBar) {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = thumbX(seekBar) - content.getMeasuredWidth() / 2;
        int y = -seekBar.getHeight() - content.getMeasuredHeight();
        if (popup.isShowing()) {
            popup.update(seekBar, x, y, -1, -1);
        } else if (seekBar.getWindowToken() != null) {
            popup.showAsDropDown(seekBar, x, y);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            place(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        place(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        popup.dismiss();
    }
}
