/*
 * Adapts a plain function to a LiveData Observer whose equality and hash come from the wrapped
 * function, so two wrappers of the same function compare equal.
 */
package com.jalberio.im.component.login.mnemonic

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 函数观察者，把函数适配为 Observer，按所包装的函数比较是否相等
 */
class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?>,FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter matches when its delegate equals this
        // function.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.functionDelegate
        }
        return false
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
