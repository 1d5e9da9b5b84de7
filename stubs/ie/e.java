// Stand-in for an outside SDK (ie.e) that the start calls once with an SDK key and that nothing else uses; it can't
// be had, so it verifies nothing and reports that the key was not accepted.
package ie;

import android.content.Context;

public final class e {
    private e() {}

    public static boolean e(Context context, String sdkKey) {
        return false;
    }
}
