/*
 * Marks a method with a timeout value that is kept at runtime, so it can be read through
 * reflection.
 */
package com.jalberio.im.component.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DynamicTimeout {
    // Has no default, so every use of the annotation must supply a value.
    int timeout();
}
