// Stand-in for Android-skin-support's SkinLayoutInflater (the library is not served on Maven Central).
package inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Makes the skinnable view for a layout tag, or null to leave the tag to the next factory.
 */
public interface ViewFactory {
    View createView(Context context, String name, AttributeSet attrs);
}
