/*
 * An AppBarLayout.Behavior with the (Context, AttributeSet) constructor that layouts need to name
 * it, and it adds nothing to the base class.
 */
package com.jalberio.im.component.feed.behavior

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

class FeedProfileAppbarBehavior(
    context: Context,
    attrs: AttributeSet,
) : AppBarLayout.Behavior(context, attrs)
