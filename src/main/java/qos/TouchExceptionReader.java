/*
 * Collects DropBox entries tagged touch_exception that are newer than a start time into one text
 * block under a header line. Each entry is written as "time_text", with its text limited to 2048
 * bytes. A null context yields an empty string, and failures are logged while the text gathered so
 * far is returned.
 */
package qos;

import android.content.Context;
import android.os.DropBoxManager;

public abstract class TouchExceptionReader {
    public static String readTouchExceptions(Context context, long start) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("------------").append("TOUCH_EXCEPTION").append("------------\n");
            DropBoxManager mgr = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
            DropBoxManager.Entry entry;
            while ((entry = mgr.getNextEntry("touch_exception", start)) != null) {
                // Moving start to each entry's time makes the next getNextEntry call return the
                // following entry, which ends the loop once none remain.
                start = entry.getTimeMillis();
                String text = entry.getText(2048);
                sb.append(start).append("_").append(text).append("\n");
                entry.close();
            }
        } catch (Exception e) {
            TouchLogger.error("getTouchException failed for:" + e);
        }
        return sb.toString();
    }
}
