package com.dorrarex.SDK;

/**
 * DbOperator hands each outcome to onResult: an Error goes to onError, anything else to onSuccess.
 */
public abstract class DbCallback {
    public void onResult(Object result) {
        if (result instanceof Error) {
            onError((Error) result);
        } else {
            onSuccess(result);
        }
    }

    public abstract void onSuccess(Object result);

    public abstract void onError(Error error);
}
