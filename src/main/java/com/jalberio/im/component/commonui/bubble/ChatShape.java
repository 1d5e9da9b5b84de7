package com.jalberio.im.component.commonui.bubble;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * A rounded bubble with an arrow on one side ("left", the default, "right", "top" or "bottom").
 * The arrow sticks out arrowWidth px, is arrowHeight px long along its side, and starts
 * arrowDistance px from that side's start unless it is centred. A stroke is drawn when
 * strokeWidth is above 0. Sizes are in px.
 */
public class ChatShape extends Shape {
    private final float arrowWidth;
    private final float arrowHeight;
    private final boolean isArrowCenter;
    private final float strokeWidth;
    private final String arrowDirection;
    private final float arrowDistance;
    private final float cornerRadius;
    private final int strokeColor;
    private final int fillColor;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatShape(int arrowWidth, int arrowHeight, boolean isArrowCenter, int strokeWidth,
                     String arrowDirection, int arrowDistance, int cornerRadius, int strokeColor, int fillColor) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.isArrowCenter = isArrowCenter;
        this.strokeWidth = strokeWidth;
        this.arrowDirection = arrowDirection == null ? "left" : arrowDirection;
        this.arrowDistance = arrowDistance;
        this.cornerRadius = cornerRadius;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    @Override
    protected void onResize(float width, float height) {
        path.reset();
        // Half the stroke stays inside the bounds.
        float inset = strokeWidth / 2f;
        RectF body = new RectF(inset, inset, width - inset, height - inset);
        switch (arrowDirection) {
            case "right": body.right -= arrowWidth; break;
            case "top": body.top += arrowWidth; break;
            case "bottom": body.bottom -= arrowWidth; break;
            default: body.left += arrowWidth;
        }
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);

        boolean vertical = "top".equals(arrowDirection) || "bottom".equals(arrowDirection);
        float sideLength = vertical ? body.width() : body.height();
        float start = isArrowCenter ? (sideLength - arrowHeight) / 2f : arrowDistance;
        // Kept clear of the rounded corners.
        start = Math.max(cornerRadius, Math.min(start, sideLength - cornerRadius - arrowHeight));
        Path arrow = new Path();
        switch (arrowDirection) {
            case "right":
                arrow.moveTo(body.right, body.top + start);
                arrow.lineTo(body.right + arrowWidth, body.top + start + arrowHeight / 2f);
                arrow.lineTo(body.right, body.top + start + arrowHeight);
                break;
            case "top":
                arrow.moveTo(body.left + start, body.top);
                arrow.lineTo(body.left + start + arrowHeight / 2f, body.top - arrowWidth);
                arrow.lineTo(body.left + start + arrowHeight, body.top);
                break;
            case "bottom":
                arrow.moveTo(body.left + start, body.bottom);
                arrow.lineTo(body.left + start + arrowHeight / 2f, body.bottom + arrowWidth);
                arrow.lineTo(body.left + start + arrowHeight, body.bottom);
                break;
            default:
                arrow.moveTo(body.left, body.top + start);
                arrow.lineTo(body.left - arrowWidth, body.top + start + arrowHeight / 2f);
                arrow.lineTo(body.left, body.top + start + arrowHeight);
        }
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    @Override
    public void draw(Canvas canvas, Paint ignored) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
    }
}
