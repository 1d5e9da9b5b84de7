/*
 * Implements RtcBridge by passing each call to the RtcClient. getPrimary, getBackup and getService
 * give its connection state, session and messages. getSession requests a session, getStatus leaves
 * one, and parseConfig sends the data. Results are RtcClient's Either, which is Left while
 * offline.
 */
package voipbridge;

import app.voip.RtcBridge;

import com.jalberio.im.component.voip.domain.entity.RtcData;

import either.Either;

import org.json.JSONException;

import rtcclient.RtcClient;

/**
 * The use cases' view of the call engine: connection state, session, signal channel, request,
 * leave and send.
 */
public final class VoipBridge implements RtcBridge {
    public final RtcClient client;

    public VoipBridge(RtcClient client) {
        this.client = client;
    }

    @Override
    public Either getPrimary() {
        return client.getConnectionState();
    }

    @Override
    public Either getBackup() {
        return client.getSession();
    }

    @Override
    public Either getService() {
        return client.getMessages();
    }

    @Override
    public Either getSession(int id) {
        return client.requestSession(id);
    }

    @Override
    public Either getStatus(int id) {
        return client.leaveSession(id);
    }

    @Override
    public Either parseConfig(RtcData request) throws JSONException {
        return client.sendMessage(request);
    }
}
