/*
 * Subclasses ScrollView with no added behavior; @JvmOverloads supplies the constructors that
 * layout inflation calls.
 */
package com.jalberio.im.component.login.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class LoginScrollView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ScrollView(context, attrs)
