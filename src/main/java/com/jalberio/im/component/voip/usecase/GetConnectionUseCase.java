/*
 * Use case with no real input: run casts its argument to Unit and returns the Either from the
 * bridge's getService without passing any value to the bridge.
 */
package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

import kotlin.Unit;

public final class GetConnectionUseCase extends UseCase {
    public final RtcBridge controller;

    @Override
    public Either run(Object input) {
        // A non-null argument that is not Unit throws ClassCastException here.
        return execute((Unit) input);
    }

    public Either execute(Unit input) {
        return this.controller.getService();
    }

    public GetConnectionUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
