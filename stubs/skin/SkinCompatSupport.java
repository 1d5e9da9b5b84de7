// Stand-in for Android-skin-support's SkinCompatSupport (the library is not served on Maven Central).
package skin;

/**
 * A view that re-reads its skinnable resources when the skin changes.
 */
public interface SkinCompatSupport {
    void applySkin();
}
