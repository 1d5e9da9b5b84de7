/*
 * run unboxes any Number to an int, so 2.9 becomes 2, and hands it to the bridge's getStatus,
 * returning its Either.
 */
package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

public final class SetIntStateUseCase extends UseCase {
    public final RtcBridge controller;

    @Override
    public Either run(Object input) {
        // A null input throws NullPointerException when intValue is called.
        return execute(((Number) input).intValue());
    }

    public Either execute(int state) {
        return this.controller.getStatus(state);
    }

    public SetIntStateUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
