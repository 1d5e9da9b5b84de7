package com.jalberio.im.component.commonui.recyclerview.indexable;

import java.util.List;

/** Fixed rows shown below the indexed rows. */
public abstract class IndexableFooterAdapter<T> extends IndexableHeaderAdapter<T> {
    public IndexableFooterAdapter(String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }
}
