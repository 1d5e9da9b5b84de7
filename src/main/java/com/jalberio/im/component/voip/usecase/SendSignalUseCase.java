package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

import signal.ConfigRequest;

import org.json.JSONException;

public final class SendSignalUseCase extends UseCase {

    public final RtcBridge controller;

    /**
     * The input is cast to ConfigRequest. A JSONException from the controller propagates unchanged
     * to the caller of run.
     */
    @Override
    public Either run(Object input) throws JSONException {
        return execute((ConfigRequest) input);
    }

    public Either execute(ConfigRequest config)
            throws JSONException {
        return this.controller.parseConfig(config);
    }

    public SendSignalUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
