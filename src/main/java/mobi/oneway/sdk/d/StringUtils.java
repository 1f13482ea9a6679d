/*
 * Joins values into one string, with or without a separator.
 */
package mobi.oneway.sdk.d;

public class StringUtils {

    public static String join(String separator, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The separator goes before every part but the first, so join(",", "a", 1) gives
            // "a,1"; a null part appears as "null".
            sb.append(i == 0 ? "" : separator).append(parts[i]);
        }
        return sb.toString();
    }

    public static String concat(Object... parts) {
        return join("", parts);
    }
}
