/*
 * Reads CPU facts from Build fields, /proc/cpuinfo and the sysfs cpu directory. Each reader opens
 * its file and scans only the lines it needs. It swallows exceptions and returns a fallback
 * instead: null, an empty string, 0 or DEF_CPU_NUM. Only the serial is cached. The synchronized
 * methods share the class lock, so only one of them reads at a time, while getCpuName, the
 * frequency readers and getCoresNum take no lock.
 */
package com.iflytek.ys.core.util.system;

import android.os.Build;
import android.text.TextUtils;

import com.iflytek.ys.core.util.log.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.regex.Pattern;

/**
 * CPU信息检测工具类
 */
public final class CpuUtils {
    private static final String TAG = "CPUUtils";

    /**
     * CPU最小频率
     */
    public static final int MIN_CPU_FREQ = 680000;
    /**
     * CPU最大频率
     */
    public static final int MAX_CPU_FREQ = 1500000;
    /**
     * 默认CPU频率
     */
    public static final int DEF_CPU_FREQ = 1000000;
    /**
     * 默认CPU核数
     */
    public static final int DEF_CPU_NUM = 1;
    /**
     * CPU ABI 架构 V6
     */
    public static final String CPU_ARM_V6 = "(v6";
    /**
     * CPU ABI 架构 V7
     */
    public static final String CPU_ARM_V7 = "(v7";
    /**
     * CPU ABI 架构 V7a
     */
    public static final String CPU_ARM_V7A = "armeabi-v7a";
    /**
     * CPU ABI 架构 V8
     */
    public static final String CPU_ARM_V8 = "(v8";

    /**
     * Ends with a separator. getCoresNum lists this directory for its per-core entries.
     */
    private static String CPU_INFO_PATH = File.separator + "sys" + File.separator + "devices" + File.separator
            + "system" + File.separator + "cpu" + File.separator;

    /**
     * Cache for getCpuSerial. It stays empty until a Serial line is found, so a device without one
     * re-reads /proc/cpuinfo on every call.
     */
    private static String mCpuSerial = "";

    /**
     * Pattern.matches must match the whole name, "cpu" plus exactly one digit. So cpu0 through
     * cpu9 are counted, while cpufreq, cpuidle and cpu10 are not.
     */
    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Check if filename is "cpu", followed by a single digit number
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }

            return false;
        }
    }

    /**
     * 获得当前 CPU ABI
     *
     * @return Build.CPU_ABI
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 获得平台 CPU
     *
     * @return Build.HARDWARE
     */
    public static String getCpuPlatForm() {
        return Build.HARDWARE;
    }

    public static synchronized String getCpuSerial() {
        if (TextUtils.isEmpty(mCpuSerial)) {
            FileReader fr = null;
            BufferedReader br = null;
            LineNumberReader lnr = null;
            try {
                fr = new FileReader("/proc/cpuinfo");
                br = new BufferedReader(fr, 8192);
                lnr = new LineNumberReader(br);
                // index starts at 1 and the loop stops before 100, so at most 99 lines are read
                // before giving up.
                int index = 1;
                String line;
                while (index < 100 && (line = lnr.readLine()) != null) {
                    if (line.indexOf("Serial") > -1) {
                        // Keeps the trimmed text after the first colon, so "Serial : X" gives "X".
                        // A line without a colon keeps the whole line, because indexOf returns -1
                        // and the substring starts at 0.
                        mCpuSerial = line.substring(line.indexOf(":") + 1, line.length()).trim();
                        break;
                    }
                    index++;
                }
            } catch (Exception exp) {
                // ignore it
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {
                        // ignore it
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException ioe) {
                        // ignore it
                    }
                }
            }
        }
        return mCpuSerial;
    }

    public static synchronized String getCpuInfo() {
        FileReader fr = null;
        BufferedReader br = null;
        String cpuInfo = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr, 8192);
            String line;
            // Skips blank lines and lines not starting with "Hardware". If none matches, line ends
            // as null, the split throws, and the catch leaves cpuInfo null.
            do {
                line = br.readLine();
            } while (line != null && (TextUtils.isEmpty(line) || !line.startsWith("Hardware")));
            // Splits once on a colon followed by whitespace, so "Hardware\t: X" gives
            // ["Hardware\t", "X"]. A colon with no whitespace after it leaves one element,
            // array[1] throws, and the result stays null.
            String[] array = line.split(":\\s+", 2);
            cpuInfo = array[1];
        } catch (Exception exp) {
            // ignore it
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    // ignore it
                }
                // We needn't close FileReader here, for it has been closed when we call BufferedReader.close()
            }

            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ioe) {
                    // ignore it
                }
            }
        }
        return cpuInfo;
    }

    public static synchronized String getCpuMode() {
        FileReader fr = null;
        BufferedReader br = null;
        StringBuilder cpuMode = new StringBuilder();
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr, 8192);
            // Only the first line is used. Tokens after the first two are joined, each followed by
            // a space, so "Processor : ARMv7 rev 1" becomes "ARMv7 rev 1 ". If the line has two
            // tokens or fewer, the result is empty.
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] array = line.split("\\s+");
                for (int i = 2; i < array.length; i++) {
                    cpuMode.append(array[i]).append(" ");
                }
            }
        } catch (Exception exp) {
            // ignore it
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    // ignore it
                }
                // We needn't close FileReader here, for it has been closed when we call BufferedReader.close()
            }

            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ioe) {
                    // ignore it
                }
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.i(TAG, "cpuinfo:" + cpuMode);
        }
        return cpuMode.toString();
    }

    /**
     * Parses only the first line after trimming, so "1500000\n" gives 1500000. It returns 0 when
     * the file is missing, unreadable, empty or not a decimal integer.
     */
    private static int parseIntFromFile(String path) {
        int value = 0;
        FileReader fr = null;
        BufferedReader bfr = null;

        try {
            fr = new FileReader(path);
            bfr = new BufferedReader(fr);

            String line = bfr.readLine();
            if (!TextUtils.isEmpty(line)) {
                value = Integer.parseInt(line.trim());
            }

        } catch (Exception exp) {
            // ignore it
        } catch (OutOfMemoryError ofm) {
            // ignore it
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException exp) {
                    // ignore it
                }
            }

            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException exp) {
                    // ignore it
                }
            }
        }

        return value;
    }

    /**
     * All three frequency readers look only at cpu0, and a result of 0 means the value could not
     * be read.
     */
    public static int getMaxCpuFreq() {
        int freq = parseIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return freq;
    }

    public static int getMinCpuFreq() {
        int freq = parseIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        return freq;
    }

    public static int getCurCpuFreq() {
        int freq = parseIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "CPU Freq = " + freq);
        }
        return freq;
    }

    /**
     * Not synchronized, unlike the other /proc/cpuinfo readers.
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader bfr = null;

        try {
            fr = new FileReader("/proc/cpuinfo");
            bfr = new BufferedReader(fr);

            // Returns the text after the first colon-plus-whitespace on the first line. An empty
            // first line falls through to null. A line without that separator makes array[1]
            // throw, which the catch also turns into null.
            String line = bfr.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] array = line.split(":\\s+", 2);
                return array[1];
            }

        } catch (Exception exp) {
            // ignore it
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException exp) {
                    // ignore it
                }
            }

            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException exp) {
                    // ignore it
                }
            }
        }

        return null;
    }

    /**
     * Gets the number of cores available in this device, across all processors. Requires: Ability to peruse the
     * filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getCoresNum() {
        int pNum;

        try {
            // Get directory containing CPU info
            File dir = new File(CPU_INFO_PATH);
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            pNum = files.length;
        } catch (Exception e) {
            // Reached when listFiles returns null, for example for a missing or unreadable
            // directory, because files.length then throws. A directory with no matching entries
            // instead yields 0.
            pNum = DEF_CPU_NUM;
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "CPU Num = " + pNum);
        }

        return pNum;
    }
}
