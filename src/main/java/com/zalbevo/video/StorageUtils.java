/*
 * Static helpers for on-disk state: building cache directories, reading and writing Java
 * properties files, preferences mirrored to files, pruning old files and deleting trees.
 * getPreference and setPreference keep "app_id" and "trace_id" both in SharedPreferences and in a
 * properties file under the "setup" cache directory, so an empty preference can be recovered from
 * the file. The properties helpers create a missing file before loading it, so a first read yields
 * defaults instead of an exception.
 */
package com.zalbevo.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StorageUtils {

    /**
     * Builds "<external storage>/video_dir/<type>/" when storage is mounted, otherwise
     * "<cacheDir>/<type>/", and creates it; callers append file names directly, so the trailing
     * separator matters.
     */
    public static String getCacheDirectory(Context context, String type) {
        StringBuilder sb = new StringBuilder();
        //根据一个存储设备的当前状态，返回一个常量
        String state = Environment.getExternalStorageState();
        //如果存储卡已挂载
        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
        if (externalStorageAvailable) {
            //获取外部存储目录
            File externalFilesDir = Environment.getExternalStorageDirectory();
            String externalFileDirAbsolutePath = externalFilesDir.getAbsolutePath();
            sb.append(externalFileDirAbsolutePath).append(File.separator).append("video_dir").append(File.separator);
        } else {
            File cacheDir = context.getCacheDir();
            String absolutePath = cacheDir == null ? null : (cacheDir.getAbsolutePath() + "/");
            sb.append(absolutePath);
        }
        String newPath = sb.append(type).append(File.separator).toString();
        File file = new File(newPath);
        // An existing directory is reused, otherwise mkdirs creates it with its parents; if that
        // fails, "" is returned.
        if (!((file.exists() && file.isDirectory()) ? true : file.mkdirs())) {
            return "";
        }
        return newPath;
    }

    /**
     * Synchronized on the class together with setPreference, so reads and writes through these two
     * methods don't interleave within one process; MODE_MULTI_PROCESS is used on SDK versions
     * above 11.
     */
    public static synchronized String getPreference(Context context, String key, String defaultValue) {
        String s = context.getSharedPreferences("preferences",
                Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString(key, defaultValue);
        // The file fallback applies only to an empty value and only to the two mirrored keys; when
        // the file loads, its value replaces s, so a key missing from the file gives null.
        if (TextUtils.isEmpty(s)) {
            if (key.equals("app_id") || key.equals("trace_id")) {
                String str = "";
                if (key.equals("app_id")) {
                    str = AdConstants.APP_ID_FILE_SUFFIX;
                } else if (key.equals("trace_id")) {
                    str = AdConstants.TRACE_ID_FILE_SUFFIX;
                }
                StringBuilder sb = new StringBuilder();
                // Path is <setup directory><package name>_<key suffix>, the same one setPreference
                // writes.
                sb.append(StorageUtils.getCacheDirectory(context, "setup")).append(context.getPackageName()).append("_").append(str);
                Map<String, String> map = new HashMap<String, String>();
                map = loadPropertyMap(sb.toString());
                if (map != null) {
                    s = map.get(key);
                }
            }
        }
        return s;
    }

    /**
     * Returns "" when name or path is empty or on an I/O error; otherwise the stored value or
     * defaultValue, creating an empty file if none exists.
     */
    public static String readProperty(String filePath, String name, String defaultValue) {
        String str = "";

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(filePath)) {
            return str;
        }

        File file = new File(filePath);
        FileInputStream inStream = null;
        try {
            // 文件不存在
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            inStream = new FileInputStream(file);
            Properties properties = new Properties();
            // 将InputStream转换为Properties
            properties.load(inStream);
            return properties.getProperty(name, defaultValue);
        } catch (IOException e) {
            e.printStackTrace();
            return str;
        } finally {
            closeQuietly(inStream);
        }
    }

    /**
     * Read-modify-write: all existing pairs are loaded, one is set and the whole file is
     * rewritten, so other keys are kept. A null value makes setProperty throw; the catch swallows
     * this and the file stays unchanged.
     */
    public static void writeProperty(String fileName, String key, String value, String comments) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = new File(fileName);
        try {
            // 文件不存在
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            fileInputStream = new FileInputStream(file);
            Properties prop = new Properties();
            // 将Properties列表加载到此Properties表格中
            prop.load(fileInputStream);
            // 写入key-value
            prop.setProperty(key, value);
            // 将此Properties中的键/值对写入fileOutputStream中
            fileOutputStream = new FileOutputStream(file);
            prop.store(fileOutputStream, comments);
        } catch (Exception e) {
            return;
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * A negative keepCount does nothing; directories are skipped and never deleted, and the oldest
     * files go first. Example: 12 files with keepCount 10 deletes the 2 oldest.
     */
    public static void keepNewestFiles(ArrayList<File> files, int keepCount) {
        if (keepCount < 0) {
            return;
        }
        List<File> fileList = new ArrayList<File>();
        for (File file : files) {
            if (!file.isDirectory()) {
                fileList.add(file);
            }
        }
        if (fileList.size() > 0) {
            Collections.sort(fileList, new LastModifiedAscComparator());
        }
        if (fileList.size() > keepCount) {
            for (int i = 0; i < (fileList.size() - keepCount); i++) {
                File file = fileList.get(i);
                file.delete();
            }
        }
    }

    /**
     * Same pruning as keepNewestFiles with a count of 10, but over an array; 13 files delete
     * indices 0 to 2.
     */
    public static void keepLatestTenFiles(File[] files) {
        List<File> fileList = new ArrayList<File>();
        for (File file : files) {
            if (!file.isDirectory()) {
                fileList.add(file);
            }
        }
        if (fileList.size() > 0) {
            Collections.sort(fileList, new LastModifiedAscComparator());
        }
        if (fileList.size() > 10) {
            for (int i = 0; i < (fileList.size() - 10); i++) {
                File file = fileList.get(i);
                //按最后修改时间从旧到新排序，所以从i=0开始删除最旧的文件
                file.delete();
            }
        }
    }

    /**
     * Close errors are swallowed and the result is always true.
     */
    private static boolean closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
        return true;
    }

    /**
     * True only for an existing regular file; a null or blank path gives false.
     */
    public static boolean fileExists(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static synchronized void setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences",
                Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes the preference synchronously before the file copy below is made.
        editor.commit();

        if (key.equals("app_id") || key.equals("trace_id")) {
            String str = "";
            if (key.equals("app_id")) {
                str = AdConstants.APP_ID_FILE_SUFFIX;
            } else if (key.equals("trace_id")) {
                str = AdConstants.TRACE_ID_FILE_SUFFIX;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(StorageUtils.getCacheDirectory(context, "setup")).append(context.getPackageName()).append("_").append(str);
            Map<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            if (map.size() == 0 || TextUtils.isEmpty(sb.toString())) {
                return;
            }
            // Each key has its own file, so rewriting the file with only this pair loses nothing
            // else.
            File file = new File(sb.toString());
            Properties properties = null;
            FileOutputStream outStream = null;
            try {
                // 文件不存在
                if (!file.exists() || !file.isFile()) {
                    file.createNewFile();
                }
                properties = new Properties();
                // 将Map<String, String>转换为Properties
                properties.putAll(map);
                outStream = new FileOutputStream(file);
                // 将Properties写入输出流
                properties.store(outStream, "");
            } catch (Exception e) {
                return;
            } finally {
                closeQuietly(null);
                closeQuietly(outStream);
            }
        }
    }

    /**
     * A blank or missing path counts as deleted (true). A file returns its delete result. A
     * directory has its children removed depth-first, and the result is whether the directory
     * itself was deleted.
     */
    public static boolean deleteRecursively(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            return true;
        }
        boolean result = false;
        File delFile = new File(filePath);
        if (delFile.exists()) {
            if (delFile.isFile()) {
                result = delFile.delete();
            } else if (delFile.isDirectory()) {
                File[] innerFiles = delFile.listFiles();
                for (File inner : innerFiles) {
                    if (inner.isFile()) {
                        inner.delete();
                    } else if (inner.isDirectory()) {
                        deleteRecursively(inner.getAbsolutePath());
                    }
                }
                result = delFile.delete();
            }
        } else {
            return true;
        }
        return result;
    }

    /**
     * Returns null for an empty path or on any error, creates a missing file, and copies the
     * loaded properties into a new HashMap.
     */
    private static Map<String, String> loadPropertyMap(String filePath) {
        Map<String, String> map = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        FileInputStream inputStream = null;
        try {
            // 文件不存在
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            inputStream = new FileInputStream(file);
            Properties properties = new Properties();
            // 将InputStream转换为Properties
            properties.load(inputStream);
            // 将Properties转换为Map<String, String>
            map = new HashMap<String, String>((Map) properties);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
        return map;
    }
}
