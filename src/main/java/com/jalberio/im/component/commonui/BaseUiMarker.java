/*
 * Empty abstract class with no members of its own.
 */
package com.jalberio.im.component.commonui;

public abstract class BaseUiMarker {}
