/*
 * Static helpers shared across the SDK. They resolve storage folders through FileCacheManager,
 * read and write JSON and serialized objects on disk, compute MD5 digests of files and strings,
 * fill request URLs, and convert bitmaps and density units. The only state is the counter that
 * formatDate appends to keep its ids apart. Most file and encoding helpers catch their exceptions
 * and then return null, return the input unchanged, or log a FILE_ERROR_CREATE entry, so callers
 * check results rather than catch.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's file, id, URL and digest helpers.
 */
public class AdUtils {
    /**
     * Process-wide counter; incrementAndGet gives each formatDate call a distinct suffix, even
     * across threads and within the same millisecond.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    public static String getCachePath(Context context) {
        return FileCacheManager.getCachePath();
    }

    /**
     * The SDK's root folder, or null when no storage could be set up.
     */
    public static String getStoragePath(Context context) {
        File dir = FileCacheManager.getInstance().resolveCacheDir(context);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    public static void writeJson(String path, JSONObject json) {
        try {
            // Overwrites any existing file with the JSON as UTF-8 text; a failure is logged, not
            // thrown.
            Files.write(new File(path).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.error("Dorrarex", SdkErrorCode.FILE_ERROR_CREATE.toString(), path);
        }
    }

    /**
     * Copies only the top-level keys, so nested objects and arrays stay as JSONObject and
     * JSONArray values. Malformed text throws JSONException to the caller.
     */
    public static HashMap<String, Object> jsonToMap(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /**
     * "url=a%20b&title=t" gives {url="a b", title="t"}.
     */
    public static Map<String, String> parseToMap(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs without '=' and pairs with an empty key such as "=x"; a later
            // duplicate key overwrites the earlier one.
            if (eq > 0) {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            // Falls back to the raw text if decoding fails, e.g. on a '%' not followed by two hex
            // digits.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static void saveObject(String path, Serializable object) {
        // Try-with-resources closes the stream even when writing fails; errors are only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (Exception e) {
            LogUtil.error("Dorrarex", SdkErrorCode.FILE_ERROR_CREATE.toString(), path);
        }
    }

    public static Object readObject(String path) {
        // A missing file gives null without opening a stream; an unreadable or incompatible file
        // also gives null through the catch.
        if (!new File(path).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x pads each of the 16 digest bytes to two lower-case hex digits, giving 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the file as lower-case hex, null when it cannot be read.
     */
    public static String getFileChecksum(File file) {
        try {
            // Reads the whole file into memory before digesting it.
            return md5(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String buildRequestToken(String imei, String imsi, String mac, String requestId) {
        // Plain concatenation before hashing, so any null part becomes the text "null".
        return hash(imei + imsi + mac + requestId);
    }

    /**
     * A unique id from the time: "20240102030405006" plus a running number.
     */
    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. The
        // counter is appended with no separator, so the id grows longer as the counter grows.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date) + sequence.incrementAndGet();
    }

    public static String generateEventToken() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNetworkAllowed(Context context) {
        // A preload network type of 1 rules out Wi-Fi and 2 rules out mobile data; 0 or any other
        // value allows any available network. For example, type 1 on Wi-Fi gives false and type 1
        // on mobile gives true.
        int type = AppConfig.getInstance().getPreloadNetworkType();
        return NetworkUtils.isNetworkAvailable(context)
                && !(type == 1 && NetworkUtils.isWifi(context))
                && !(type == 2 && NetworkUtils.isMobile(context));
    }

    /**
     * Full URLs stay as they are; API names are resolved against SdkEnvironment's base URL.
     */
    public static String prepareUrl(String name) {
        // Any name starting with "http" counts as a full URL, "https" included; a name such as
        // "config" becomes apiBaseUrl + "/config".
        return name.startsWith("http") ? name : SdkEnvironment.apiBaseUrl + "/" + name;
    }

    public static String toUrlString(String url) {
        // Only spaces are escaped, as %20; all other characters stay as they are.
        return url.replace(" ", "%20");
    }

    /**
     * Fills the macros __REQUESTID__, __REQUESTTIME__, __CLICKID__ and __CLICKTIME__ of an action or
     * tracking URL.
     */
    public static String buildActionUrl(String url, String requestId, long requestTime, String clickId, long clickTime) {
        // Ids are URL-encoded after a null becomes the text "null"; times go in as plain decimal
        // numbers. Every occurrence of each macro is replaced.
        return url.replace("__REQUESTID__", encode(String.valueOf(requestId)))
                .replace("__REQUESTTIME__", String.valueOf(requestTime))
                .replace("__CLICKID__", encode(String.valueOf(clickId)))
                .replace("__CLICKTIME__", String.valueOf(clickTime));
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start an activity from a non-activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An image from the assets, null when there is none.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // decodeStream itself returns null for data it cannot decode; the catch covers a
            // missing asset.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which becomes 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only
        // after its bytes are written, so the returned array stays valid.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
