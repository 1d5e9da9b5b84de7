/*
 * A CardView whose background color follows skin resources. The constructor records which color
 * resource supplies the background: the cardBackgroundColor attribute, or failing that the theme's
 * colorBackground. It then resolves that id through SkinAttrResolver and applies it, and applySkin
 * repeats that resolve-and-apply step.
 */
package card.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.cardview.R;
import androidx.cardview.widget.CardView;


import skin.ResourceColors;

import skin.SkinAttrResolver;
import skin.SkinCompatSupport;

public class SkinCompatCardView  extends CardView implements SkinCompatSupport {
    public static final int[] BACKGROUND_ATTRS = {
            android.R.attr.colorBackground
    };
    /**
     * Zero means "no resource". The constructor sets at most one of these two fields, and
     * cardBackgroundResId wins when both are non-zero.
     */
    public int backgroundResId=0;
    public int cardBackgroundResId=0;

    public SkinCompatCardView(Context context,
                              AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatCardView(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceType")
    public SkinCompatCardView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // R.style.CardView is the default style resource, so attributes left unset in XML and in
        // defStyleAttr fall back to it.
        TypedArray a  =context.obtainStyledAttributes(attrs, R.styleable.CardView, defStyleAttr,R.style.CardView);
        if (a.hasValue(R.styleable.CardView_cardBackgroundColor)) {
            cardBackgroundResId=a.getResourceId(R.styleable.CardView_cardBackgroundColor, 0);
        } else {
            // Without an explicit card color, the theme's colorBackground id is kept only to
            // choose between the stock light and dark card colors.
            TypedArray aa = getContext().obtainStyledAttributes(BACKGROUND_ATTRS);
            backgroundResId= aa.getResourceId(0, 0);
            aa.recycle();
        }
        a.recycle();
        updateCardBackground();
    }

    public final void updateCardBackground() {
       //从资源id 到库 存的 皮肤的资源id
        cardBackgroundResId= SkinAttrResolver.resolveResourceId(cardBackgroundResId);
        // The resolved ids overwrite the fields, so each later call starts from the previous
        // result.
        backgroundResId= SkinAttrResolver.resolveResourceId(backgroundResId);

        if (cardBackgroundResId != 0) {
            //设置颜色
            setCardBackgroundColor(ResourceColors.getColorStateList(getContext(),cardBackgroundResId));
        } else if (backgroundResId != 0) {
            //getColor
            final int color = ResourceColors.getColor(getContext(), backgroundResId);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // HSV value is brightness from 0 to 1. Pure white (1.0) gets the light card
            // background, and black (0) or a dark gray such as 0x333333 (about 0.2) gets the dark
            // one.
            if (hsv[2] > 0.5f) {
                setCardBackgroundColor(ColorStateList.valueOf(getResources().getColor(
                        R.color.cardview_light_background)));
            } else {
                setCardBackgroundColor(ColorStateList.valueOf(getResources().getColor(
                        R.color.cardview_dark_background)));
            }
        }

    }

    @Override
    public void applySkin() {
        updateCardBackground();
    }
}
