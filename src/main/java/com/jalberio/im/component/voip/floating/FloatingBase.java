/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.jalberio.im.component.voip.floating;

public abstract class FloatingBase {
}
