/*
 * Call signalling operations keyed by an int call ID, with SDP text for offers and answers.
 */
package voip.signal;

public interface CallSignaler {
    void sendAnswer(int callId, String sdp);

    void hangUp(int callId);

    void sendOffer(int callId, String sdp);

    void sendRequest();

    void start(int callId);
}
