/*
 * A no-argument callback that finishes the given voip activity when invoked.
 */
package com.jalberio.im.component.voip.view

import kotlin.Unit

internal class OnCreateEndCall(
    activity: VoipActivity
) : Function0<Unit> by {
    activity.finish()
}
