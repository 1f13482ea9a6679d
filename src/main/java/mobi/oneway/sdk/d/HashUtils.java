package mobi.oneway.sdk.d;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in hex, of a string's UTF-8 bytes or of a file's content; null when that cannot be read.
 */
public class HashUtils {

    public static String hashString(String text) {
        return text == null ? null : md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hashFile(String path) {
        try {
            return md5(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
