/*
 * Reads and writes one MMKV entry as a Kotlin property delegate: getValue dispatches on the
 * runtime type of defaultValue to readKv, which picks the store and the matching typed getter,
 * while setValue passes the value to putKv. The default value fixes the stored type, so it must be
 * a Long, String, Int, Boolean, Float or Double; any other type is logged and yields null.
 */
package com.jalberio.im.component.utils

import com.tencent.mmkv.MMKV
import com.jalberio.im.component.utils.extension.KvType
import com.jalberio.im.component.utils.extension.defaultKv
import com.jalberio.im.component.utils.extension.openGraphKv
import com.jalberio.im.component.utils.extension.putKv
import kotlin.reflect.KProperty
import logging.Logger

class KvDelegate<T : Any>(val key: String, val defaultValue: T) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return when (defaultValue) {
            is Long -> readKv<Long>(key, defaultValue)
            is String -> readKv<String>(key, defaultValue)
            is Int -> readKv<Int>(key, defaultValue)
            is Boolean -> readKv<Boolean>(key, defaultValue)
            is Float -> readKv<Float>(key, defaultValue)
            is Double -> readKv<Double>(key, defaultValue)
            else -> {
                Logger.error("SharedPreferences type error!")
                null
            }
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        // The value is passed through as Any?, so what is stored for a given type is decided by
        // putKv.
        putKv(key, value)
    }

    // Reads the value stored under the key, picking the MMKV getter from the default's type.
    private inline fun <reified T : Any> readKv(key: String, defaultValue: Any, type: KvType = KvType.DEFAULT): T? {
        // getValue never passes a type, so its reads always come from defaultKv.
        val kv: MMKV = when (type) {
            KvType.DEFAULT -> defaultKv
            KvType.OPEN_GRAPH -> openGraphKv
        }
        val value = when (defaultValue) {
            is Int -> kv.getInt(key, defaultValue)
            is String -> kv.getString(key, defaultValue)
            is Long -> kv.getLong(key, defaultValue)
            is Float -> kv.getFloat(key, defaultValue)
            is Double -> kv.getFloat(key, defaultValue.toFloat()).toDouble()
            is Boolean -> kv.getBoolean(key, defaultValue)
            else -> {
                Logger.error("SharedPreferences type error!")
                return null
            }
        } as T
        Logger.log("kv cache getKV[$key, $value] type[$type]")
        return value
    }
}
