/*
 * Three static file helpers. delete ignores whether the file was removed. exists treats null as
 * missing. copy overwrites the target.
 */
package mobi.oneway.sdk.d;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static void delete(String path) {
        new File(path).delete();
    }

    public static boolean exists(File f) {
        return f != null && f.exists();
    }

    public static void copy(String from, String to) throws IOException {
        // An existing target is replaced. A missing source throws an IOException to the caller.
        Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
