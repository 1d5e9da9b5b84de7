/*
 * Repository contract whose two methods take a Kotlin Continuation, making them suspend functions
 * as seen from Java.
 */
package com.jalberio.im.component.og;

import kotlin.coroutines.Continuation;

public interface OpenGraphRepository {

    Object fetchPreview(OpenGraphData openGraphData, String str, Continuation continuation);

    Object fetchTitle(String str, Continuation<? super OpenGraphData> continuation);
}
