/*
 * run converts any Number to an int and passes it to the bridge's getSession, returning that
 * Either unchanged.
 */
package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

public final class SetModeUseCase extends UseCase {

    public final RtcBridge controller;

    @Override
    public Either run(Object input) {
        // intValue truncates: 4294967297L becomes 1 and 3.7 becomes 3.
        return execute(((Number) input).intValue());
    }

    public Either execute(int event) {
        return this.controller.getSession(event);
    }

    public SetModeUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
