/*
 * Draws the inherited rect with its paint as a rounded rectangle, where rx and ry are the
 * horizontal and vertical corner radii.
 */
package shape.draw;

import android.graphics.Canvas;

import shape.config.ShapeConfig;

public final class RoundRectShape extends AbstractShapeDrawer {
    public RoundRectShape(ShapeConfig demander) {
        super(demander);
    }

    @Override
    public void drawRoundedShape(Canvas canvas, float rx, float ry) {
        canvas.drawRoundRect(this.getRect(), rx, ry, this.getPaint());
    }
}
