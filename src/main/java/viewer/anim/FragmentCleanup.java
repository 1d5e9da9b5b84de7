/*
 * Adds an observer to a fragment's lifecycle that invokes the block when the fragment is
 * destroyed. The observer removes itself first, so the block runs once.
 */
package viewer.anim;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs a clean-up block once, when the fragment is destroyed.
 */
public final class FragmentCleanup {
    private FragmentCleanup() {
    }

    public static void register(Fragment fragment, Function0<Unit> block) {
        // This is the fragment's own lifecycle, not its view's, so the block runs at onDestroy
        // rather than onDestroyView.
        fragment.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                owner.getLifecycle().removeObserver(this);
                block.invoke();
            }
        });
    }
}
