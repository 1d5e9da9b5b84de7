/*
 * Turns a Drawable into a Bitmap of a requested pixel size behind a one-method interface, with a
 * shared default instance that always renders in ARGB_8888.
 */
package image.render;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableKt;

/**
 * 位图转换器接口
 * 用于将Drawable转换为指定尺寸的Bitmap
 */
public interface BitmapConverter {

    /**
     * 将Drawable转换为Bitmap
     * @param drawable 输入的Drawable对象
     * @param width 目标位图宽度（像素）
     * @param height 目标位图高度（像素）
     * @return 转换后的Bitmap对象
     */
    public Bitmap convert(Drawable drawable, int width, int height);

    /**
     * 默认位图转换器实现，使用ARGB_8888格式
     */
    public final class DefaultBitmapConverter implements BitmapConverter {
        public static final DefaultBitmapConverter INSTANCE = new DefaultBitmapConverter();

        @Override
        public Bitmap convert(Drawable drawable, int width, int height) {
            drawable.getClass();
            // The androidx toBitmap extension renders the drawable at exactly width by height. A
            // null drawable has already thrown NullPointerException on the line before.
            return DrawableKt.toBitmap(drawable, width, height, Bitmap.Config.ARGB_8888);
        }
    }

}
