/*
 * Chooses a ShapeDrawer from a ShapeConfig's shape type and passes that same config to the drawer
 * it builds. A new drawer is created on every call.
 */
package shape.draw;

import shape.config.ShapeConfig;

public final class ShapeFactory {
    public static final ShapeFactory INSTANCE = new ShapeFactory();

    // 按形状类型选择绘制器：2 为矩形，4 为圆角矩形，其余为默认形状
    public final ShapeDrawer createShape(ShapeConfig demander) {
        int type = demander.getShapeType();
        switch (type) {
            case 2:
                return new RectShape(demander);
            case 4:
                return new RoundRectShape(demander);
            default:
                return new DefaultShapeDrawer(demander);
        }
    }

}
