/*
 * Deletes or measures the app's stored data on disk. Most deletions go through delDir, which walks
 * a directory tree depth-first and deletes only regular files, so the directory structure itself
 * remains. cleanApplicationData combines the database, shared preference and external cache and
 * files cleanups. getCacheSize sums file lengths with getFolderSize and formats the total with
 * getFormatSize. The external-storage cleanups run only when external storage is mounted.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 数据清除管理器，只需调用{@link #cleanApplicationData(android.content.Context, String)}方法即可
 */
public class DataClearManager {


    /**
     * 清除app缓存
     *
     * @param context
     */
    public static void cleanInternalCache(Context context) {
        delDir(context.getCacheDir());
    }

    /**
     * 清除app数据库
     *
     * @param context
     */
    private static void cleanDatabases(Context context) {
        // The path is built from the package name under /data/data rather than obtained from the
        // Context.
        delDir(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /**
     * 清除app储存的sharePreference
     *
     * @param context
     */
    private static void cleanSharedPreference(Context context) {
        delDir(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 按名字清除数据库
     *
     * @param context
     * @param dbName
     */
    public static void cleanDatabaseByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    /**
     * 清除app的文件夹
     *
     * @param context
     */
    public static void cleanFiles(Context context) {
        delDir(context.getFilesDir());
    }


    /**
     * 清除外部cache下的数据
     *
     * @param context
     */
    private static void cleanExternalCache(Context context) {
        // Only runs when external storage is mounted; otherwise the call does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            delDir(context.getExternalCacheDir());
        }
    }

    /**
     * 清除外部files下的数据
     *
     * @param context
     */
    private static void cleanExternalFile(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            // Logs the resolved external files path before deleting its contents.
            Logging.d("jdoe",file.getAbsolutePath());
            delDir(file);
        }
    }

    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删
     *
     * @param filePath
     */
    public static void cleanCustomCache(String filePath) {
        delDir(new File(filePath));
    }

    /**
     * 清除应用数据 <br/>
     * 清除/data/data//下的数据库以及sharedpreference <br/>
     * 清除外部存储cache下的文件（getExternalCacheDir） <br/>
     * 清除外部存储files下的文件（getExternalFilesDir）
     *
     * @param context
     * @param filepath 未使用
     */
    public static void cleanApplicationData(Context context, String filepath) {
        //清除数据库
        cleanDatabases(context);
        //清除sharePreference
        cleanSharedPreference(context);
        cleanExternalCache(context);
        cleanExternalFile(context);
    }

    /**
     * 递归删除文件夹下的所有文件，文件夹本身保留
     */
    private static void delDir(File file) {
        // Recurses into children first, then deletes the node only if it is a regular file.
        // Directories are logged and kept, so the top directory and every subdirectory survive
        // empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, and that subtree is then
            // skipped.
            if (files != null) {
                for (File child : files) {
                    delDir(child);
                }
            }
        }

        if (file.isFile()) {
            file.getAbsolutePath().endsWith("debug.xml");
            // The result of delete is only logged; a file that cannot be deleted does not stop the
            // walk.
            Boolean isDel = file.delete();
            Logging.d("jdoe", "删除的是=" + file.getAbsolutePath() + "删除成功否=" + isDel);

        } else {
            Logging.d("jdoe", file.getAbsolutePath() + "文件夹不删除");
        }

    }


    /**
     * 获得文件夹的size，递归
     *
     * @param file
     * @return
     * @throws Exception
     */
    private static long getFolderSize(File file) throws Exception {
        // Recursively adds the length of every file beneath the directory. An unreadable directory
        // contributes 0, and an exception returns the sum counted so far.
        long size = 0;
        try {
            File flist[] = file.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFolderSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }

            return size;
        } catch (Exception e) {
        }
        return size;

    }

    /**
     * 递归删除指定目录下的文件，filePath为文件的绝对路径，isDeleteFolder=true的时候，表示要删除整个文件夹
     *
     * @param filePath
     * @param isDeleteFolder
     */
    private static void deleteFolderFile(String filePath, boolean isDeleteFolder) {
        // A null or empty path is ignored.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String childFilePath = files[i].getAbsolutePath();
                        // Children are always deleted with isDeleteFolder true, so nested
                        // directories are removed once they have been emptied.
                        deleteFolderFile(childFilePath, true);
                    }
                }
            }
            if (isDeleteFolder) {
                if(!file.isDirectory()){
                    file.delete();
                }else{
                    File files[] = file.listFiles();
                    // A directory is removed only if it is now empty; one child that failed to
                    // delete keeps its parent in place.
                    if (files == null || files.length == 0) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {

        }

    }



    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    private static String getFormatSize(double fileS) {
        String fileSizeString = "";
        // The unit is chosen by dividing by 1024 until the value drops below 1. For example, 1536
        // gives kb 1.5, which is shown as "1.50KB", while 500 stays in bytes and prints as
        // "500.0Byte".
        double kb = fileS / 1024;
        if (kb < 1) {
            fileSizeString = fileS + "Byte";
        } else {
            double mb = kb / 1024;
            if (mb < 1) {
                // Building the BigDecimal from Double.toString uses the short decimal text, and
                // setScale rounds half up to 2 places.
                BigDecimal bd = new BigDecimal(java.lang.Double.toString(kb));
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                fileSizeString = bd.toPlainString() + "KB";
            } else {
                double gb = mb / 1024;
                if (gb < 1) {
                    BigDecimal bd = new BigDecimal(java.lang.Double.toString(mb));
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    fileSizeString = bd.toPlainString() + "MB";
                } else {
                    double tb = gb / 1024;
                    if (tb < 1) {
                        BigDecimal bd = new BigDecimal(java.lang.Double.toString(gb));
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        fileSizeString = bd.toPlainString() + "GB";
                    } else {
                        BigDecimal bd = new BigDecimal(tb);
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                        fileSizeString = bd.toPlainString() + "TB";
                    }
                }
            }
        }

        return fileSizeString;

    }

    /**
     * 根据指定的路径或者文件目录，获得文件大小
     *
     * @param file 文件或目录
     * @return 文件的大小
     * @throws Exception
     */
    public static String getCacheSize(File file) throws Exception {

        // Measures the tree under the given file and returns a human-readable size string.
        return getFormatSize(getFolderSize(file));
    }

}
