/*
 * Creates a view for a container, and supplies none by default.
 */
package viewer;

import android.view.View;
import android.view.ViewGroup;

public interface ViewProvider {
  default View provideView(ViewGroup container) {
	return null;
  }
}
