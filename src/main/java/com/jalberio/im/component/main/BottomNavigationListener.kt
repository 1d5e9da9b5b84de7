/*
 * Switches the main screen's visible tab fragment when a bottom navigation item is chosen. Each of
 * the four branches hides the activity's current fragment, shows the target one, records the
 * target as currentFragment, resets the title, stores the tab index in LoginRepository.lastPageId,
 * and tells the helper whether issue priority mode applies, which only the universe tab turns on.
 * Any other item id returns false, so the item is not shown as selected.
 */
package com.jalberio.im.component.main

import android.view.MenuItem
import app.res2.ResourceIds
import com.google.android.material.bottomnavigation.BottomNavigationView
import unnamed.LoginRepository

class BottomNavigationListener(val activity: MainActivity, val helper: MainInitHelper) :
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            ResourceIds.nav_chat_host -> {
                // commitAllowingStateLoss lets the switch happen even after the activity's state
                // is saved, though the change may then be lost on restore.
                activity.fm.beginTransaction()
                    .hide(activity.currentFragment)
                    .show(activity.chatFragment)
                    .commitAllowingStateLoss()
                // currentFragment must be updated here so that the next selection hides this
                // fragment.
                activity.currentFragment = activity.chatFragment
                activity.resetCurrentTitle()

                // The stored page is the tab's index in the menu, which onResume restores.
                LoginRepository.lastPageId = 0
                helper.setupIssuePriorityMode(false)

                return true
            }

            ResourceIds.nav_conn_host -> {
                activity.fm.beginTransaction()
                    .hide(activity.currentFragment)
                    .show(activity.connectionsFragment)
                    .commitAllowingStateLoss()
                activity.currentFragment = activity.connectionsFragment
                activity.resetCurrentTitle()

                LoginRepository.lastPageId = 1
                helper.setupIssuePriorityMode(false)

                return true
            }

            ResourceIds.nav_univ_host -> {
                activity.fm.beginTransaction()
                    .hide(activity.currentFragment)
                    .show(activity.universeFragment)
                    .commitAllowingStateLoss()
                activity.currentFragment = activity.universeFragment
                activity.resetCurrentTitle()

                LoginRepository.lastPageId = 2
                helper.setupIssuePriorityMode(true)
                return true
            }

            ResourceIds.nav_pers_host -> {
                activity.fm.beginTransaction()
                    .hide(activity.currentFragment)
                    .show(activity.personalFragment)
                    .commitAllowingStateLoss()
                activity.currentFragment = activity.personalFragment
                activity.resetCurrentTitle()

                LoginRepository.lastPageId = 3
                helper.setupIssuePriorityMode(false)
                return true
            }
        }
        return false
    }
}
