/*
 * Abstract drawable base that owns one filled, anti-aliased Paint, which defaults to opaque light
 * gray. Changes to color, alpha and color filter all go to that Paint, which subclasses draw with.
 */
package com.jalberio.im.library.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class PaintDrawable extends Drawable {

	protected Paint mPaint;

	protected PaintDrawable() {
		super();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffaaaaaa);
	}
	
	public void setColor(int color) {
		// The color int carries its own alpha channel, so this call replaces any alpha set earlier
		// through setAlpha.
		mPaint.setColor(color);
	}
	
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
