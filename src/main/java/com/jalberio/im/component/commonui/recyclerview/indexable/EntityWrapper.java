package com.jalberio.im.component.commonui.recyclerview.indexable;

/** One row of an {@link IndexableLayout}: a header or footer row, a letter title, or an entity. */
public class EntityWrapper<T> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_CONTENT = 3;
    public static final int TYPE_FOOTER = 4;

    final int itemType;
    final T data;
    final String indexTitle;
    final int originalPosition;
    final IndexableHeaderAdapter<T> fixedAdapter;

    EntityWrapper(int itemType, T data, String indexTitle, int originalPosition, IndexableHeaderAdapter<T> fixedAdapter) {
        this.itemType = itemType;
        this.data = data;
        this.indexTitle = indexTitle;
        this.originalPosition = originalPosition;
        this.fixedAdapter = fixedAdapter;
    }

    public int getItemType() {
        return itemType;
    }

    /** The entity of a content, header or footer row; null for a title row. */
    public T getData() {
        return data;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }
}
