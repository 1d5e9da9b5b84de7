package request;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import retrofit2.Call;

/**
 * Every field starts null, as the constructor sets nothing.
 */
public final class RequestCallbacks {

    public Call call;

    /**
     * onCancel has no setter; it is assigned through the public field.
     */
    public Function0 onCancel;

    public Function2 onSuccess;

    public Function1 onError;

    /**
     * Instantiates a new Request callbacks.
     */
    public RequestCallbacks() {
        // nothing.
    }

    /**
     * Clears the three callbacks but keeps call, so getCall still returns the last one set.
     */
    public final void reset() {
        onError = null;
        onCancel = null;
        onSuccess = null;
    }

    /**
     * Gets call.
     *
     * @return the call
     */
    public final Call getCall() {
        return call;
    }

    /**
     * Gets on cancel.
     *
     * @return the on cancel
     */
    public final Function0 getOnCancel() {
        return onCancel;
    }

    /**
     * Gets on success.
     *
     * @return the on success
     */
    public final Function2 getOnSuccess() {
        return onSuccess;
    }

    /**
     * Gets on error.
     *
     * @return the on error
     */
    public final Function1 getOnError() {
        return onError;
    }

    /**
     * Sets on success.
     *
     * @param onSuccess the on success
     */
    public final void setOnSuccess(Function2 onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Sets on error.
     *
     * @param onError the on error
     */
    public final void setOnError(Function1 onError) {
        this.onError = onError;
    }

    /**
     * Sets call.
     *
     * @param call the call
     */
    public final void setCall(Call call) {
        this.call = call;
    }
}
