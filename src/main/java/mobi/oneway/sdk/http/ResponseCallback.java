package mobi.oneway.sdk.http;

/**
 * Result of WebRequest.execute(ResponseCallback), delivered on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(Response response);

    void onError(Throwable error, Response response);
}
