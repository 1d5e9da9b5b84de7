/*
 * Returns a holder's Context, rejecting null through Dagger's provides-method null check.
 */
package context;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ContextResolver implements Factory {
    public static Context resolveContext(ContextHolder holder) {

        return Preconditions.checkNotNullFromProvides(holder.getContext());

    }
}
