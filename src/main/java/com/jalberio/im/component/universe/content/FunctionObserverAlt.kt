/*
 * Wraps a lambda as a LiveData Observer that is equal to any other wrapper around the same
 * function instance. Its hash is the lambda's own hash.
 */
package com.jalberio.im.component.universe.content

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverAlt(val function: (Any?) -> (Unit)) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // A FunctionObserver holding the same lambda also counts as equal.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        } else return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
