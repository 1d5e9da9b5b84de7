/*
 * Wraps a lambda as a LiveData Observer whose equals and hashCode come from that lambda. As a
 * result, two wrappers around the same function instance count as one observer wherever equality
 * is used.
 */
package com.jalberio.im.component.universe.content

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val function: (Any?) -> (Unit)) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Matches any Observer that is also a FunctionAdapter, including FunctionObserverAlt, by
        // comparing only the delegates.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        } else return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
