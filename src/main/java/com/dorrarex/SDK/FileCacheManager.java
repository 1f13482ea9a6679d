/*
 * Picks one writable directory for SDK files, hands out named subfolders of it for end cards,
 * videos and splash images, and deletes directory trees on a background thread. The static getters
 * go through the singleton's resolveCacheDir with the context from Dorrarex.sharedInstance(). That
 * method tries an SDK subfolder of the external cache on API levels above JELLY_BEAN_MR2 when
 * media is mounted, then the app's internal files directory, and tests each with a write, read and
 * delete probe. The chosen directory is kept in instance state, so the first resolution decides
 * for the whole process. Deletions share one lazily created single-thread executor, so they run
 * one after another.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

class FileCacheManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile FileCacheManager instance = null;

    private static String engineName = "FileCacheEngine";
    private static String cacheFolderName = "DorrarexAD";
    private static String crashLogFolder = "/crashLog";
    private static String dbFolder = "/db";
    private static String splashFolder = "/splashs";
    private static String endcardFolder = "/endcards";
    private static String videoFolder = "/videos";
    /**
     * Created on first use by getExecutor.
     */
    private ScheduledExecutorService executor;
    /**
     * Both fields are written only inside the synchronized resolveCacheDir; cacheDir stays null if
     * no candidate passed the probe.
     */
    private boolean initialized = false;
    private File cacheDir = null;

    private FileCacheManager() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static FileCacheManager getInstance() {
        if (instance == null) {
            synchronized (FileCacheManager.class) {
                if (instance == null) {
                    instance = new FileCacheManager();
                }
            }
        }
        return instance;
    }



    /**
     * Success is judged by isDirectory after mkdirs, so a folder that already existed passes even
     * though mkdirs returns false for it; a null parent, as getExternalCacheDir can give, yields
     * null, which isDirWritable then rejects.
     */
    private File createSubDir(File parent, String folderName) {
        if (parent != null) {
            File dir = new File(parent, folderName);

            dir.mkdirs();

            if (dir.isDirectory()) {
                return dir;
            }
        }

        return null;
    }

    // Writes, lists, reads back and deletes a small test file to check the directory is usable.
    private boolean isDirWritable(File parent) {
        if (parent != null && parent.isDirectory()) {
            FileOutputStream fouts = null;
            FileInputStream fins = null;
            try {
                byte testBytes[] = "test".getBytes("UTF-8");
                byte readBytes[] = new byte[testBytes.length];
                File testFile = new File(parent, "Test.txt");

                fouts = new FileOutputStream(testFile);

                fouts.write(testBytes);

                // A null listing means the directory can't be read back even though the write just
                // worked.
                if (parent.listFiles() == null) {
                    LogUtil.error("Dorrarex_Cache", "Failed to list files in "
                            + "directory " + parent.getAbsolutePath());

                    return false;
                }

                fins = new FileInputStream(testFile);

                // One read into a 4-byte buffer, the UTF-8 length of "test"; a short read is
                // treated as failure below.
                int nbread = fins.read(readBytes, 0, readBytes.length);
                // The delete happens before the content checks, so a failed comparison still
                // leaves no probe file, while a failed delete returns false at once.
                boolean success = testFile.delete();

                if (!success) {
                    LogUtil.error("Dorrarex_Cache", "Failed to delete test"
                            + "file " + testFile.getAbsoluteFile());

                    return false;
                }

                if (nbread != readBytes.length) {
                    LogUtil.error("Dorrarex_Cache", "Read buffer size mismatch");

                    return false;
                }

                if (!new String(readBytes, "UTF-8").equals("test")) {
                    LogUtil.error("Dorrarex_Cache", "Read buffer content mismatch");

                    return false;
                }
            } catch (Exception e) {
                LogUtil.error("Dorrarex_Cache", "exception while testing cache " +
                        "directory " + parent.getAbsolutePath() + ": " + e
                        .getMessage());

                return false;
            } finally {
                // Cleanup sits in finally so every exit, including the early false returns, closes
                // both streams; close errors are only printed.
                if (fouts != null) {
                    try {
                        fouts.flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        fouts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fins != null) {
                    try {
                        fins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached only when every check above passed.
            return true;
        }

        return false;
    }

    /**
     * The first call needs a non-null context from Dorrarex.sharedInstance(); later calls return
     * the stored choice and don't use the context.
     */
    public static File getCacheDir() {
        Context context = Dorrarex.sharedInstance().getContext();
        return getInstance().resolveCacheDir(context);
    }

    /**
     * Depth-first: files go through deleteFile, subdirectories recurse, then the emptied directory
     * itself is removed. A plain file or an empty directory goes straight to deleteFile, and a
     * missing path does nothing. Failures are logged and the walk goes on.
     */
    private void deleteDirContents(String directoryPath) {
        File dir = new File(directoryPath);
        if (dir.exists()) {
            File[] contents = dir.listFiles();
            if (dir.isDirectory() && (contents != null && contents.length > 0)) {
                for (File file : contents) {
                    if (file.isFile()) {
                        if (!deleteFile(file)) {
                            LogUtil.warn("Dorrarex", dir.getName() + " delete failed");
                        }
                    } else if (file.isDirectory()) {
                        deleteDirContents(file.getAbsolutePath());
                    }
                }

                if (!deleteFile(dir)) {
                    LogUtil.warn("Dorrarex", dir.getName() + " delete failed");
                }
            } else {
                if (!deleteFile(dir)) {
                    LogUtil.warn("Dorrarex", dir.getName() + " delete failed");
                }
            }
        }
    }

    // Renames the file to a timestamp in the same folder, then deletes the renamed file.
    private boolean deleteFile(File dirPath) {
        File to = null;
        if (dirPath != null) {
            to = new File(dirPath.getParent() + File.separator + System.currentTimeMillis());
            dirPath.renameTo(to);
        }
        // The result is the delete of the renamed path, so a null argument or a failed rename
        // shows up as false.
        return to != null && to.delete();
    }

    // This and the folder getters give null when there is no cache directory.
    public static String getCachePath() {
        File cacheDir = getCacheDir();
        return cacheDir != null ? cacheDir.getAbsolutePath() : null;
    }

    /**
     * Builds the File without creating it. For example, a cache path of /x/DorrarexAD and
     * videoFolder give "/x/DorrarexAD" + "/" + "/videos"; java.io.File collapses the doubled
     * separator to /x/DorrarexAD/videos.
     */
    private static File getCacheFolder(String folder) {
        String cachePath = getCachePath();
        return cachePath != null ? new File(cachePath + File.separator + folder) : null;
    }


    public static File getEndcardDir() {
        return getCacheFolder(endcardFolder);
    }


    public static File getVideoDir() {
        return getCacheFolder(videoFolder);
    }


    public static File getSplashDir() {
        return getCacheFolder(splashFolder);
    }




    /**
     * synchronized so concurrent first callers end up sharing one executor instead of each
     * creating one.
     */
    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors
                    .newSingleThreadScheduledExecutor();
        }

        return executor;
    }

    /**
     * The choice is made only on the first call. initialized is set before the checks, so a failed
     * attempt keeps returning null; synchronized, so a concurrent first call waits for the choice.
     */
    public synchronized File resolveCacheDir(Context context) {
        if (!initialized) {
            initialized = true;

            // JELLY_BEAN_MR2 is API 18, so only API 19 and up consider external storage; older
            // devices go straight to internal storage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {

                    File extPath = createSubDir(context.getExternalCacheDir(),
                            cacheFolderName);

                    if (isDirWritable(extPath)) {
                        cacheDir = extPath;

                        LogUtil.debug("Dorrarex_Cache", "Dorrarex is using " +
                                "external cache directory: " + extPath
                                .getAbsolutePath());

                        return cacheDir;
                    }
                } else {
                    LogUtil.debug("Dorrarex_Cache", "External media not mounted");
                }
            }

            // The internal fallback is the files directory itself, not a subfolder. It is also
            // tried when the external candidate exists but fails the probe.
            File intPath = context.getFilesDir();

            if (isDirWritable(intPath)) {
                cacheDir = intPath;

                LogUtil.debug("Dorrarex_Cache", "Dorrarex is using internal " +
                        "cache directory: " + intPath.getAbsolutePath());

                return cacheDir;
            }
            else {
                LogUtil.error("Dorrarex_Cache", "Dorrarex failed to " +
                        "initialize cache directory");
            }

            return null;
        }

        return cacheDir;
    }

    /**
     * Returns at once; the deletion runs later on the single background thread, after any
     * deletions queued before it.
     */
    public void deleteDirAsync(final String path) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteDirContents(path);
            }
        });
    }
}
