package util;

import java.text.DecimalFormat;

/**
 * File sizes as text.
 */
public final class FormatUtil {

    /**
     * The largest binary unit the size reaches with two decimals, e.g. 1536 gives "1.50KB"; below
     * 1024 whole bytes, e.g. "512B".
     */
    public static String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (size / (1024 * 1024 * 1024) >= 1) {
            return decimalFormat.format(size / (1024f * 1024 * 1024)) + "GB";
        } else if (size / (1024 * 1024) >= 1) {
            return decimalFormat.format(size / (1024f * 1024)) + "MB";
        } else if (size / 1024 >= 1) {
            return decimalFormat.format(size / 1024f) + "KB";
        } else {
            return size + "B";
        }
    }
}
