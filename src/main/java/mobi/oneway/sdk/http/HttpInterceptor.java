package mobi.oneway.sdk.http;

import java.io.IOException;

/**
 * Answers a request in place of the network; null lets it go to the network.
 */
public interface HttpInterceptor {
    String execute(WebRequest request) throws IOException;
}
