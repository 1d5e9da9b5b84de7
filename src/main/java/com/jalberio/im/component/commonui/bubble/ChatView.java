package com.jalberio.im.component.commonui.bubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;

import skin.ResourceColors;

import app.res2.ColorIds;
import app.res2.StyleableIds;

@SuppressLint("AppCompatCustomView")
public class ChatView extends ChatLayout {
    private String arrowDirection = "left";
    private boolean isArrowCenter = false;
    private int arrowWidth = 15; //单位：px，箭头宽度
    private int arrowHeight = 30; //单位：px，箭头高度
    private boolean hasStroke = false;  //是否有边框线
    private int strokeWidth = 0;  //边框线的宽度，单位：px
    private int arrowDistance = 50;  //箭头的距离，单位：px
    private int connerRadius = 40;  //气泡的四个圆角对应的半径，单位：px
    private int strokeColor = Color.parseColor("#00000000"); //布局背景的边框线颜色
    private int fillColor = this.getContext().getColor(ColorIds.primary_main_bg_color);
    private int fillColorResId = 0;


    private int pressStrokeColor = strokeColor; //点击时边框线颜色
    private int pressFillColor = fillColor; //点击时按钮填充背景色

    private StateListDrawable statelistDrawable;

    /**
     * Reads the bubble attributes into the fields, then builds the background once; constructor
     * defaults match the field initializers, e.g. a missing corner radius gives 40 px.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor, attributes are not read and no bubble background is set.
        if (this.isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.bubble);
        isArrowCenter = a.getBoolean(StyleableIds.bubble_is_arrow_center, false);
        hasStroke = a.getBoolean(StyleableIds.bubble_has_stroke, false);
        strokeWidth = a.getDimensionPixelSize(StyleableIds.bubble_stroke_width, 0);
        // The hasValue check keeps the "left" default when the attribute is absent, so ChatShape
        // never receives a null direction.
        arrowDirection = a.hasValue(StyleableIds.bubble_arrow_direction)
                ? a.getString(StyleableIds.bubble_arrow_direction) : arrowDirection;
        arrowDistance = a.getDimensionPixelSize(StyleableIds.bubble_arrow_distance, 50);
        connerRadius = a.getDimensionPixelSize(StyleableIds.bubble_conner_radius, 40);

        //获取边框线的颜色
        strokeColor = a.getColor(StyleableIds.bubble_stroke_color, strokeColor);
        // The resource id, not only the resolved color, is kept so that applySkin can resolve the
        // fill color again for the current skin.
        fillColorResId = a.getResourceId(StyleableIds.bubble_fill_color, ColorIds.primary_main_bg_color);
        fillColor = ResourceColors.getColor(getContext(), fillColorResId);
        pressStrokeColor = a.getColor(StyleableIds.bubble_press_stroke_color, strokeColor);
        // The pressed colors fall back to the normal stroke and fill resolved just above, so a
        // bubble without press attributes looks the same when pressed.
        pressFillColor = a.getColor(StyleableIds.bubble_press_fill_color, fillColor);

        //获取箭头的宽高
        arrowWidth = a.getDimensionPixelSize(StyleableIds.bubble_arrow_width, 15);
        arrowHeight = a.getDimensionPixelSize(StyleableIds.bubble_arrow_height, 30);
        // Recycled only after the last attribute read; the TypedArray must not be touched
        // afterwards.
        a.recycle();
        setBackground(getSelectorBackground());
    }

    /**
     * On a skin change, only fillColor is resolved again; the stroke and pressed colors stay as
     * read in the constructor.
     */
    @Override
    public void applySkin() {
        super.applySkin();
        fillColor = ResourceColors.getColor(getContext(), fillColorResId);
        // Clearing the cached list makes getSelectorBackground build a fresh StateListDrawable
        // instead of adding states to the old one.
        statelistDrawable = null;
        setBackground(new BitmapDrawable());
        setBackground(getSelectorBackground());
    }

    //获取 ShapeDrawable 背景
    public StateListDrawable getSelectorBackground() {
        if (statelistDrawable == null) {
            statelistDrawable = new StateListDrawable();
        }

        /** 点击后的 Shape **/
        ShapeDrawable pressDrawable = new ShapeDrawable(new ChatShape(arrowWidth, arrowHeight, isArrowCenter, strokeWidth,
                arrowDirection, arrowDistance, connerRadius, pressStrokeColor, pressFillColor));
        // The pressed state must be added before the empty state set, because a StateListDrawable
        // picks the first matching entry and an empty set matches every state.
        statelistDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);

        /** 设置默认状态下的 Shape Drawable **/
        ChatShape chatShape = new ChatShape(arrowWidth, arrowHeight, isArrowCenter, strokeWidth,
                arrowDirection, arrowDistance, connerRadius, strokeColor, fillColor);
        ShapeDrawable shapeDrawable = new ShapeDrawable(chatShape);

        //把默认状态设置到 StateListDrawable
        statelistDrawable.addState(new int[0], shapeDrawable);
        return statelistDrawable;
    }


    /**
     * 设置气泡的填充颜色
     * @param colorId 颜色资源 id
     */
    public void setFillColor(@ColorRes int colorId) {
        // The id is stored first so that applySkin resolves it and rebuilds the background with
        // the new color.
        this.fillColorResId = colorId;
        applySkin();
    }
}
