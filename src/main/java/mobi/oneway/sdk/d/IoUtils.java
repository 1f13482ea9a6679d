/*
 * Shuts resources and connections down, skipping nulls.
 */
package mobi.oneway.sdk.d;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        // Each close sits in its own try, so one throwing closeable does not leave later ones
        // open.
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
