// Stand-in for the BannerViewPager library view (zhpan, not on Maven Central): pages an adapter's items in a ViewPager2, plays them in turn while the screen is resumed and draws a row of indicator bars. Only the members the app calls, under the names it calls them by.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import banner.BannerPagerAdapter;

public class BannerViewPager<T> extends FrameLayout implements DefaultLifecycleObserver {
    private final ViewPager2 pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerPagerAdapter<T, ?> adapter;
    private boolean autoPlay;
    private boolean playing;
    private int interval = 3000;
    private int sliderGap;
    private int sliderHeight;
    private int sliderRadius;
    private int normalWidth;
    private int checkedWidth;
    private int normalColor = 0xFFCCCCCC;
    private int checkedColor = 0xFF333333;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getItemCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                drawIndicator();
            }
        });
    }

    /** Sets the adapter that makes the pages. */
    public void z(BannerPagerAdapter<T, ?> adapter) {
        this.adapter = adapter;
    }

    /** Plays only while the owner of this lifecycle is resumed. */
    public void x(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    public void A(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void K(int interval) {
        this.interval = interval;
    }

    public void C(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        indicator.setLayoutParams(lp);
    }

    /** Indicator style; bars are the one drawn here. */
    public void J(int style) {
    }

    public void B(int gap) {
        sliderGap = gap;
    }

    public void F(int height) {
        sliderHeight = height;
    }

    /** Slide mode of the indicator; it moves in steps here. */
    public void D(int mode) {
    }

    public void G(int radius) {
        sliderRadius = radius;
    }

    public void I(int normalWidth, int checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
    }

    public void E(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        drawIndicator();
    }

    /** Shows the items; with more than one they loop. */
    public void e(List<? extends T> data) {
        if (adapter == null) {
            throw new IllegalStateException("BannerViewPager: no adapter set");
        }
        adapter.setData(data);
        adapter.setLoop(data != null && data.size() > 1);
        pager.setAdapter(adapter);
        int count = adapter.getRealCount();
        if (count > 1) {
            // starts in the middle of the loop, on the first item
            pager.setCurrentItem(adapter.getItemCount() / 2 - (adapter.getItemCount() / 2) % count, false);
        }
        drawIndicator();
        if (playing) {
            restart();
        }
    }

    public BannerPagerAdapter<T, ?> getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return adapter == null ? 0 : paging.PageIndex.getRealPosition(pager.getCurrentItem(), adapter.getRealCount());
    }

    private void drawIndicator() {
        indicator.removeAllViews();
        if (adapter == null || adapter.getRealCount() < 2) {
            return;
        }
        int current = getCurrentItem();
        for (int i = 0; i < adapter.getRealCount(); i++) {
            View bar = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(sliderRadius);
            shape.setColor(i == current ? checkedColor : normalColor);
            bar.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    i == current ? checkedWidth : normalWidth, sliderHeight);
            lp.setMarginStart(i == 0 ? 0 : sliderGap);
            indicator.addView(bar, lp);
        }
    }

    private void restart() {
        handler.removeCallbacks(next);
        if (autoPlay) {
            handler.postDelayed(next, interval);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        playing = true;
        restart();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        playing = false;
        handler.removeCallbacks(next);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        handler.removeCallbacks(next);
        owner.getLifecycle().removeObserver(this);
    }
}
