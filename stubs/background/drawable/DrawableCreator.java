// Stand-in for BackgroundLibrary's DrawableCreator (com.noober.background, not served on Maven Central).
package background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds shape drawables in code: shape, corner radius, fill and border, and optionally a
 * selected/unselected pair shown by the view's selected state.
 */
public final class DrawableCreator {
    private DrawableCreator() {}

    public enum Shape {
        Rectangle(GradientDrawable.RECTANGLE),
        Oval(GradientDrawable.OVAL),
        Line(GradientDrawable.LINE),
        Ring(GradientDrawable.RING);

        final int value;

        Shape(int value) {
            this.value = value;
        }
    }

    public static class Builder {
        private Shape shape = Shape.Rectangle;
        private Float cornersRadius;
        private Integer solidColor;
        private Integer strokeColor;
        private float strokeWidth;
        private Drawable selectedDrawable;
        private Drawable unSelectedDrawable;
        private Integer selectedSolidColor;
        private Integer unSelectedSolidColor;

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            this.cornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            this.solidColor = color;
            return this;
        }

        public Builder setStrokeColor(int color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            this.strokeWidth = width;
            return this;
        }

        public Builder setSelectedDrawable(Drawable drawable) {
            this.selectedDrawable = drawable;
            return this;
        }

        public Builder setUnSelectedDrawable(Drawable drawable) {
            this.unSelectedDrawable = drawable;
            return this;
        }

        /** Fill while the view is selected, in this builder's shape. */
        public Builder setSelectedSolidColor(int color) {
            this.selectedSolidColor = color;
            return this;
        }

        /** Fill while the view is not selected, in this builder's shape. */
        public Builder setUnSelectedSolidColor(int color) {
            this.unSelectedSolidColor = color;
            return this;
        }

        public Drawable build() {
            Drawable selected = selectedDrawable != null ? selectedDrawable
                    : selectedSolidColor != null ? shape(selectedSolidColor) : null;
            Drawable unSelected = unSelectedDrawable != null ? unSelectedDrawable
                    : unSelectedSolidColor != null ? shape(unSelectedSolidColor) : null;
            if (selected == null && unSelected == null) return shape(solidColor);
            StateListDrawable states = new StateListDrawable();
            if (selected != null) states.addState(new int[]{android.R.attr.state_selected}, selected);
            states.addState(new int[]{}, unSelected != null ? unSelected : shape(solidColor));
            return states;
        }

        private GradientDrawable shape(Integer fill) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape.value);
            if (cornersRadius != null) drawable.setCornerRadius(cornersRadius);
            if (fill != null) drawable.setColor(fill);
            if (strokeColor != null || strokeWidth > 0) {
                drawable.setStroke(Math.round(strokeWidth), strokeColor != null ? strokeColor : 0);
            }
            return drawable;
        }
    }
}
