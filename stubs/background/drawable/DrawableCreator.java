// Stand-in for BackgroundLibrary's DrawableCreator (repackaged here as background.drawable; not served by Maven Central).
package background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableCreator {

    public enum Shape {
        Rectangle(GradientDrawable.RECTANGLE), Oval(GradientDrawable.OVAL), Line(GradientDrawable.LINE), Ring(GradientDrawable.RING);

        final int value;

        Shape(int value) {
            this.value = value;
        }
    }

    /** Builds a shape drawable, or a selected/unselected state list when a selected or unselected look is given. */
    public static class Builder {
        private Shape shape = Shape.Rectangle;
        private Float cornersRadius;
        private Integer solidColor;
        private Integer strokeColor;
        private float strokeWidth;
        private Integer selectedSolidColor;
        private Integer unSelectedSolidColor;
        private Drawable selectedDrawable;
        private Drawable unSelectedDrawable;

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            this.cornersRadius = radius;
            return this;
        }

        public Builder setCornersRadius(int radius) {
            return setCornersRadius((float) radius);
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

        public Builder setStrokeWidth(int width) {
            return setStrokeWidth((float) width);
        }

        public Builder setSelectedSolidColor(int color) {
            this.selectedSolidColor = color;
            return this;
        }

        public Builder setUnSelectedSolidColor(int color) {
            this.unSelectedSolidColor = color;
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

        private GradientDrawable shape(Integer color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape.value);
            if (cornersRadius != null) {
                drawable.setCornerRadius(cornersRadius);
            }
            if (color != null) {
                drawable.setColor(color);
            }
            if (strokeColor != null && strokeWidth > 0) {
                drawable.setStroke(Math.round(strokeWidth), strokeColor);
            }
            return drawable;
        }

        /**
         * Only a selected/unselected state list is built here; the library's builder also offers
         * pressed and checked states, gradients and ripples, which this stub has no setters for.
         */
        public Drawable build() {
            Drawable selected = selectedDrawable != null ? selectedDrawable
                    : selectedSolidColor != null ? shape(selectedSolidColor) : null;
            Drawable unselected = unSelectedDrawable != null ? unSelectedDrawable
                    : unSelectedSolidColor != null ? shape(unSelectedSolidColor) : null;
            if (selected == null && unselected == null) {
                return shape(solidColor);
            }
            StateListDrawable states = new StateListDrawable();
            if (selected != null) {
                states.addState(new int[]{android.R.attr.state_selected}, selected);
            }
            states.addState(new int[]{}, unselected != null ? unselected : shape(solidColor));
            return states;
        }
    }
}
