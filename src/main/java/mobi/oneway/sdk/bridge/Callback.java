package mobi.oneway.sdk.bridge;

/**
 * Answer of a JS-callable action to its caller.
 */
public interface Callback {
    void onResult(boolean result);
}
