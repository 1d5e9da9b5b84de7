/*
 * Puts the call controller behind a network check. Each getter wraps the controller's flow or
 * channel in Either.Right. Each action calls the controller and returns Right(Unit). When
 * RtcSignal reports no internet-capable network, the result is Either.Left with a new
 * NetworkException. VoipBridge hands its calls straight to these methods.
 */
package rtcclient;

import com.jalberio.im.component.voip.domain.entity.RtcData;
import com.jalberio.im.component.voip.rtc.RtcController;

import either.Either;

import kotlin.Unit;

import org.json.JSONException;

import rtcsignal.RtcSignal;

/**
 * The call engine seen through the network check: every value or action is handed out as
 * Either.Right while the network is available, otherwise as Either.Left with a NetworkException
 * and nothing is done.
 */
public final class RtcClient {
    public final RtcSignal network;

    public final RtcController engine;

    public RtcClient(RtcSignal network, RtcController engine) {
        this.network = network;
        this.engine = engine;
    }

    public static final class NetworkException extends Exception {
        public NetworkException() {
            super("network not available");
        }
    }

    /**
     * The check runs anew on every call. For the getters, the engine value is already read as the
     * argument before the check.
     */
    private Either withNetwork(Object value) {
        return network.isNetworkAvailable() ? new Either.Right<>(value) : new Either.Left<>(new NetworkException());
    }

    public Either getConnectionState() {
        return withNetwork(engine.getStateFlow());
    }

    public Either getSession() {
        return withNetwork(engine.getEventFlow());
    }

    public Either getMessages() {
        return withNetwork(engine.getSignalChannel());
    }

    public Either requestSession(int peer) {
        // Actions check first, so the engine is not touched while offline; withNetwork then builds
        // the Left result.
        if (!network.isNetworkAvailable()) {
            return withNetwork(Unit.INSTANCE);
        }
        engine.requestSession(peer);
        return new Either.Right<>(Unit.INSTANCE);
    }

    public Either leaveSession(int peer) {
        if (!network.isNetworkAvailable()) {
            return withNetwork(Unit.INSTANCE);
        }
        // Leaving goes through engine.setState with the peer id.
        engine.setState(peer);
        return new Either.Right<>(Unit.INSTANCE);
    }

    /**
     * A JSONException from sendSignal reaches the caller as an exception, not as a Left.
     */
    public Either sendMessage(RtcData data) throws JSONException {
        if (!network.isNetworkAvailable()) {
            return withNetwork(Unit.INSTANCE);
        }
        engine.sendSignal(data);
        return new Either.Right<>(Unit.INSTANCE);
    }
}
