/*
 * Holds a process-wide default HttpInterceptor behind a static getter.
 */
package mobi.oneway.sdk.http;

public class HttpConfig {

    private static HttpInterceptor defaultInterceptor;

    public static HttpInterceptor getDefaultInterceptor() {
        return defaultInterceptor;
    }
}
