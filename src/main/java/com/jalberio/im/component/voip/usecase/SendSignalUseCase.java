/*
 * Passes an RtcData from run to the bridge's parseConfig and returns its Either. A JSONException
 * thrown by the bridge reaches the caller rather than being wrapped in the Either.
 */
package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

import com.jalberio.im.component.voip.domain.entity.RtcData;

import org.json.JSONException;

public final class SendSignalUseCase extends UseCase {

    public final RtcBridge controller;

    @Override
    public Either run(Object input) throws JSONException {
        // The input must be an RtcData or null; anything else throws ClassCastException.
        return execute((RtcData) input);
    }

    public Either execute(RtcData config)
            throws JSONException {
        return this.controller.parseConfig(config);
    }

    public SendSignalUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
