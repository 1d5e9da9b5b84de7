// Stand-in for BannerViewPager (com.zhpan.bannerview, not served by Maven Central): a ViewPager2 with auto-play and a bar indicator.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import banner.BannerPagerAdapter;
import banner.IdResources;
import banner.LayoutResources;
import paging.PageIndex;

public class BannerViewPager extends RelativeLayout implements DefaultLifecycleObserver {
    private final ViewPager2 viewPager;
    private final Indicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter<?, ?> adapter;
    private boolean autoPlay;
    private boolean playing;
    private int interval = 3000;
    /**
     * This stub has no touch handling, unlike the library, which pauses auto-play while a finger
     * is down, so this runnable keeps switching pages during a drag.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getItemCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 < adapter.getItemCount()
                        ? viewPager.getCurrentItem() + 1 : 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutResources.bvp_layout, this);
        viewPager = findViewById(IdResources.vp_main);
        indicator = new Indicator(context);
        ((ViewGroup) findViewById(IdResources.bvp_layout_indicator)).addView(indicator,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.current = adapter == null ? 0 : PageIndex.getRealPosition(position, adapter.getRealCount());
                indicator.invalidate();
            }
        });
    }

    public BannerViewPager setAdapter(BannerPagerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerPagerAdapter<?, ?> getAdapter() {
        return adapter;
    }

    /** Plays while the owner is resumed and stops when it pauses or ends. */
    public BannerViewPager registerLifecycleObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (adapter != null) {
            adapter.setLoop(autoPlay);
        }
        return this;
    }

    public BannerViewPager setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager setIndicatorMargin(int left, int top, int right, int bottom) {
        MarginLayoutParams params = (MarginLayoutParams) findViewById(IdResources.bvp_layout_indicator).getLayoutParams();
        params.setMargins(left, top, right, bottom);
        return this;
    }

    /** 4 is the rounded-rectangle style; any other style draws circles. */
    public BannerViewPager setIndicatorStyle(int style) {
        indicator.roundRect = style == 4;
        return this;
    }

    public BannerViewPager setIndicatorHeight(int height) {
        indicator.height = height;
        return this;
    }

    public BannerViewPager setIndicatorSliderGap(int gap) {
        indicator.gap = gap;
        return this;
    }

    /** Slides switch without an animation, whatever the mode. */
    public BannerViewPager setIndicatorSlideMode(int mode) {
        return this;
    }

    public BannerViewPager setIndicatorSliderRadius(int radius) {
        indicator.normalWidth = radius * 2;
        indicator.checkedWidth = radius * 2;
        return this;
    }

    public BannerViewPager setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        indicator.normalWidth = normalWidth;
        indicator.checkedWidth = checkedWidth;
        return this;
    }

    public BannerViewPager setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
        indicator.invalidate();
        return this;
    }

    /** Hands the items to the adapter and shows the first one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void create(List<?> data) {
        if (adapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        adapter.setLoop(autoPlay);
        ((BannerPagerAdapter) adapter).setData(data);
        viewPager.setAdapter(adapter);
        int count = adapter.getRealCount();
        int start = adapter.getItemCount() > count && count > 0 ? adapter.getItemCount() / 2 / count * count : 0;
        viewPager.setCurrentItem(start, false);
        indicator.count = count;
        indicator.current = 0;
        indicator.requestLayout();
        indicator.invalidate();
        startLoop();
    }

    private void startLoop() {
        if (autoPlay && !playing && adapter != null && adapter.getRealCount() > 1) {
            playing = true;
            handler.postDelayed(next, interval);
        }
    }

    private void stopLoop() {
        playing = false;
        handler.removeCallbacks(next);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        startLoop();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The library starts play again when the view is reattached; nothing here does, so after a
        // detach the banner stays still until the next onResume or create.
        stopLoop();
        super.onDetachedFromWindow();
    }

    /** A row of bars (or dots): the current item in the checked colour and width. */
    private static final class Indicator extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rect = new RectF();
        int count;
        int current;
        int height = 8;
        int gap = 8;
        int normalWidth = 8;
        int checkedWidth = 8;
        int normalColor = 0xFF8C8C8C;
        int checkedColor = 0xFFFFFFFF;
        boolean roundRect;

        Indicator(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = count == 0 ? 0 : (count - 1) * (normalWidth + gap) + checkedWidth;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float left = 0;
            for (int i = 0; i < count; i++) {
                int width = i == current ? checkedWidth : normalWidth;
                paint.setColor(i == current ? checkedColor : normalColor);
                rect.set(left, 0, left + width, height);
                float radius = roundRect ? height / 2f : Math.min(width, height) / 2f;
                canvas.drawRoundRect(rect, radius, radius, paint);
                left += width + gap;
            }
        }
    }
}
