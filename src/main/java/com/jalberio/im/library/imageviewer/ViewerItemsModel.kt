package com.jalberio.im.library.imageviewer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import imageviewer2.ViewerItem

/**
 * Holds the viewer's paged item list. A list set later replaces the earlier one for every
 * observer.
 */
class ViewerItemsModel : ViewModel() {
    private val pagedList = MediatorLiveData<PagedList<ViewerItem>>()
    private var current: LiveData<PagedList<ViewerItem>>? = null

    fun pagedListLiveData(): LiveData<PagedList<ViewerItem>> = pagedList

    fun setPagedList(source: LiveData<PagedList<ViewerItem>>) {
        current?.let { pagedList.removeSource(it) }
        current = source
        pagedList.addSource(source) { pagedList.value = it }
    }

    fun hasPagedList(): Boolean = current != null
}
