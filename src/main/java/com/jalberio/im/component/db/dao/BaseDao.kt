/*
 * Generic write contract for insert, update and delete of one element type, each accepting a null
 * element.
 */
package com.jalberio.im.component.db.dao

/**
 * Because T is declared in, a BaseDao of a supertype can be used where a BaseDao of a subtype is
 * expected.
 */
interface BaseDao<in T> {
    fun insert(element: T?)
    fun update(element: T?)
    fun delete(element: T?)
}
