package notifierconfig

import android.widget.RemoteViews

/** A notification drawn by the app's own layout (the call banner). */
class RemoteViewsBuilder {
    var customView: RemoteViews? = null
        private set

    fun setCustomView(view: RemoteViews?) {
        customView = view
    }
}
