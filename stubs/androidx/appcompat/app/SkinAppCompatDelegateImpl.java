// Stand-in for Android-skin-support's SkinAppCompatDelegateImpl (the library is not served on Maven Central).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import inflater.ViewFactory;
import skin.SkinManager;

/**
 * One AppCompat delegate per activity, handed out again on every call, as getDelegate needs.
 * Its views come from the skin's inflaters first, then from AppCompat.
 */
public final class SkinAppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl() {}

    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = DELEGATES.get(activity);
        if (delegate == null) {
            delegate = new SkinDelegate(activity, callback);
            DELEGATES.put(activity, delegate);
        }
        return delegate;
    }

    private static final class SkinDelegate extends AppCompatDelegateImpl {
        SkinDelegate(Activity activity, AppCompatCallback callback) {
            super(activity, callback);
        }

        @Override
        public View createView(View parent, String name, Context context, AttributeSet attrs) {
            for (ViewFactory inflater : SkinManager.getManager().getInflaters()) {
                View view = inflater.createView(context, name, attrs);
                if (view != null) return view;
            }
            return super.createView(parent, name, context, attrs);
        }
    }
}
