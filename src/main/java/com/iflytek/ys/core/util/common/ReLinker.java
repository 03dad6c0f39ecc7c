/*
 * Loads a native library by name and falls back to a copy extracted from the app's own APK when
 * the normal system lookup fails. loadLibrary first calls System.loadLibrary. On
 * UnsatisfiedLinkError it checks a file in the app-private lib directory against the optional size
 * and MD5, and if that check fails, unpackLibrary re-extracts the file from the APK's lib/armeabi
 * folder. System.load is then called on that path. Extraction first deletes files whose names
 * contain the library name, then copies the zip entry and marks the new file readable and
 * executable.
 */
package com.iflytek.ys.core.util.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.ys.core.util.alc.MD5Utils;
import com.iflytek.ys.core.util.system.PhoneInfoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 加载so库失败时，从apk中将so文件取出，放到应用私有的lib目录后再加载。
 * 
 */
public class ReLinker {
    // 最大重试5次
    private static final int MAX_TRIES = 5;

    /**
     * 从apk的lib目录中读取so文件，不对ABI进行处理，固定为armeabi
     */
    private static final String FLYIME_SO_ABI = "armeabi";
    private static final String LIB_DIR = "lib";
    private static final int COPY_BUFFER_SIZE = 4096;

    private static final String ENGINE_SO_VERSION_STRING = "-v";
    /**
     * A trailing -v followed by digits, as in engine-v12, is treated as a version suffix and
     * removed before matching files to delete.
     */
    private static final String ENGINE_SO_VERSION_MATCHER = ".*-v[0-9]+$";

    private ReLinker() {

    }

    /**
     * 加载指定的so库，并可以对库文件进行完整性验证
     * 
     * @param context 上下文
     * @param libName 库名，加载时由系统自动加上lib前缀以及.so后缀
     * @param size so文件的指定大小，用于验证。当值<=0时，表示不进行大小验证。
     * @param md5 so文件指定的md5
     * @return 是否加载成功
     */
    public static boolean loadLibrary(Context context, String libName, long size, String md5) {
        boolean result = false;
        // A null context or an empty name fails without attempting any load.
        if (context == null || TextUtils.isEmpty(libName)) {
            return false;
        }
        try {
            System.loadLibrary(libName);
            result = true;
        } catch (UnsatisfiedLinkError e) {
            // Re-extraction happens when the copy is missing, when a positive size differs from
            // its length, or when its MD5 differs. An empty md5 also forces re-extraction, so the
            // two-argument overload unpacks on every fallback.
            File workaroundLibFile = getWorkaroundLibFile(context, libName);
            // 判断so库文件是否存在，是否满足大小需要，是否满足md5校验需求
            if (!workaroundLibFile.exists() || ((size > 0) && (size != workaroundLibFile.length()))
                    || TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(MD5Utils.md5EncodeFile(workaroundLibFile))) {
                unpackLibrary(context, libName);
            }
            // Runs even if unpacking extracted nothing. A missing or unusable file then makes
            // System.load throw UnsatisfiedLinkError out of this method instead of returning
            // false.
            System.load(workaroundLibFile.getAbsolutePath());
            result = true;
        }
        return result;
    }

    /**
     * 加载指定的so库
     */
    public static void loadLibrary(Context context, String libName) {
        // Passes -1 to skip the size check.
        loadLibrary(context, libName, -1, "");
    }

    /**
     * 获取存放so库的目录
     */
    private static File getWorkaroundLibDir(Context context) {
        // Context.getDir creates the directory if it does not exist, inside the app's private data
        // area.
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    /**
     * 获取系统自动命名规则的so文件
     */
    private static File getWorkaroundLibFile(Context context, String libName) {
        // Adds the platform's library prefix and suffix, so foo becomes libfoo.so on Android.
        String mappedLibName = System.mapLibraryName(libName);
        return new File(getWorkaroundLibDir(context), mappedLibName);
    }

    /**
     * 清除目录下所有名称包含libName的库文件
     */
    private static void clearWorkaroundLibDir(Context context, String libName) {
        String name = libName;
        // 去除so版本号
        if (name.matches(ENGINE_SO_VERSION_MATCHER)) {
            // For example, engine-v3 becomes engine, and any file whose name contains engine is
            // deleted, including the target file, which unpackLibrary then recreates.
            name = name.substring(0, name.lastIndexOf(ENGINE_SO_VERSION_STRING));
        }

        File workaroundLibDir = getWorkaroundLibDir(context);
        if (workaroundLibDir.exists() && workaroundLibDir.isDirectory()) {
            File[] files = workaroundLibDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // 只删除名称包含库名的文件
                    if (file.getName().contains(name)) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 从apk中将so库取出，存放到应用私有的lib目录
     */
    private static void unpackLibrary(Context context, String libName) {
        ZipFile zipFile = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            int tries = 0;
            // Opening the APK is attempted up to MAX_TRIES times. If every attempt fails, the
            // method returns without extracting anything.
            while (tries++ < MAX_TRIES) {
                try {
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ioe) {
                    // 重试
                }
            }
            if (zipFile == null) {
                return;
            }

            tries = 0;
            // Each retry clears old files and recreates the output file. If createNewFile returns
            // false or the copy fails, the loop moves to the next try. A missing entry stops the
            // loop at once, since retrying cannot find it.
            while (tries++ < MAX_TRIES) {
                ZipEntry entry = zipFile.getEntry(LIB_DIR + "/" + FLYIME_SO_ABI + "/"
                        + System.mapLibraryName(libName));
                if (entry == null) {
                    break;
                }
                File outFile = getWorkaroundLibFile(context, libName);
                clearWorkaroundLibDir(context, libName);
                try {
                    if (!outFile.createNewFile()) {
                        continue;
                    }
                } catch (IOException ioe) {
                    continue;
                }

                InputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    inStream = zipFile.getInputStream(entry);
                    outStream = new FileOutputStream(outFile);
                    copy(inStream, outStream);
                } catch (IOException ioe) {
                    continue;
                } finally {
                    closeSilently(inStream);
                    closeSilently(outStream);
                }

                // On Gingerbread and later, the file is made readable and executable for everyone
                // and writable by the owner. Older versions shell out to chmod 755 instead.
                if (PhoneInfoUtils.getTelephoneSDKVersionInt() >= Build.VERSION_CODES.GINGERBREAD) {
                    outFile.setReadable(true, false);
                    outFile.setExecutable(true, false);
                    outFile.setWritable(true);
                } else {
                    try {
                        Runtime.getRuntime().exec("chmod 755 " + outFile.getAbsolutePath());
                    } catch (IOException e) {
                        // 忽略
                    }
                }
                break;
            }
        } finally {
            // Closed in finally so the APK handle is released whether extraction succeeds, gives
            // up or throws.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ioe) {
                    // 忽略
                }
            }
        }
    }

    /**
     * 文件流复制
     * 
     * @throws IOException
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        int bytesRead;
        // read returns -1 at end of stream. Only the bytesRead bytes filled are written, because
        // the last chunk is usually shorter than the buffer.
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * 关闭流，忽略IO异常
     */
    private static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // 忽略
            }
        }
    }
}
