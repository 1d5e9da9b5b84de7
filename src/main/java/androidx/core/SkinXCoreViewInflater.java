/*
 * Swaps in a skin-aware scroll view during inflation: only the exact fully qualified
 * NestedScrollView tag yields a SkinCompatNestedScrollView built from the same context and
 * attributes.
 */
package androidx.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.SkinCompatNestedScrollView;

import inflater.ViewFactory;

/**
 * 将 androidx.core 的 NestedScrollView 替换为可换肤的 SkinCompatNestedScrollView
 */
public class SkinXCoreViewInflater implements ViewFactory {
    @Override
    public View createView(@NonNull Context context, String name, @NonNull AttributeSet attrs) {
        switch (name) {
            case "androidx.core.widget.NestedScrollView":
                return new SkinCompatNestedScrollView(context, attrs);
        }
        // Any other name yields null, so another factory or the default inflater creates that
        // view.
        return null;
    }
}
