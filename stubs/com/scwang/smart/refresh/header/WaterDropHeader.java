// Stand-in for SmartRefreshLayout's WaterDropHeader (its header module is not served): a drop that stretches with the pull.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Draws a gray drop whose tail gets longer and thinner as the header is pulled, and a drop with no
 * tail while refreshing. Unlike the library's WaterDropHeader, it shows no spinning progress, and
 * onFinish returns 0, so the header closes with no delay.
 */
public class WaterDropHeader extends SimpleComponent implements RefreshHeader {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int offset;
    private boolean refreshing;

    public WaterDropHeader(Context context) {
        this(context, null);
    }

    public WaterDropHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        paint.setColor(Color.GRAY);
        setWillNotDraw(false);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            paint.setColor(colors.length > 1 ? colors[1] : colors[0]);
            invalidate();
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        refreshing = newState == RefreshState.Refreshing;
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        refreshing = false;
        invalidate();
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At rest (no pull, no refresh) there is no drop: it would be drawn below the hidden header, over the list.
        if (offset <= 0 && !refreshing) {
            super.dispatchDraw(canvas);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float top = Math.max(0, getHeight() - offset) + 10 * density;
        float radius = 12 * density;
        // The drop's tail follows the pull: the further the pull, the longer and thinner it gets.
        float length = refreshing ? 0 : Math.max(0, offset - 2 * radius - 20 * density);
        float tail = radius * Math.max(0.3f, 1 - length / (4 * radius + 1));
        path.reset();
        path.moveTo(cx - radius, top + radius);
        path.lineTo(cx - tail, top + radius + length);
        path.lineTo(cx + tail, top + radius + length);
        path.lineTo(cx + radius, top + radius);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(cx, top + radius, radius, paint);
        canvas.drawCircle(cx, top + radius + length, tail, paint);
        super.dispatchDraw(canvas);
    }
}
