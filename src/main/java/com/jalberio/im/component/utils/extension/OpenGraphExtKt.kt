package com.jalberio.im.component.utils.extension

import com.jalberio.im.component.og.OpenGraphData

/** No data, or data of a page that could not be read. */
fun OpenGraphData?.isNetworkFailure(): Boolean = this == null || isNetworkError()
