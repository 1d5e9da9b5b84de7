/*
 * Declares an activity whose onCreate only performs the base class setup.
 */
package com.jalberio.im.component.group

import android.os.Bundle
import com.jalberio.im.core.BaseActivity

class GroupSetProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
