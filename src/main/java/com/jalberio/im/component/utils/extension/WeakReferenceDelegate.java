/*
 * Holds a value through a WeakReference and returns it from getValue in Kotlin's property delegate
 * form. getValue yields null once the referent has been collected.
 */
package com.jalberio.im.component.utils.extension;

import java.lang.ref.WeakReference;

import kotlin.reflect.KProperty;

public final class WeakReferenceDelegate {

    public WeakReference reference;

    public WeakReferenceDelegate(Object initValue) {

        this.reference = new WeakReference(initValue);
    }

    public final Object getValue(Object thisRef, KProperty property) {
        return this.reference.get();
    }
}
