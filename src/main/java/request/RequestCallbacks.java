package request;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import retrofit2.Call;

/**
 * Every field starts null, as the constructor sets nothing.
 */
public final class RequestCallbacks<T> {

    private Call<T> call;

    /**
     * onCancel has no setter; it is assigned through the public field.
     */
    public Function0 onCancel;

    private Function1<? super T, Unit> onSuccess;

    private Function2<? super String, ? super Integer, Unit> onError;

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
    public final Call<T> getCall() {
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
    public final Function1<? super T, Unit> getOnSuccess() {
        return onSuccess;
    }

    /**
     * Gets on error.
     *
     * @return the on error
     */
    public final Function2<? super String, ? super Integer, Unit> getOnError() {
        return onError;
    }

    /**
     * Sets on success.
     *
     * @param onSuccess the on success
     */
    public final void setOnSuccess(Function1<? super T, Unit> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * A two-argument callback takes the error message and code, whichever setter it is handed to.
     */
    public final void setOnSuccess(Function2<? super String, ? super Integer, Unit> onError) {
        this.onError = onError;
    }

    public final void onSuccess(Function1<? super T, Unit> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * Sets on error.
     *
     * @param onError the on error
     */
    public final void setOnError(Function2<? super String, ? super Integer, Unit> onError) {
        this.onError = onError;
    }

    /**
     * A one-argument callback takes the response body, whichever setter it is handed to.
     */
    public final void setOnError(Function1<? super T, Unit> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public final void onError(Function2<? super String, ? super Integer, Unit> onError) {
        this.onError = onError;
    }

    /**
     * Sets call.
     *
     * @param call the call
     */
    public final void setCall(Call<T> call) {
        this.call = call;
    }
}
