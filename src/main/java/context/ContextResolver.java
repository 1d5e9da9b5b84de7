package context;

import android.content.Context;

import common.Checks;
import common.ValueSource;

public abstract class ContextResolver implements ValueSource {
    public static Context resolveContext(ContextHolder holder) {

        // holder must not be null, because getContext is called before the check.
        return (Context) Checks.checkNotNull(holder.getContext());

    }
}
