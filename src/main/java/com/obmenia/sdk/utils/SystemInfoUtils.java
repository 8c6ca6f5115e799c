/*
 * Gathers device facts as strings: total memory and CPU name from /proc, the top CPU frequency
 * from sysfs, free memory from ActivityManager, data-partition sizes from StatFs, and screen size
 * from display metrics. Readers that can fail return "" instead of throwing.
 */
package com.obmenia.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device facts sent with each request: memory, CPU, disk and screen.
 */
public class SystemInfoUtils {
    public static String getTotalMemory() {
        // The kernel line reads like "MemTotal:  3867580 kB"; no colon follows the prefix, so the
        // trimmed rest "3867580 kB" is returned, unit included.
        return readFirstLine("/proc/meminfo", "MemTotal:");
    }

    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return String.valueOf(info.availMem);
    }

    public static String getCpuName() {
        // The line reads "Hardware\t: name"; the text after its colon is returned, or "" when
        // cpuinfo has no such line.
        return readFirstLine("/proc/cpuinfo", "Hardware");
    }

    public static String getCpuMaxFrequency() {
        // The empty prefix takes the first line whole, which holds the frequency in kHz.
        return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getTotalDiskSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(stat.getTotalBytes());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAvailableDiskSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(stat.getAvailableBytes());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, e.g. "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The value after the first line starting with prefix ("" takes the first line), or "".
     */
    private static String readFirstLine(String path, String prefix) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(prefix)) {
                        String value = line.substring(prefix.length());
                        int colon = value.indexOf(':');
                        // With a non-empty prefix only the text after the first colon is kept;
                        // with an empty prefix a value containing ':' stays whole.
                        return (colon >= 0 && !prefix.isEmpty() ? value.substring(colon + 1) : value).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignored) {
        }
        // Reached when the file is missing or unreadable or no line matches.
        return "";
    }
}
