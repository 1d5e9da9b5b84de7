/*
 * Flow collector that hands each emitted page number to onPageChange.
 */
package com.jalberio.im.component.sticker

import kotlinx.coroutines.flow.FlowCollector

class PageChangeCollector(private val onPageChange: (Int) -> Unit) : FlowCollector<Int> {
	override suspend fun emit(value: Int) {
		onPageChange(value)
	}
}
