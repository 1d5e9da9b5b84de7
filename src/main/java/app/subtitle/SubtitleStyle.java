/*
 * Immutable set of subtitle text settings: color, size, edge type and color, shadow radius and
 * offsets, and margins. Values are set on the public fields of StyleBuilder, whose initializers
 * are the defaults. build then copies them through the builder's static getters into a new
 * SubtitleStyle.
 */
package app.subtitle;

import android.graphics.Color;

public class SubtitleStyle {

    public final int textColor;
    public final float textSize;
    public final int edgeType;
    public final int edgeColor;
    public final int verticalMargin;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;
    public final int topMargin;
    public final int bottomMargin;
    public final int horizontalMargin;

    /**
     * Copies each value at construction, so changing the builder afterwards does not affect a
     * style already built, and one builder can produce several styles.
     */
    public SubtitleStyle(StyleBuilder builder) {
        this.textColor = StyleBuilder.getTextColor(builder);
        this.textSize = StyleBuilder.getTextSize(builder);
        this.edgeType = StyleBuilder.getEdgeType(builder);
        this.edgeColor = StyleBuilder.getEdgeColor(builder);
        this.shadowRadius = StyleBuilder.getShadowRadius(builder);
        this.shadowDx = StyleBuilder.getShadowDx(builder);
        this.shadowDy = StyleBuilder.getShadowDy(builder);
        this.topMargin = StyleBuilder.getTopMargin(builder);
        this.bottomMargin = StyleBuilder.getBottomMargin(builder);
        this.horizontalMargin = StyleBuilder.getHorizontalMargin(builder);
        this.verticalMargin = StyleBuilder.getVerticalMargin(builder);
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getEdgeType() {
        return edgeType;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    /**
     * Each call returns a new instance with the builder defaults, for example white text of size
     * 16 with a black edge color, a shadow radius of 3 offset by 1 and 1, and margins of 56 top,
     * 80 bottom and 16 horizontal.
     */
    public static SubtitleStyle createDefault() {
        return new StyleBuilder().build();
    }

    /**
     * Fields are public and set directly; build passes each value through unchanged.
     */
    public static class StyleBuilder {

        public int textColor = Color.WHITE;

        public float textSize = 16;

        public int edgeType = 0;

        public int edgeColor = Color.BLACK;

        /**
         * A separate setting: its default matches topMargin's 56, but neither value is derived
         * from the other.
         */
        public int verticalMargin = 56;

        public float shadowRadius = 3;

        public float shadowDx = 1;

        public float shadowDy = 1;

        public int topMargin = 56;

        public int bottomMargin = 80;

        public int horizontalMargin = 16;

        public SubtitleStyle build() {
            return new SubtitleStyle(this);
        }

        /**
         * These static getters only read the builder's fields, and the SubtitleStyle constructor
         * uses them.
         */
        public static int getTextColor(StyleBuilder builder) {
            return builder.textColor;
        }

        public static float getTextSize(StyleBuilder builder) {
            return builder.textSize;
        }

        public static int getEdgeType(StyleBuilder builder) {
            return builder.edgeType;
        }

        public static int getEdgeColor(StyleBuilder builder) {
            return builder.edgeColor;
        }

        public static float getShadowRadius(StyleBuilder builder) {
            return builder.shadowRadius;
        }

        public static float getShadowDx(StyleBuilder builder) {
            return builder.shadowDx;
        }

        public static float getShadowDy(StyleBuilder builder) {
            return builder.shadowDy;
        }

        public static int getTopMargin(StyleBuilder builder) {
            return builder.topMargin;
        }

        public static int getBottomMargin(StyleBuilder builder) {
            return builder.bottomMargin;
        }

        public static int getHorizontalMargin(StyleBuilder builder) {
            return builder.horizontalMargin;
        }

        public static int getVerticalMargin(StyleBuilder builder) {
            return builder.verticalMargin;
        }
    }
}
