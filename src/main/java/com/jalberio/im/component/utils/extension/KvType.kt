package com.jalberio.im.component.utils.extension

/** Which MMKV store a key lives in: [defaultKv] or [openGraphKv]. */
enum class KvType {
    DEFAULT,
    OPEN_GRAPH,
}
