/*
 * Shows the About Us screen with three tappable views: back, a Twitter link and an email contact.
 * onCreate finds them in the loaded layout and forwards each click to a companion function that
 * takes the activity and opens the link or address.
 */
package com.jalberio.im.component.setting

import android.os.Bundle
import android.view.View
import app.res2.LayoutRes2
import app.res2.ResourceIds
import com.jalberio.im.component.utils.extension.openUrl
import com.jalberio.im.component.utils.extension.sendSmsTo
import com.jalberio.im.core.BaseActivity

class AboutUsActivity : BaseActivity() {
    companion object {
        /**
         * The clicked view is not used; the mailto address is handed to sendSmsTo unchanged.
         */
        fun sendEmail(activity : AboutUsActivity, v : View) {
            sendSmsTo(activity, "mailto:devteam@app.example")
        }

        fun openTwitter(activity : AboutUsActivity, v : View) {
            openUrl(activity, "https://twitter.com/ExampleApp")
        }

        /**
         * Like the other handlers, it ignores the view and only triggers the activity's back
         * handling.
         */
        fun goBack(activity : AboutUsActivity, v : View) {
            activity.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_about_us)

        val tev = findViewById<View>(ResourceIds.view_about_us_twitter)
        val eev = findViewById<View>(ResourceIds.view_about_us_email)
        findViewById<View>(ResourceIds.view_activity_title_back).setOnClickListener {
            goBack(this, it)
        }
        tev.setOnClickListener {
            openTwitter(this, it)
        }

        eev.setOnClickListener {
            sendEmail(this, it)
        }
    }

}
