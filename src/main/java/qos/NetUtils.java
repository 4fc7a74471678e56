/*
 * Static helpers for MD5 hashing, string cleanup, random numbers and small integer checks, sharing
 * one WHITESPACE pattern and one Random instance.
 */
package qos;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Pattern;

public abstract class NetUtils {

    /**
     * Matches runs of any whitespace, including tabs and newlines, unlike trimAndCut, which
     * removes only the space character.
     */
    public static final Pattern WHITESPACE = Pattern.compile("\\s+");
    public static Random random = new Random();

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns 32 lowercase hex digits; on any
     * failure, such as a missing file, it logs and returns an empty string.
     */
    public static String getMd5(String path) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(path));
            byte[] buffer = new byte[1024];
            int length;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Loops until read returns -1; a zero-length read is skipped rather than ending the
            // loop.
            do {
                length = bis.read(buffer);
                if (length > 0) {
                    messageDigest.update(buffer, 0, length);
                }
            } while (length != -1);
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            TouchLogger.error("getMd5 exception:" + e);
        } finally {
            // If opening the file failed, bis is still null, and the exception from this close
            // call is swallowed here.
            try {
                bis.close();
            } catch (Exception e) {
                // ignored
            }
        }
        return "";
    }

    /**
     * Gives the same output format as the file variant; a null array throws inside the try and
     * yields an empty string.
     */
    public static String getMd5(byte[] arr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(arr, 0, arr.length);
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            TouchLogger.error("getMd5 exception:" + e);
        }
        return "";
    }

    /**
     * 文本预处理，去掉空格并截取前 maxLength 个字符
     */
    public static String trimAndCut(String input, int maxLength) {
        if (input == null) {
            return "";
        }
        try {
            // The cut keeps the first maxLength characters after spaces are removed, so ("a b c
            // d", 3) gives "abc"; a negative maxLength makes substring throw, and the catch
            // returns an empty string.
            input = input.replace(" ", ""); // 去掉空格
            if (input.length() > maxLength) {
                input = input.substring(0, maxLength);
            }
            return input;
        } catch (Exception e) {
            return "";
        }

    }

    public static String trimToLimit(String input) {
        return trimAndCut(input, 256);
    }

    /**
     * Both strings lose all whitespace and are lowercased before the test. For example, ("Hello
     * World", "lo wo") compares "helloworld" with "lowo" and returns true. A null or empty
     * argument gives false.
     */
    public static boolean containsLowerCaseIgnoreBlanks(String str, String subStr) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(subStr)) return false;
        String newStr = WHITESPACE.matcher(str).replaceAll("");
        String newSubStr = WHITESPACE.matcher(subStr).replaceAll("");
        boolean result = newStr.toLowerCase().contains(newSubStr.toLowerCase());
        TouchLogger.debug("containsLowerCaseIgnoreBlanks: res:[" + result + "], src:" + newStr.toLowerCase()+ ", target:" + newSubStr.toLowerCase());
        return result;
    }

    public static String toHex(byte[] digest) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : digest) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes 255 and prints "ff";
            // values under 16 get a leading zero so each byte takes two digits, and 10 gives "0a".
            int c = b & 0xFF;
            if (c < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(c));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a value from lowerBound inclusive up to lowerBound + rangeSize exclusive, so (10, 5)
     * gives 10 to 14; rangeSize must be positive or nextInt throws.
     */
    public static int randomInRange(int lowerBound, int rangeSize) {
        return random.nextInt(rangeSize) + lowerBound;
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static long randomLong() {
        return random.nextLong();
    }

    /**
     * Reads the int's 32 bits as unsigned, so -1 becomes 4294967295.
     */
    public static long unsignedInt(int num) {
        return num & 0xFFFFFFFFL;
    }

    /**
     * Only -1, -3 and -10 count; every other code, including 0, returns false.
     */
    public static boolean isTransientError(int code) {
        return code == -1 || code == -3 || code == -10;
    }
}
