/*
 * Stops an EditText from showing the soft keyboard when it gains focus by calling
 * setShowSoftInputOnFocus(false) through reflection. Any failure is rethrown unchanged as an
 * unchecked throw.
 */
package com.jalberio.im.component.utils.extension;

import android.widget.EditText;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public abstract class EditTextUtils {

    public static final void disableSoftInputOnFocus(@NotNull EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Throwable throwable) {
            // The throw keyword only satisfies the compiler. sneakyThrow throws by itself, so its
            // return value is never used.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
