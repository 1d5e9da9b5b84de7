package shape.draw;

import android.graphics.Canvas;

/**
 * 形状绘制器接口
 * 定义了形状绘制和测量的基本操作
 */
public interface ShapeDrawer {

    /**
     * 在指定的画布上绘制形状
     * @param canvas 要绘制的画布对象
     */
    void draw(Canvas canvas);

    /**
     * 按给定的宽度和高度测量形状
     * @param measureWidth 测量宽度
     * @param measureHeight 测量高度
     * @return 测量结果
     */
    ShapeMetrics.Size measure(int measureWidth, int measureHeight);
}
