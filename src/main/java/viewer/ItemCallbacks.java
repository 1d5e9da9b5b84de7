/*
 * Optional per-item prefetch and download hooks taking a Boolean callback, plus an item list that
 * defaults to empty.
 */
package viewer;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public interface ItemCallbacks {
  default void onPrefetch(long itemId, Function1<? super Boolean, kotlin.Unit> cb) {
  }

  default void onDownload(long itemId, Function1<? super Boolean, kotlin.Unit> cb) {
  }

  default List getItems() {
    return CollectionsKt.emptyList();
  }
}
