/*
 * Wraps an Android Context in an immutable holder that exposes it through a getter.
 */
package context;

import android.content.Context;

public final class ContextHolder {
  public final Context context;

  public final Context getContext() {
    return this.context;
  }

  public ContextHolder(Context context) {
    super();
    this.context = context;
  }
}
