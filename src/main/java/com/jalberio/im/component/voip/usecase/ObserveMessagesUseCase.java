/*
 * Adapts RtcBridge.getBackup to the UseCase run contract. The input is cast to Unit and ignored,
 * and the bridge's Either is returned unchanged.
 */
package com.jalberio.im.component.voip.usecase;

import app.voip.RtcBridge;

import either.Either;

import kotlin.Unit;

public final class ObserveMessagesUseCase extends UseCase {
    public final RtcBridge controller;

    @Override
    public Either run(Object input) {
        return execute((Unit) input);
    }

    public Either execute(Unit input) {
        return this.controller.getBackup();
    }

    public ObserveMessagesUseCase(RtcBridge controller) {
        super();

        this.controller = controller;
    }
}
