/*
 * Unpacks every entry of an archive into a target folder on a new thread, then runs the callback
 * on that same thread once all entries are written. Each entry's path is resolved canonically and
 * checked against the folder's canonical path; directory entries are created as met, and files are
 * copied in 8 KB chunks.
 */
package com.dorrarex.SDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks an end-card archive on a worker thread, then runs the callback. Entries that would land
 * outside the target folder are skipped; a failed unpack runs no callback.
 */
class ZipExtractor {
    static void unzip(final File zip, final File dest, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (ZipFile zipFile = new ZipFile(zip)) {
                    // The trailing separator keeps a sibling folder such as "cards2" from passing
                    // the prefix test for a target named "cards".
                    String root = dest.getCanonicalPath() + File.separator;
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File out = new File(dest, entry.getName());
                        if (!out.getCanonicalPath().startsWith(root)) {
                            continue;
                        }
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        // The parent folder is created first because an archive need not list a
                        // directory entry before the files inside it.
                        out.getParentFile().mkdirs();
                        try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtil.error("Dorrarex", "unzip failed: %s", e.getMessage());
                    return;
                }
                if (done != null) {
                    done.run();
                }
            }
        }).start();
    }
}
