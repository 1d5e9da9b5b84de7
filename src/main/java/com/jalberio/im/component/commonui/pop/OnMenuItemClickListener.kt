/*
 * Callback that receives the MenuItem a user tapped.
 */
package com.jalberio.im.component.commonui.pop

import android.view.MenuItem

interface OnMenuItemClickListener {
    fun onMenuItemClick(item: MenuItem)
}
