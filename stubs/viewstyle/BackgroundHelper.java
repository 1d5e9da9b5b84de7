// Stand-in for BackgroundLibrary's background factory (not served by Maven Central): builds a view's background from bl_* XML attributes.
package viewstyle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import background.drawable.DrawableCreator;

/**
 * Reads five app-namespace attributes straight from the raw attribute set. When at least one is
 * present, it replaces the view's background with a single DrawableCreator build; otherwise the
 * background is left alone. The shape matches a name or its number from 1 to 3, and any other
 * value gives a rectangle. Each colour or size comes from a resource reference first, then from
 * literal text: for example, "12sp" is scaled as 12 sp.
 */
public final class BackgroundHelper {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    private BackgroundHelper() {
    }

    /**
     * Reads bl_shape (rectangle, oval, line, ring), bl_corners_radius, bl_solid_color,
     * bl_stroke_color and bl_stroke_width; a view with none of them keeps its background.
     */
    public static void apply(Context context, AttributeSet attrs, View view) {
        if (attrs == null) {
            return;
        }
        String shape = attrs.getAttributeValue(NS, "bl_shape");
        Integer solid = color(context, attrs, "bl_solid_color");
        Integer stroke = color(context, attrs, "bl_stroke_color");
        Float radius = dimension(context, attrs, "bl_corners_radius");
        Float strokeWidth = dimension(context, attrs, "bl_stroke_width");
        if (shape == null && solid == null && stroke == null && radius == null && strokeWidth == null) {
            return;
        }
        DrawableCreator.Builder builder = new DrawableCreator.Builder();
        if (shape != null) {
            switch (shape) {
                case "oval":
                case "1":
                    builder.setShape(DrawableCreator.Shape.Oval);
                    break;
                case "line":
                case "2":
                    builder.setShape(DrawableCreator.Shape.Line);
                    break;
                case "ring":
                case "3":
                    builder.setShape(DrawableCreator.Shape.Ring);
                    break;
                default:
                    builder.setShape(DrawableCreator.Shape.Rectangle);
            }
        }
        if (radius != null) {
            builder.setCornersRadius(radius);
        }
        if (solid != null) {
            builder.setSolidColor(solid);
        }
        if (stroke != null) {
            builder.setStrokeColor(stroke);
        }
        if (strokeWidth != null) {
            builder.setStrokeWidth(strokeWidth);
        }
        view.setBackground(builder.build());
    }

    private static Integer color(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) {
            return context.getColor(res);
        }
        String value = attrs.getAttributeValue(NS, name);
        return value == null ? null : Color.parseColor(value);
    }

    /** A dimension given as a resource or as a number with a dp, sp or px unit (px when none). */
    private static Float dimension(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) {
            return context.getResources().getDimension(res);
        }
        String value = attrs.getAttributeValue(NS, name);
        if (value == null) {
            return null;
        }
        int unit = TypedValue.COMPLEX_UNIT_PX;
        if (value.endsWith("dp") || value.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        } else if (value.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        return TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics());
    }
}
