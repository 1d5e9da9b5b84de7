/*
 * A no-argument callback that asks the given voip activity to request permissions when invoked.
 */
package com.jalberio.im.component.voip.view

import kotlin.Unit

internal class OnCreatePermissionOverlay(
    activity: VoipActivity
) : Function0<Unit> by {
    activity.requestPermissions()
}
