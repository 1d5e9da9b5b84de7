/*
 * A skinnable frame layout that inflates its CusLoginButtonBinding content into itself. In the
 * layout editor's edit mode nothing is inflated, so binding stays unassigned.
 */
package com.jalberio.im.component.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import appcompat.widget.SkinCompatFrameLayout
import app.binding.CusLoginButtonBinding

class LoginButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : SkinCompatFrameLayout(context, attrs) {
  lateinit var binding: CusLoginButtonBinding

  init {
    if (!isInEditMode) {
      binding = CusLoginButtonBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
      )
    }
  }
}
