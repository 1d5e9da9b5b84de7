// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by Maven Central).
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of a layout's views; the root is the top view of the inflated layout. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
