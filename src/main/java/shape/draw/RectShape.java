/*
 * Draws the rect from AbstractShapeDrawer.getRect with its paint as a sharp-cornered rectangle.
 */
package shape.draw;

import android.graphics.Canvas;

import shape.config.ShapeConfig;

public final class RectShape extends AbstractShapeDrawer {
    public RectShape(ShapeConfig demander) {
        super(demander);
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawRect(this.getRect(), this.getPaint());
    }
}
