/*
 * Pairs an entity id, which defaults to -1, with a required isCaller flag.
 */
package com.jalberio.im.component.voip.domain.entity

data class Session(

    val entityId: Int = -1,

    val isCaller: Boolean
)
