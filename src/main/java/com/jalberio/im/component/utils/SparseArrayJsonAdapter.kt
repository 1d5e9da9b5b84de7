/*
 * Writes an Android SparseArray to JSON as a plain array of its values in index order, dropping
 * the integer keys; reading is unsupported and always throws. The nested Factory gives Moshi this
 * adapter for any unannotated SparseArray<T>. It uses Moshi's own adapter for T on each element
 * and wraps the result with nullSafe. For keys 1 → "b" and 3 → "a", the output is ["b","a"].
 */
package com.jalberio.im.component.utils

import android.util.SparseArray
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * @Description: Moshi SparseArray适配器
 */
class SparseArrayJsonAdapter(private val elementAdapter: JsonAdapter<Any>) : JsonAdapter<SparseArray<Any>>() {

    override fun fromJson(reader: JsonReader): SparseArray<Any> {
        throw UnsupportedOperationException()
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SparseArray<Any>?) {
        if (value == null) {
            // Factory wraps this adapter with nullSafe(), so a null SparseArray is written as
            // null before reaching here.
            throw IllegalStateException("Adapter doesn't support null. Wrap with nullSafe().")
        }
        writer.beginArray()
        val size = value.size()
        (0 until size)
                .map { value.valueAt(it) }
                .forEach { elementAdapter.toJson(writer, it) }
        writer.endArray()
    }

    object Factory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Only unannotated types are handled
            if (annotations.isNotEmpty()) {
                // Returning null tells Moshi to try the next factory.
                return null
            }
            if (Types.getRawType(type) != SparseArray::class.java) {
                return null
            }
            //Get SparseArray arguments
            val elementType = (type as ParameterizedType).actualTypeArguments[0]

            return SparseArrayJsonAdapter(moshi.adapter<Any>(elementType)).nullSafe()
        }
    }
}
