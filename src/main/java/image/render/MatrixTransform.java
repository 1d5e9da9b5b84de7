package image.render;

import com.jalberio.im.library.qrcode.zxing.generate.encoder.QrCodeMatrix;

/**
 * 矩阵变换接口
 * 用于对二维码矩阵进行变换
 */
public interface MatrixTransform {

    /**
     * 变换二维码矩阵
     * @param matrix 原始二维码矩阵
     * @return 变换后的矩阵
     */
    public QrCodeMatrix transform(QrCodeMatrix matrix);

    /**
     * 获取缩放比例
     * @return 缩放比例因子
     */
    public abstract float getScale();

    /**
     * 恒等矩阵变换实现
     * 不执行任何变换，保持矩阵原样
     */
    public final class IdentityMatrixTransform implements MatrixTransform {
        /**
         * 恒等变换单例实例
         */
        public static final IdentityMatrixTransform INSTANCE = new IdentityMatrixTransform();

        /**
         * A scale of 1.0 means callers apply no resizing.
         */
        public static final float scale = 1.0f;

        /**
         * 恒等变换，直接返回原矩阵
         * @param matrix 输入矩阵
         * @return 原样返回输入矩阵
         */
        @Override
        public QrCodeMatrix transform(QrCodeMatrix matrix) {
            // A null matrix throws here instead of passing through.
            matrix.getClass();
            // The same instance is returned, so changes to the result also change the input.
            return matrix;
        }

        /**
         * 获取缩放比例
         * @return 恒等比例1.0f
         */
        @Override
        public float getScale() { return scale;}
    }
}
