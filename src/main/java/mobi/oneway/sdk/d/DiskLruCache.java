/*
 * Stores string values as UTF-8 files named by their keys in one folder. The methods are
 * synchronized on the instance, so calls through one cache do not interleave. put writes the file
 * first and then trims the folder, oldest first, until it is within both limits. A read or a
 * remove does not change which entries count as recent.
 */
package mobi.oneway.sdk.d;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A string cache with one file per key in a folder. When a put takes it over its size or count,
 * the least recently written entries are dropped.
 */
public class DiskLruCache {

    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private DiskLruCache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public static DiskLruCache open(File dir, long maxSize, int maxCount) {
        // The result of mkdirs is not checked.
        dir.mkdirs();
        return new DiskLruCache(dir, maxSize, maxCount);
    }

    public synchronized void put(String key, String value) {
        try {
            // The key is used directly as a file name, so it must be a valid name in the folder.
            // Writing an existing key replaces its file and makes it the newest.
            Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File[] files = dir.listFiles();
        // Sorting by modification time puts the oldest file first. The file just written is
        // usually last, but it can be dropped when timestamps tie.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Oldest files are deleted until both limits hold. Example: maxCount 3 with five files
        // deletes the two oldest. maxSize 100 with three 40-byte files deletes one, leaving 80.
        for (int i = 0; i < files.length && (size > maxSize || files.length - i > maxCount); i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    public synchronized String getAsString(String key) {
        File f = new File(dir, key);
        try {
            // A missing key and a read error both give null.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }
}
