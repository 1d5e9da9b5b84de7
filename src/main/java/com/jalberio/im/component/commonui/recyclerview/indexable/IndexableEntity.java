package com.jalberio.im.component.commonui.recyclerview.indexable;

/** A row of an A-Z indexed list: the text it is sorted and grouped by, and where its pinyin goes. */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyinField);
}
