/*
 * Member-less marker annotation that is kept only in source and discarded when compiled.
 */
package com.jalberio.im.component.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PreferencesMode {
}
