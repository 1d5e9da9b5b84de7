package com.jalberio.im.component.voip.view

import kotlin.Unit
import kotlin.jvm.functions.Function0

/**
 * Invoking it calls performVoipDisabled on the activity captured at construction.
 */
internal class OnCreateEndCall(
    activity: VoipActivity
) : Function0<Unit> by {
    activity.performVoipDisabled()
}
