/*
 * Keeps one SharedPreferences handle for the app and offers typed put and get calls on it. Every
 * accessor first calls initDefault, which opens the default private file from the application
 * context only when init has not already set prefs. Calling init later swaps the file that all
 * following calls use. Writes go through apply, so the in-memory values change at once and the
 * disk write happens in the background.
 */
package com.jalberio.im.component.utils

import android.content.Context
import android.content.SharedPreferences
import com.jalberio.im.component.application.WmApp

object SpUtil {
    /**
     * Public because the inline getValue reads it. Every accessor calls initDefault first, so use
     * before init() falls back to the private "sp_jalberio" file.
     */
    lateinit var prefs:SharedPreferences
    private var CONFIG_NAME = "sp_jalberio"
    private var MODE = Context.MODE_PRIVATE

    fun init(context: Context,configName:String = CONFIG_NAME,mode:Int = MODE) {
        prefs = context.getSharedPreferences(configName, mode)
    }
    /**
     * 存值
     * @param key key
     * @param value value
     */
    fun setValue(key:String, value:Any){
        initDefault()
        val edit: SharedPreferences.Editor = prefs.edit()
        // Only these five types are accepted; any other, such as Double, throws before apply is
        // reached, so nothing is written.
        when (value) {
            is Int -> edit.putInt(key,value)
            is String -> edit.putString(key,value)
            is Long -> edit.putLong(key,value)
            is Boolean -> edit.putBoolean(key,value)
            is Float -> edit.putFloat(key, value)
            else -> throw IllegalArgumentException("SharedPreferences type error!")
        }
        edit.apply()
    }
    /**
     * 取值
     * @param key key
     * @param def 当没找到时的默认值
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T>getValue(key:String,def:T? = null):T{
        initDefault()
        // When def is null, the is checks fall back to the type's zero value. For example,
        // getValue<Int>("n") on an absent key returns 0, while getValue<String>("s", "x") on an
        // absent key returns "x".
        return when(T::class) {
            Int::class -> prefs.getInt(key, if (def is Int) def else 0) as T
            String::class -> prefs.getString(key, if (def is String) def else "") as T
            Long::class -> prefs.getLong(key, if (def is Long) def else 0L) as T
            Boolean::class -> prefs.getBoolean(key, if (def is Boolean) def else false) as T
            Float::class -> prefs.getFloat(key, if (def is Float) def else 0F) as T
            else -> throw IllegalArgumentException("SharedPreferences type error!")
        }
    }

    /**
     * 清空
     */
    fun clear(){
        initDefault()
        prefs.edit().clear().apply()
    }
    /**
     * 移除key
     */
    fun remove(key:String){
        initDefault()
        prefs.edit().remove(key).apply()
    }
    fun getSharedPreferences():SharedPreferences{
        initDefault()
        return prefs
    }

    /**
     * 是否存在key
     * @param key key
     */
    fun contains(key: String): Boolean {
        initDefault()
        return prefs.contains(key)
    }

    /***
     * 初始化默认参数
     */
    fun initDefault(){
        // This is public for the same reason as prefs: the inline getValue calls it, and a public
        // inline function can only call public declarations.
        if(!this::prefs.isInitialized)
            prefs = WmApp.appContext.getSharedPreferences(CONFIG_NAME, MODE)
    }
}
