/*
 * Adapts Kotlin function values to the ItemCallbacks interface. items is invoked on every getItems
 * call, so each call reflects the list at that moment. prefetch and download receive the item id
 * plus a completion callback. The five-argument overload clears handlers by mask bits, then
 * delegates to the three-argument one.
 */
package com.jalberio.im.component.image.viewer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import viewer.ItemCallbacks;
import viewer.MediaItem;

public abstract class ViewerCallbacks {
    public static final ItemCallbacks create(
            Function2<? super Long, ? super Function1<? super Boolean, Unit>, Unit> prefetch,
            Function2<? super Long, ? super Function1<? super Boolean, Unit>, Unit> download,
            final Function0<? extends List<MediaItem>> items
    ) {
        return new ItemCallbacks() {
            @Override
            public List<MediaItem> getItems() {
                // items must be non-null here; unlike the two handlers it is not checked.
                return items.invoke();
            }

            @Override
            public void onPrefetch(long id, Function1<? super Boolean, Unit> callback) {
                // With no prefetch handler the completion callback is never invoked, so a caller
                // waiting on it gets no result; download behaves the same.
                if (prefetch != null) {
                    prefetch.invoke(id, callback);
                }
            }

            @Override
            public void onDownload(
                    long id,
                    Function1<? super Boolean, Unit> callback
            ) {
                if (download != null) {
                    download.invoke(id, callback);
                }
            }
        };
    }

    // Bit 0 of the mask drops prefetch, bit 1 drops download.
    public static ItemCallbacks create(
            Function2 prefetch,
            Function2 download,
            final Function0 items,
            int mask,
            Object marker
    ) {
        // Example: mask 3 clears both handlers, mask 2 only download, mask 0 keeps both; marker is
        // not read.
        if ((mask & 1) != 0) {
            prefetch = (Function2) null;
        }

        if ((mask & 2) != 0) {
            download = (Function2) null;
        }

        return create(prefetch, download, items);
    }
}
