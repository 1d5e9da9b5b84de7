/*
 * Holds a Retrofit Call together with success, completion and failure callbacks that a caller
 * registers through the onSuccess, onComplete and onFailed builder functions. Each builder call
 * replaces any block set before it. Other code in the module can read the callback properties, but
 * it can only set them through those functions or clear them with clean. showFailedMsg is a plain
 * flag that other code can read.
 */
package com.jalberio.im.component.network.dsl

import retrofit2.Call

/**
 * 本类为Retrofit协成结果回调类
 * @property onSuccess 数据获取成功时调用方法
 * @property onComplete 数据获取成功失败都会调用的方法
 * @property onFailed 当没有网络或者数据获取失败调用方法
 */
class RetrofitCoroutineDsl<ResultType> {
    /**
     * 这个retrofit的接口
     */
    var api: Call<ResultType>? = null

    /**
     *  返回网络请求结果
     */
    internal var onSuccess: ((ResultType) -> Unit)? = null
        private set

    /**
     *  无论网络请求成功是否
     */
    internal var onComplete: (() -> Unit)? = null
        private set

    /**
     * 请求失败时的回调
     */
    internal var onFailed: ((String, Int) -> Unit)? = null
        private set

    /**
     * 是否要弹出错误信息
     */
    var showFailedMsg = false

    /**
     * 清空所有回调
     */
    internal fun clean() {
        // Nulling all three drops this object's references to the caller's lambdas and to anything
        // they captured.
        onSuccess = null
        onComplete = null
        onFailed = null
    }

    /**
     * 在这里可以成功的数据
     */
    fun onSuccess(block: (ResultType) -> Unit) {
        onSuccess = block
    }

    /**
     * 在这里拿成功和失败结果都会调用
     */
    fun onComplete(block: () -> Unit) {
        onComplete = block
    }

    /**
     * 当没有网络或者数据获取失败调用
     */
    fun onFailed(block: (String, Int) -> Unit) {
        this.onFailed = block
    }
}
