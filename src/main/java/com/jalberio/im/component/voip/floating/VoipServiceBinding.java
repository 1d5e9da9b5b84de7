/*
 * Static helpers that assign the RTC media and RTC service fields directly on a given VoipService.
 * Each one simply overwrites the previous value, including with null.
 */
package com.jalberio.im.component.voip.floating;

import com.jalberio.im.component.voip.rtc.RtcMediaService;
import com.jalberio.im.component.voip.rtc.RtcService;

public abstract class VoipServiceBinding {
    public static void setRtcMediaService(VoipService voipService, RtcMediaService rtcMediaService) {
        voipService.rtcMediaService = rtcMediaService;
    }

    public static void setRtcService(VoipService voipService, RtcService rtcService) {
        voipService.rtcService = rtcService;
    }
}
