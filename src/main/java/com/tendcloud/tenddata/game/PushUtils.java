/*
 * Static helpers for the push service. They frame protocol messages as a type byte plus an encoded
 * body, with an optional 4-byte length prefix, and decode them back. They start or ping
 * PushService and PushIntentService through intents and alarms, and read device, app and package
 * details. The device id, app id, raw app id and version code are cached in static fields after a
 * successful read, so later calls skip the lookup. Most methods catch every Throwable and fall
 * back to a default such as null, false or -1, reporting some failures through ErrorReporter.
 */
package com.tendcloud.tenddata.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.gametalkingdata.push.service.PushService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

final class PushUtils {

    private static final String LOG_TAG = "PushLog";
    /**
     * These are the leading byte values that serializeMessage writes before each encoded Command,
     * Message or Ack.
     */
    public static final byte TYPE_MESSAGE = 0;
    public static final byte TYPE_COMMAND = 1;
    public static final byte TYPE_ACK = 2;
    /**
     * The caches are filled on the first successful read. Null or empty values are looked up again
     * on the next call, and cachedVersionCode uses -1 for not yet read.
     */
    private static String cachedDeviceId;
    private static String cachedAppId;
    private static String cachedRawAppId;
    private static int cachedVersionCode = -1;

    /**
     * Copies id, type and send time as they are, and decodes the content bytes with the platform
     * default charset.
     */
    static PushMessage toPushMessage(PushProtos.Message message) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.id = message.id;
        pushMessage.type = message.type;
        pushMessage.sendTime = message.sendTime;
        pushMessage.content = new String(message.content);
        return pushMessage;
    }

    /**
     * Reverses serializeMessage without checking the type byte; the caller's class picks the
     * parser. A one-byte body parses an empty array. A null or empty body, an unknown class or a
     * parse error gives null.
     */
    static Object decodeBody(byte[] body, Class type) {
        Object result = null;
        if (body != null && body.length >= 1) {
            try {
                // The first byte holds the message type, the rest is the encoded message
                byte[] encoded = new byte[body.length - 1];
                System.arraycopy(body, 1, encoded, 0, body.length - 1);
                if (type == PushProtos.Command.class) {
                    result = PushProtos.Command.parseFrom(encoded);
                } else if (type == PushProtos.Message.class) {
                    result = PushProtos.Message.parseFrom(encoded);
                }
            } catch (Throwable error) {
                ErrorReporter.postSDKError(error);
            }
        }
        return result;
    }

    /**
     * Prepends padChar until the length is reached, so padLeft(5, "42", "0") gives "00042".
     * padChar is added once per missing character, so a two-character padChar doubles the padding.
     * A value already long enough is returned as is, and a null value comes back null because the
     * exception is swallowed.
     */
    static String padLeft(int length, String value, String padChar) {
        try {
            if (value.length() < length) {
                String prefix = "";
                for (int i = 0; i < length - value.length(); i++) {
                    prefix += padChar;
                }
                value = prefix + value;
            }
        } catch (Throwable error) {}
        return value;
    }

    static String formatTime(long timeMs, DateFormat formatter) {
        return formatter.format(new Date(timeMs));
    }

    /**
     * Returns the cached id when it is non-empty. Otherwise it asks DeviceInfo again, so a failed
     * or empty lookup is retried on every call and may return null.
     */
    static String getDeviceId(Context context) {
        String result;
        if (cachedDeviceId == null || cachedDeviceId.isEmpty()) {
            try {
                cachedDeviceId = DeviceInfo.getDeviceId(context);
            } catch (Throwable error) {}
            if (cachedDeviceId != null && cachedDeviceId.isEmpty()) {
                ;
            }
            result = cachedDeviceId;
        } else {
            result = cachedDeviceId;
        }
        return result;
    }

    /**
     * Returns null when the key is absent, when the application has no meta-data, or when the
     * lookup fails.
     */
    static String getMetaData(Context context, String key) {
        String result = null;
        try {
            // Without GET_META_DATA, metaData is not filled.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                result = info.metaData.getString(key);
            }
        } catch (Throwable error) {}
        return result;
    }

    /**
     * Gives 32 lowercase hex characters. If hashing fails, md5 returns null and toHex yields an
     * empty string.
     */
    static String md5Hex(String value) {
        return toHex(md5(value));
    }

    @SuppressLint({"NewApi"})
    static void scheduleServicePing(Context context, long intervalMs) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra("service-cmd", "service-ping");
            // The request code and intent are the same each time, so this PendingIntent matches
            // any earlier one. The cancel below therefore clears the earlier alarm before the new
            // one is set.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            long triggerAt = System.currentTimeMillis() + intervalMs;
            // RTC_WAKEUP is a wall-clock time matching currentTimeMillis. From API 19,
            // set() may be deferred, so setExact is used there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    /**
     * Checks through another package's context; an unknown package or any error gives false.
     */
    static boolean isServiceRunningInPackage(Context context, String packageName, String className) {
        boolean result = false;
        try {
            result = isServiceRunning(context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY), className);
        } catch (Throwable error) {}
        return result;
    }

    /**
     * Returns true when the time stored under pushId is at least one interval old: 1 hour on Wi-Fi
     * and 6 hours otherwise. It reads that time but never stores it.
     */
    static boolean shouldRequestPush(String pushId, Context context) {
        long now = System.currentTimeMillis();
        // With no stored value the default is now, so the difference is 0 and the check below lets
        // the request through.
        long lastTime = PreferenceStore.getLong(context, "talkingdata_app_default_push_preferences", pushId, now);
        try {
            long interval = NetworkUtils.isWifiNetwork(context) ? 3600000L : 21600000L;
            // On mobile data, a last time 2 hours ago gives 7200000 < 21600000, so the result is
            // false. On Wi-Fi, 7200000 >= 3600000, so the result is true.
            if (now - lastTime < interval && now - lastTime != 0L) {
                return false;
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return true;
    }

    /**
     * Builds the frame that decodeBody reads: one type byte, then the encoded message. A 10-byte
     * Ack body becomes 11 bytes starting with 2. Any other object, or an encoding error, yields
     * null.
     */
    static byte[] serializeMessage(Object message) {
        byte[] result = null;
        try {
            byte[] body = null;
            byte type = -1;
            if (message instanceof PushProtos.Command) {
                body = PushProtos.Command.toByteArray((PushProtos.Command) message);
                type = TYPE_COMMAND;
            } else if (message instanceof PushProtos.Message) {
                body = PushProtos.Message.toByteArray((PushProtos.Message) message);
                type = TYPE_MESSAGE;
            } else if (message instanceof PushProtos.Ack) {
                body = PushProtos.Ack.toByteArray((PushProtos.Ack) message);
                type = TYPE_ACK;
            }
            if (body == null) {
                return result;
            }
            // Prefix the encoded message with its type byte
            ByteBuffer buffer = ByteBuffer.allocate(body.length + 1);
            buffer.put(type);
            buffer.put(body);
            result = buffer.array();
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return result;
    }

    /**
     * Prepends the length as a 4-byte big-endian int, which is ByteBuffer's default order. Three
     * data bytes become 7 bytes beginning 00 00 00 03.
     */
    static byte[] withLengthPrefix(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 4);
        buffer.putInt(data.length);
        buffer.put(data);
        return buffer.array();
    }

    /**
     * Caches the manifest app id with a "game-" prefix. An empty id caches null, so the read
     * repeats on the next call and a developer message is logged each time the id is missing.
     */
    static String getAppId(Context context) {
        try {
            if (cachedAppId == null || cachedAppId.isEmpty()) {
                String id = ManifestReader.readAppId(context, ServerConfig.GAME);
                cachedAppId = StringUtils.isEmpty(id) ? null : "game-" + id;
            }
        } catch (Throwable error) {
            Logger.error("get AppId Error", error);
        }
        if (cachedAppId == null || cachedAppId.isEmpty()) {
            Logger.iForDeveloper("[push] start service error, app id is required");
        }
        return cachedAppId;
    }

    /**
     * Each byte becomes two lowercase hex digits: 10 gives "0a", and -1 masks to 255 and gives
     * "ff".
     */
    static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder("");
        try {
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(data[i] & 255);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                builder.append(hex);
            }
        } catch (Throwable error) {}
        return builder.toString();
    }

    /**
     * Starts PushService only when isServiceRunningInPackage reports it absent, which never
     * happens from API 26 on (see isServiceRunning). The start request to PushIntentService is
     * always sent.
     */
    static void startPushServices(Context context, String packageName) {
        try {
            if (!isServiceRunningInPackage(context, packageName, PushService.class.getName())) {
                startPushService(context, packageName);
            }
            startPushIntentService(context, packageName);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset. A null value or a missing
     * algorithm gives null.
     */
    static byte[] md5(String value) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(value.getBytes());
            result = digest.digest();
        } catch (Throwable error) {}
        return result;
    }

    /**
     * Uses the same caching as getAppId but keeps the manifest value without a prefix. An empty
     * value is cached as is and read again on the next call.
     */
    static String getRawAppId(Context context) {
        try {
            if (cachedRawAppId == null || cachedRawAppId.isEmpty()) {
                cachedRawAppId = ManifestReader.readAppId(context, ServerConfig.GAME);
            }
        } catch (Throwable error) {
            Logger.error("get rawAppId Error", error);
        }
        if (cachedRawAppId == null || cachedRawAppId.isEmpty()) {
            Logger.eForDeveloper("[push] app id is null");
        }
        return cachedRawAppId;
    }

    /**
     * Errors while starting are dropped without reporting, unlike in startPushService.
     */
    static void startPushIntentService(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, PushIntentService.class.getName());
            context.startService(intent);
        } catch (Throwable error) {}
    }

    /**
     * Reads the whole file in 1000-byte chunks. A missing or unreadable file yields null after a
     * developer log.
     */
    static byte[] readFileBytes(String filePath) {
        byte[] result = null;
        try {
            FileInputStream fileStream = new FileInputStream(new File(filePath));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int bytesRead;
            while ((bytesRead = fileStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            fileStream.close();
            outputStream.close();
            result = outputStream.toByteArray();
        } catch (Throwable error) {
            Logger.iForDeveloper("getBytes   err :" + error);
        }
        return result;
    }

    /**
     * Hashes a fixed prefix, the push host and the device id into a 32-character hex action. A
     * null device id is appended as the text "null".
     */
    static String getPushServiceAction(Context context) {
        String input = "com.talkingdata.push.service" + ServerConfig.PUSH.getHost() + getDeviceId(context);
        return md5Hex(input);
    }

    /**
     * Each value is stored as its toString, so numbers and nested objects become text. Invalid
     * JSON returns null rather than an empty map.
     */
    static HashMap parseJsonToMap(String jsonString) {
        HashMap map = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            map = new HashMap();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.get(key).toString();
                map.put(key, value);
            }
        } catch (Throwable error) {
            Logger.error("getMapFromJsonString error !", error);
            ErrorReporter.postSDKError(error);
            map = null;
        }
        return map;
    }

    static void startPushService(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, PushService.class.getName());
            context.startService(intent);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    /**
     * A failed lookup leaves -1 in the cache, so the next call tries again.
     */
    static int getVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                cachedVersionCode = info.versionCode;
            } catch (Throwable error) {}
        }
        return cachedVersionCode;
    }

    /**
     * Null or empty ids are ignored, so they never overwrite the stored last id.
     */
    static void saveLastMsgId(String msgId) {
        try {
            if (msgId != null && !msgId.isEmpty()) {
                PushPrefs.setPushLastMsgId(msgId);
            }
        } catch (Throwable error) {}
    }

    /**
     * From API 26 this returns true without checking, so callers treat the service as running.
     * Below that, it looks for className in the process named after the context's package plus
     * ":push". No match, an empty list or an error gives false.
     */
    static boolean isServiceRunning(Context context, String className) {
        try {
            if (OsVersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                return true;
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services.size() > 0) {
                String processName = context.getPackageName() + ":push";
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (service.service.getClassName().equals(className) && service.process.equals(processName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return false;
    }

    /**
     * Collects the packages that have a receiver for the notification-show action. The HashSet
     * drops duplicates from packages with several receivers and leaves the order unspecified.
     * Failure returns null.
     */
    static List getNotificationPackages(Context context) {
        ArrayList list = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Set packages = new HashSet();
            Intent intent = new Intent("android.talkingdata.action.notification.SHOW");
            for (ResolveInfo info : packageManager.queryBroadcastReceivers(intent, 0)) {
                packages.add(info.activityInfo.packageName);
            }
            list = new ArrayList();
            list.addAll(packages);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return list;
    }

    /**
     * An empty command starts PushService with no service-cmd extra.
     */
    static void startPushCommand(Context context, String command) {
        try {
            Intent intent = new Intent(context, PushService.class);
            if (!StringUtils.isEmpty(command)) {
                intent.putExtra("service-cmd", command);
            }
            context.startService(intent);
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
    }

    /**
     * Returns true only when pushId is non-empty and equals a non-empty stored last id. A null
     * stored id ends up false through the caught exception.
     */
    static boolean isCurrentPushId(String pushId) {
        try {
            if (pushId != null && !pushId.isEmpty()) {
                String currentId = PushPrefs.getPushLastMsgId();
                if (!currentId.equals("")) {
                    return currentId.equals(pushId);
                }
            }
        } catch (Throwable error) {}
        return false;
    }

    /**
     * getDisplayCountry returns the country name in the current locale. The Chinese display name
     * and "ZH"/"zh" are mapped to "CN", other countries keep their display name, and a failure
     * gives null.
     */
    static String getCountry(Context context) {
        String country = null;
        try {
            country = context.getResources().getConfiguration().locale.getDisplayCountry();
            if ("中国".equals(country) || "ZH".equals(country) || "zh".equals(country)) {
                country = "CN";
            }
        } catch (Throwable error) {
            ErrorReporter.postSDKError(error);
        }
        return country;
    }

    /**
     * Defaults to true, so below API 19, or on any reflection failure, notifications count as
     * allowed.
     */
    static boolean isNotificationAllowed(Context context) {
        boolean result = true;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so reflection is used
                Class clazz = Class.forName(AppOpsManager.class.getName());
                Method checkOp = clazz.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
                // The hidden constant is read as a static field, so the object passed to get is
                // not used. Its value is turned into an int through its text.
                Integer notificationOp = Integer.valueOf(Integer.parseInt(String.valueOf(clazz.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class))));
                int value = Integer.parseInt(String.valueOf(checkOp.invoke(appOps, new Object[] { notificationOp, Integer.valueOf(uid), packageName })));
                result = value == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Throwable error) {}
        return result;
    }
}
