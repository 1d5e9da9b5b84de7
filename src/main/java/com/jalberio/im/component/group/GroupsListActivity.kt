/*
 * Shows a screen whose body is a ConnectionsFragment in the group-tab mode, under a title bar
 * whose back view leaves the screen. onCreate sets the layout before looking up views, then wires
 * the back click and adds the fragment.
 */
package com.jalberio.im.component.group

import android.os.Bundle
import android.view.View
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.connections.ChooseContactUserActivity
import com.jalberio.im.component.connections.ConnectionsFragment
import com.jalberio.im.component.utils.extension.setThrottledClick
import com.jalberio.im.core.BaseActivity

class GroupsListActivity : BaseActivity() {

    lateinit var back: View
    lateinit var fragmentContainer : View

    private fun initView() {
        back = findViewById(ResourceIds.view_activity_title_back)
        fragmentContainer = findViewById(ResourceIds.container_group_contact_fragment)
    }

    /**
     * The fragment is only added on a fresh start, because after recreation the fragment manager
     * restores the tagged fragment and adding again would stack a duplicate.
     */
    private fun addConnectionsFragment(savedInstanceState: Bundle?) {
        val fragment = ConnectionsFragment(ChooseContactUserActivity.Companion.MODE.CONNECTIONS_MODE_TAB_GROUP)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ResourceIds.container_group_contact_fragment, fragment, ConnectionsFragment::class.java.simpleName)
                .commit()
        }
    }

    private fun bindBackClick() {
        back.setThrottledClick {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_group_list)
        // Must run before bindBackClick, which reads the lateinit back field.
        initView()
        bindBackClick()
        addConnectionsFragment(savedInstanceState)
    }
}
