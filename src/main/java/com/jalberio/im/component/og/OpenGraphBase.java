/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.jalberio.im.component.og;

public abstract class OpenGraphBase {
}
