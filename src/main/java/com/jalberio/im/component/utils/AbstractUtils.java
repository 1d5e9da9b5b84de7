/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.jalberio.im.component.utils;

public abstract class AbstractUtils {
}
