package com.jalberio.im.component.commonui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * A Badge drawn in the overlay of the view it is bound to, so the target keeps its place in the
 * layout. This view's visibility (and setHidden) decides whether the badge shows.
 */
public class WmBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private final View.OnLayoutChangeListener layoutListener = (v, l, t, r, b, ol, ot, or, ob) -> refresh();
    private int number = 0;
    private boolean exact = false;
    private boolean hidden = false;
    private float padding;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    public WmBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(11));
        padding = dp(5);
        offsetX = dp(1);
        offsetY = dp(1);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setExactMode(boolean exact) {
        this.exact = exact;
        refresh();
        return this;
    }

    /** Shadows are not drawn. */
    @Override
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? sp(size) : size);
        refresh();
        return this;
    }

    @Override
    public Badge setTextBold(boolean bold) {
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(drawable);
            this.target.removeOnLayoutChangeListener(layoutListener);
        }
        this.target = target;
        if (target != null) {
            target.getOverlay().add(drawable);
            target.addOnLayoutChangeListener(layoutListener);
        }
        refresh();
        return this;
    }

    @Override
    public View getTargetView() {
        return target;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refresh();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refresh();
    }

    /** The text shown: none for a dot, "99+" past 99 unless exact mode is on. */
    String badgeText() {
        if (number < 0) return null;
        if (!exact && number > 99) return "99+";
        return String.valueOf(number);
    }

    private boolean showing() {
        return target != null && number != 0 && !hidden && getVisibility() == VISIBLE;
    }

    private void refresh() {
        if (target == null) return;
        drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        target.invalidate();
    }

    private void computeRect() {
        String text = badgeText();
        float height;
        float width;
        if (text == null) {
            height = dp(8);
            width = height;
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            height = (fm.descent - fm.ascent) + padding;
            width = Math.max(height, textPaint.measureText(text) + padding * 2);
        }
        int w = target.getWidth();
        int h = target.getHeight();
        int horizontal = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float left;
        if (horizontal == Gravity.LEFT) left = offsetX;
        else if (horizontal == Gravity.CENTER_HORIZONTAL) left = (w - width) / 2f + offsetX;
        else left = w - width - offsetX;
        float top;
        if (vertical == Gravity.BOTTOM) top = h - height - offsetY;
        else if (vertical == Gravity.CENTER_VERTICAL) top = (h - height) / 2f + offsetY;
        else top = offsetY;
        badgeRect.set(left, top, left + width, top + height);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private final class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (!showing()) return;
            computeRect();
            float radius = badgeRect.height() / 2f;
            canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
            String text = badgeText();
            if (text != null) {
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float baseline = badgeRect.centerY() - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            return false;
        }

        @Override
        public Rect getDirtyBounds() {
            return getBounds();
        }
    }
}
