/*
 * Static helpers for file, stream and storage work on Android: reading and writing whole or
 * partial files, recursive deletion and sizing, volume-space queries through StatFs, size
 * formatting, path normalisation and Content-URI lookups. Most readers and copiers share one
 * 8192-byte scratch array per thread, handed out by getBuffer, so a caller must not hold that
 * array across another helper call on the same thread. Nearly every method swallows I/O failures
 * and reports them as false, null or an empty string. Only some of them let an IOException
 * propagate. Streams are closed through closeObj, which ignores close errors.
 */
package com.iflytek.lab.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.iflytek.lab.IflyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = FileUtils.class.getName();

    /**
     * Created lazily by getBuffer. Each thread then gets its own 8192-byte array, so concurrent
     * readers never share a scratch buffer.
     */
    private static ThreadLocal<byte[]> reuseBuff;

    /**
     * 最小存储空间 100K
     */
    public static final long MIN_STORAGE_SPACE = 100 * 1024;

    /**
     * 判断SD卡剩余空间是否足够
     * @return true:剩余空间大于100K；false:剩余空间不大于100K
     */
    public static boolean hasEnoughStorageSpace() {
        // Compares free bytes on external storage against the 100K threshold. Exactly 102400 free
        // bytes counts as not enough.
        return checkStorageSpace(MIN_STORAGE_SPACE);
    }

    /**
     * 判断SD卡剩余空间是否大于参数(minSize)
     * @param minSize 最小存储空间，单位byte
     * @return true:剩余空间大于将入参数；false:剩余空间小于或等于将入参数
     */
    public static final boolean checkStorageSpace(long minSize) {
        // The comparison is strict, so free space equal to minSize returns false.
        return getAvailableSize() > minSize;
    }

    /**
     * 创建指定大小的空文件
     * @param path    文件路径
     * @param length 文件大小，单位byte
     */
    public static void createFile(String path, long length) {
        // Any existing file is removed first, so the result has exactly length bytes and no
        // leftover data past that point.
        RandomAccessFile file = null;
        try {
            File myCaptureFile = new File(path);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            // setLength on a fresh file extends it to the requested size. Every failure is
            // swallowed, leaving no file or a partial one.
            file = new RandomAccessFile(path, "rw");
            file.setLength(length);
        } catch (Exception e) {
            // do nothing
        } finally {
            closeObj(file);
        }
    }


    /**
     * Overwrites size bytes at offset pos without truncating. Bytes before pos and after pos+size
     * are kept. A pos past the end grows the file.
     */
    public static void writeDataToFile(String filePath, byte[] buffer, int pos, int size) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "rw");
            file.seek(pos);
            // The first size bytes of the buffer are written.
            file.write(buffer, 0, size);
            file.close();
        } catch (Exception e) {
            // do nothing
        } finally {
            // The explicit close above already ran on success. This one covers the path where an
            // exception was thrown before it.
            closeObj(file);
        }
    }

    /**
     * 写入字符串到文件，必要时创建父目录
     *
     * @param path 文件路径
     * @param content 写入内容，为null时不写入
     * @param append 是否追加
     * @return true 写入成功或内容为null；false，写入失败
     */
    public static boolean writeDataToFileSafe(String path, String content, boolean append) {
        // A null content writes nothing and still returns true.
        if (content != null) {
            FileOutputStream fos = null;
            try {
                File file = new File(path);
                // Missing parent directories are created first so that opening the stream cannot
                // fail for that reason alone.
                File parent = new File(file.getParent());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                fos = new FileOutputStream(file, append);
                // Encodes with the platform default charset. With append true the bytes go after
                // the existing content, otherwise the file is truncated first.
                fos.write(content.getBytes());
            } catch (IOException e) {
                return false;
            } finally {
                closeObj(fos);
            }
        }
        return true;
    }


    /**
     * 读取指定文件指定位置的数据
     *
     * @param path 文件路径
     * @param pos 读取的开始位置
     * @param length 读取的长度
     * @return 返回byte[] 读取成功
     * <br/> 返回null 读取失败
     */
    public static byte[] readDataFromFile(String path, int pos, int length) {
        // Returns an array of exactly length bytes starting at pos. A single read may fill fewer
        // bytes, and then the tail of the array stays zero.
        RandomAccessFile file = null;
        byte[] contentByte = null;
        try {
            file = new RandomAccessFile(path, "r");
            contentByte = new byte[length];
            file.seek(pos);
            file.read(contentByte);
        } catch (Exception e) {
            // Any failure, such as a missing file or a negative length, is reported as null rather
            // than thrown.
            contentByte = null;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {

            }
        }
        return contentByte;
    }


    /**
     *
     * 写入文件，覆盖原有内容
     *
     * @param file
     *            文件
     * @param bytes
     *            写入内容
     * @return true 写入成功；false，写入失败
     */
    public static boolean writeDataToFile(File file, byte[] bytes) {
        // A null file is only logged, and the method returns false.
        if (file == null) {
            Logging.e(TAG, "file == null，无法写入文件");
        } else {
            FileOutputStream fos = null;
            try {
                // Opening without append truncates the file, so its old content is replaced
                // entirely.
                fos = new FileOutputStream(file);
                fos.write(bytes);
                return true;
            } catch (IOException e) {
            } finally {
                closeObj(fos);
            }
        }
        return false;
    }

    /**
     * 输入流转二进制数组
     *
     * @param inputStream 输入流
     * @return byte[]
     * @exception IOException 读取出错
     */
    public static byte[] read(InputStream inputStream) throws IOException {
        // Reads until read returns 0 or less. The input stream is left open for the caller to
        // close.
        ByteArrayOutputStream outputStream = null;
        try {
            // The shared per-thread buffer is used only as scratch. The bytes are copied into
            // outputStream before the next read reuses it.
            byte[] buffer = getBuffer();
            outputStream = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toByteArray();
        } finally {
            closeObj(outputStream);
        }
    }

    /**
     * 
     * 输入流转字符串
     * 
     * @param inputStream
     *            输入流
     * @return 字符串
     * @exception IOException
     *                读取出错
     */
    public static String readString(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset, so non-default encodings may come out
        // garbled.
        return new String(read(inputStream));
    }

    /**
     * Loads the whole file into memory. Any IOException, including a missing file, yields null
     * instead of being thrown.
     */
    public static byte[] readFile(File file) {
        byte[] result = null;
        byte[] buffer;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            buffer = getBuffer();
            int length;
            while ((length = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            result = baos.toByteArray();
        } catch (IOException e) {
            result = null;
        } finally {
            closeObj(fis);
            closeObj(baos);
        }
        return result;
    }

    /**
     * A null path or a missing file is ignored. The boolean result of delete is discarded.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除指定路径文件夹中的文件，不包括路径文件夹和保留的文件
     * @param path 删除路径
     * @see com.iflytek.lab.util.FileUtils#delete(String)
     */
    public static void deleteExcept(String path, String exsitFileName, boolean isFilePath) {
        // Deletes every entry directly under path except one. Each entry is removed recursively
        // through delete(File).
        File rootDir = new File(path);
        // With isFilePath false the kept name is resolved under path. For example, path "/d" and
        // name "keep" give "/d/keep", which equals the listed entry. With isFilePath true, the
        // full path must be spelled the same way listFiles spells it, because File.equals compares
        // path strings.
        File exsitFile = isFilePath ? new File(exsitFileName) : new File(path, exsitFileName);
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files){
                    if(!exsitFile.equals(file)){
                        delete(file);
                    }
                }
            }
        }
    }

    /**
     *
     * 删除文件或文件夹
     *
     * @param path 要删除的路径
     */
    public static boolean delete(String path) {
        // Wraps the path in a File, so a null path throws here before reaching the null check
        // below.
        return delete(new File(path));
    }

    /**
     *删除文件或文件夹
     *
     * @param file    要删除的文件夹
     * @return true 删除成功，或文件夹不存在；false 删除失败
     */
    public static boolean delete(File file) {
        // Unlike most helpers here, a null argument throws instead of returning false.
        if (file == null) {
            throw new IllegalArgumentException("dir can not be null");
        }
        if (file.exists()) {
            Logging.d("dev_alpha", "正在删除: " + file.getAbsolutePath());
            // Children are deleted first because File.delete fails on a non-empty directory.
            // Failures of child deletions are not reported. Only the result of removing the
            // top-level entry is returned.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File subFile : files){
                        delete(subFile);
                    }
                }
                boolean result = file.delete();
                Logging.d(TAG, "[Delete Dir]" + file.getAbsolutePath());
                return result;
            } else {
                boolean result = file.delete();
                Logging.d(TAG, "[Delete File]"+file.getAbsolutePath());
                return result;
            }
        }
        // A path that does not exist counts as already deleted.
        return true;
    }

    /**
     * 删除文件夹
     */
    public static boolean delDir(File dir) {
        boolean isSuccess = false;
        // Returns false for null, missing or plain-file arguments, so only existing directories
        // are processed.
        if (dir == null || !dir.exists() || dir.isFile()) {
            return isSuccess;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    delDir(file);
                }
            }
        }
        // Returns true once the walk finishes, whether or not this final delete or any child
        // delete succeeded.
        dir.delete();
        isSuccess = true;
        return isSuccess;
    }

    /**
     * 读取assets文件目录下的文件内容,以String形式返回
     *
     * @param ctx  Context
     * @param path 文件路径
     * @return 文件字符串，失败返回空字符串
     */
    public static String readAssetsContent(Context ctx, String path) {
        // Starts as the empty string, which is what callers get back on any failure.
        String content = "";
        InputStream is = null;

        try {
            is = ctx.getAssets().open(path);
            // available() is taken as the full asset size, and one read fills the buffer. The
            // decoded text uses the default charset.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            // Convert the buffer into a string.
            content = new String(buffer);

            Log.d("TAG", content);

        } catch (Exception e) {

        } finally {
            closeObj(is);
        }

        return content;

    }

    /**
     * 将内容追加写入到指定文件中,当参数time为true时候再内容加入时间戳
     *
     * @param content 写入内容
     * @param time 是否加入时间戳
     */
    public static void writeLogToFile(String content, boolean time) {
        try {
            Date date = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss.SSS");
            String link = "\r\n";
            // Always appends to this fixed external-storage file and creates it on first use.
            // Every error, including missing permission, is silently dropped.
            File file = new File("/sdcard/magazine_log.txt");
            FileWriter fw = new FileWriter(file, true);
            // With time true, the HH:mm:ss.SSS timestamp goes after the content, and each entry
            // ends with CRLF.
            if(time)
                fw.write(content+sf.format(date)+link);
            else
                fw.write(content+link);

            fw.flush();
            fw.close();
        } catch (Exception ex) {

        }
    }

    /**
     * 获取外部存储剩余空间，单位byte
     * @return 外部存储剩余空间，单位byte
     */
      public static long getAvailableSize(){
          // Measures the primary external storage volume, not the volume of any particular path.
          StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
          long blockSize;
          long availableBlocks;
          // The long-returning StatFs getters exist only from JELLY_BEAN_MR2 on. Older levels fall
          // back to the int getters, and their results are widened before multiplying.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
              blockSize = stat.getBlockSizeLong();
              availableBlocks = stat.getAvailableBlocksLong();
          }else {
              blockSize = stat.getBlockSize();
              availableBlocks = stat.getAvailableBlocks();
          }
          // Free bytes equal free blocks times block size. For example, 25,000 blocks of 4096
          // bytes give 102,400,000 bytes.
          return availableBlocks * blockSize;
    }

    /**
     * @param filename 文件名
     * @return 文件后缀名
     */
    public static String getExtension(String filename) {
        // Returns the text after the last dot, or null when there is no dot or the dot is the
        // final character. For example, "a.tar.gz" gives "gz" and "a." gives null.
        String ext = null;
        int lastsep = filename.lastIndexOf(".");
        if (lastsep != -1 && lastsep < filename.length() - 1) {
            ext = filename.substring(lastsep + 1);
        }
        return ext;
    }

    /**
     * Builds the same view intent that open() starts, but leaves starting it to the caller.
     * NEW_TASK allows launching from a non-activity context.
     */
    public static Intent getOpenFileIntent(String path, String type) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(path));
        // 设置intent的data和Type属性。
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * 获得路径所在的卷的总容量
     * @param path 路径，绝对路径
     * @return 字符串格式卷总容量
     */
    public static String getVolumeTotalSize(String path){
       // The path must be an existing directory, otherwise IllegalArgumentException is thrown
       // before StatFs is touched.
       File file = new File(path);
        if(!file.exists()){
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if(!file.isDirectory()){
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long blockCount;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
        }else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        }
        // Total bytes equal block size times block count. Formatter renders them in the system's
        // localized size style using the application context.
        return Formatter.formatFileSize(IflyApplication.getApp(),blockSize * blockCount);
    }

    /**
     * 获得路径所在的卷的已使用容量
     * @param path 路径，绝对路径
     * @return 字符串格式卷已使用容量
     */
    public static String getVolumeUesdSize(String path){
        // Same directory preconditions as getVolumeTotalSize.
        File file = new File(path);
        if(!file.exists()){
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if(!file.isDirectory()){
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long availableBlockCount;
        long blockTotalCount;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = statFs.getBlockSizeLong();
            availableBlockCount = statFs.getAvailableBlocksLong();
            blockTotalCount = statFs.getBlockCountLong();
        }else{
            blockSize = statFs.getBlockSize();
            availableBlockCount = statFs.getAvailableBlocks();
            blockTotalCount = statFs.getBlockCount();
        }
        // Used space is total blocks minus available blocks, times block size. For example, 1000
        // total, 400 free and 4096-byte blocks give 600 × 4096 = 2,457,600 bytes.
        return Formatter.formatFileSize(IflyApplication.getApp(), (blockTotalCount- availableBlockCount) * blockSize);
    }

    /**
     * 获得路径所在的卷的可用容量
     * @param path 路径，绝对路径
     * @return 卷可用容量，单位byte
     */
    public static long getVolumeAvailableSize(String path){
        // Same directory preconditions. The raw byte count is returned unformatted, so callers can
        // compare it numerically.
        File file = new File(path);
        if(!file.exists()){
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if(!file.isDirectory()){
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long availableBlockCount;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = statFs.getBlockSizeLong();
            availableBlockCount = statFs.getAvailableBlocksLong();
        }else{
            blockSize = statFs.getBlockSize();
            availableBlockCount = statFs.getAvailableBlocks();
        }
        return availableBlockCount * blockSize;
    }

    /**
     * 获得路径所在的卷的可用容量，字符串格式
     * @param path 路径，绝对路径
     * @return 字符串格式卷可用容量
     */
    public static String getVolumeAvailableSizeStr(String path){
        // Formatted form of getVolumeAvailableSize. Its IllegalArgumentException cases pass
        // through unchanged.
        return Formatter.formatFileSize(IflyApplication.getApp(), getVolumeAvailableSize(path));
    }

    /**
     * 打开文件
     *
     * @param path     文件路径
     * @param mimeType 文件MIME类型
     */
    public static void open(Context context, String path, String mimeType) {
        // Any exception from building or starting the intent is swallowed, so a missing handler
        // app simply does nothing.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(path));
            // 设置intent的data和Type属性。
            intent.setDataAndType(uri, mimeType);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 获取缓存文件夹大小
     *
     * @return 格式化后的大小，为0时返回空字符串
     */
    public static String getCacheSize() {
        // Adds the internal cache size and, when external storage is mounted, the external cache
        // size.
        long size = getFileSize(IflyApplication.getApp().getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFileSize(IflyApplication.getApp().getExternalCacheDir());
        }
        // A total of zero gives an empty string rather than a formatted "0".
        return size == 0 ? "" : Formatter.formatFileSize(IflyApplication.getApp(), size);
    }

    /**
     * 获取目录大小
     *
     * @param dir
     *            目录或文件
     * @return long
     */
    public static long getFileSize(File dir) {
        // Recursive size of a file or directory tree. A null argument or an unreadable directory
        // contributes 0.
        long size = 0;
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] listFiles = dir.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file : listFiles) {
                        size += getFileSize(file);
                    }
                }
            } else {
                // For a plain file this is its length. A missing non-directory path also lands
                // here and adds 0.
                size += dir.length();
            }
        }
        return size;
    }

    /**
     * 获取文件名(不包含后缀)
     *
     * @param path 文件路径
     * @return 文件名，无法解析时返回null
     */
    public static String getFilename(String path) {
        // Extracts the name between the last "/" and the last ".". For example, "/x/y.tar.gz"
        // gives "y.tar". The result is null when the path has no slash, no dot, or a dot only in a
        // directory part, as in "/a.b/c".
        String fileName = null;
        int lastsep = path.lastIndexOf("/");
        int divider = path.lastIndexOf(".");
        if (lastsep != -1 && divider != -1 && lastsep < divider) {
            fileName = path.substring(lastsep + 1, divider);
        }
        return fileName;
    }

    public static boolean changeExtension(File file, String extension) {
        boolean success = false;
        // Directories, null files and an empty extension are refused, and the method returns
        // false.
        if (file != null && !file.isDirectory() && !StringUtils.isEmpty(extension)) {
            String fileName = getFilename(file.getAbsolutePath());
            if (!StringUtils.isEmpty(fileName)) {
                // The extension is appended as given, so it must include the dot. "/d/a.txt" with
                // ".bak" becomes "/d/a.bak", but with "bak" it becomes "/d/abak".
                File renamedFile = new File(file.getParent(), fileName + extension);
                success = file.renameTo(renamedFile);
                if (success) {
                    Logging.d("dev_beta", "修改后缀名成功");
                } else {
                    Logging.d("dev_beta", "修改后缀名失败");
                }
            }
        }
        return success;
    }

    /**
     * Replaces the file with the given text. Blank or null content returns early and leaves any
     * existing file untouched.
     */
    public static void writeDataToFile(String path, String content) throws IOException {
        if (StringUtils.isBlank(content)) {
            return;
        }
        if (path == null || content == null) {
            return;
        }
        FileOutputStream writer = null;
        try {
            // Delete the original file
            File myCaptureFile = new File(path);
            // The old file is deleted and recreated after its parent directories are made, so the
            // write always starts from an empty file.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            File parent = new File(myCaptureFile.getParent());
            parent.mkdirs();
            myCaptureFile.createNewFile();
            writer = new FileOutputStream(myCaptureFile);
            writer.write(content.getBytes());
        } catch (Throwable e) {
            // Every failure, not only I/O, is rethrown as an IOException carrying the cause.
            throw new IOException("writeDataToFile failed", e);
        } finally {
            closeObj(writer);
        }
    }

    /**
     * Unlike readFile(File), failures here propagate as IOException instead of returning null.
     */
    public static byte[] readFile(String filepath) throws IOException {
        byte[] buf;
        byte[] buffer = null;
        FileInputStream fis = null;
        BufferedInputStream bufis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(filepath);
            bufis = new BufferedInputStream(fis);
            baos = new ByteArrayOutputStream();
            buf = getBuffer();
            int bytesRead;
            while ((bytesRead = bufis.read(buf)) > 0) {
                baos.write(buf, 0, bytesRead);
            }
            buffer = baos.toByteArray();
        } finally {
            closeObj(fis);
            closeObj(bufis);
            closeObj(baos);
        }
        return buffer;
    }

    /**
     * A blank charsetName decodes with the platform default charset. Otherwise the named charset
     * is used, and an unknown name throws UnsupportedEncodingException, which is an IOException.
     */
    public static String readFile(String filepath, String charsetName) throws IOException {
        String res = null;
        byte[] buf;
        byte[] buffer = null;
        FileInputStream fis = null;
        BufferedInputStream bufis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(filepath);
            bufis = new BufferedInputStream(fis);
            baos = new ByteArrayOutputStream();
            buf = getBuffer();
            int nReadLen = 0;
            while ((nReadLen = bufis.read(buf)) > 0) {
                baos.write(buf, 0, nReadLen);
            }
            buffer = baos.toByteArray();
            if (buffer == null) {
                return res;
            }
            if (StringUtils.isBlank(charsetName)) {
                res = new String(buffer);
            } else {
                res = new String(buffer, charsetName);
            }
        } finally {
            closeObj(fis);
            closeObj(bufis);
            closeObj(baos);
        }
        return res;
    }

    /**
     * Lazily installs the ThreadLocal and returns this thread's 8192-byte array. The same array
     * comes back on every later call from this thread.
     */
    private static byte[] getBuffer() {
        if (reuseBuff == null) {
            synchronized (FileUtils.class) {
                reuseBuff = new ThreadLocal<byte[]>() {
                    @Override
                    protected byte[] initialValue() {
                        return new byte[8192];
                    }
                };
            }
        }
        return reuseBuff.get();
    }

    /**
     * @param path
     *            where to read the data
     * @return the data read from the file, null if the file does not exist.
     */
    public static String readDataFromFile(String path) throws IOException {
        // Returns null when the file is missing. Otherwise each chunk read is decoded and
        // appended, and the elapsed time is logged.
        long startTime = System.currentTimeMillis();
        File file= new File(path);
        if (file.exists()){
            StringBuilder builder = new StringBuilder();
            FileInputStream reader = new FileInputStream(file);
            byte[] buf = getBuffer();
            int len = -1;
            while ((len = reader.read(buf)) > -1) {
                builder.append(new String(buf, 0, len));
            }
            reader.close();
            long endTime = System.currentTimeMillis();
            Logging.d("TAG", "readDataFromFile:" + path + ", cost:"+(endTime-startTime)+"ms");
            return builder.toString();
        }
        return null;
    }

    /**
     * Closes quietly. A null argument and any exception thrown by close are both ignored.
     */
    public static void closeObj(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Same quiet-close pattern, kept separate for ParcelFileDescriptor.
     */
    public static void closeParcelFileDescriptor(ParcelFileDescriptor closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A null or empty array does nothing. Each element is closed quietly and in order, so one
     * failure does not stop the rest.
     */
    public static void closeObjs(Closeable... args) {
        if (args == null || args.length == 0) {
            return;
        }
        for (Closeable closeable : args) {
            closeObj(closeable);
        }
    }

    /**
     * Same quiet-close pattern for database cursors.
     */
    public static void closeCursor(Cursor cursor)  {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Same quiet-close pattern for zip archives.
     */
    public static void closeZipFile(ZipFile zipFile){
        try {
            if(zipFile != null) {
                zipFile.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Note: This method will not close either stream.
     */
    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        // Uses its own 8K buffer rather than the shared per-thread one. Copying stops when read
        // returns 0 or less.
        byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Each chunk read is written to every output in argument order before the next read. With no
     * outputs the input is not read at all.
     */
    public static void copyMany(InputStream in, OutputStream... out) throws IOException {
        if (out.length == 0) {
            return;
        }
        byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = in.read(buffer)) > 0) {
            for (OutputStream outStream : out) {
                outStream.write(buffer, 0, len);
            }
        }
    }

    /**
     * Creates or truncates dst and copies src into it using the per-thread buffer. Both streams
     * are closed even when copying fails.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try{
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = getBuffer();
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }finally {
            closeObj(in);
            closeObj(out);
        }
    }

    /**
     * 复制文件，不抛出IO异常
     *
     * @param src 源文件
     * @param dst 目标文件
     * @return true，如果复制成功；false，复制失败
     */
    public static boolean copySafe(File src, File dst) {
        // Converts copy's IOException into false. A partially written dst may remain after a
        // failure.
        try {
            copy(src, dst);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Callback for chunked reads. The same buffer array is refilled after each call returns, so an
     * implementation must copy any bytes it needs to keep.
     */
    public static interface OnFileDataListener {
        /**
         * 读取文件并将数据回调给调用方
         * @param buffer 文件数据
         * @param off 数据起始位置（调用方应该以off开始从buffer读取数据）
         * @param len 数据长度
         * @param isLastChunk 是否最后一块数据
         * @return true，继续读取；false，停止读取文件
         */
        boolean onData(byte[] buffer, int off, int len, boolean isLastChunk);
    }

    /**
     * 读取文件，以Listener方式读取文件。
     * @param file 文件
     * @param listener 读取文件事件回调
     * @return true，成功（文件读取完毕）；false，失败
     */
    public static boolean readFile(File file, OnFileDataListener listener) {
        // Null arguments and a missing file return false without calling the listener.
        if (file == null || listener == null) {
            return false;
        } else if (!file.exists()) {
            return false;
        }
        FileInputStream fis = null;
        BufferedInputStream bufis = null;
        try {
            // The file length is sampled once, up front, and decides which chunk is flagged as the
            // last one.
            long fileLen = file.length();
            fis = new FileInputStream(file);
            bufis = new  BufferedInputStream(fis, 80*1024);
            byte[] buf = new byte[8*1024];
            int len = bufis.read(buf, 0, buf.length);
            // An empty file yields no callback and returns false.
            if (len <= 0) {
                return false;
            }
            long totalReadLen = 0;
            while (true) {
                totalReadLen += len;
                // For example, a 20,000-byte file arrives as chunks of 8192, 8192 and 3616 bytes.
                // Only the third call sees isLastChunk true, and then the method returns true.
                boolean isLast = totalReadLen >= fileLen;
                if (!listener.onData(buf, 0, len, totalReadLen >= fileLen)) {
                    // A listener returning false aborts the read, and the method reports false.
                    return false;
                }
                if (isLast) {
                    return true;
                }
                len = bufis.read(buf, 0, buf.length);
            }
        } catch (IOException e) {
            // ignore
        } finally {
            closeObj(fis);
            closeObj(bufis);
        }
        return false;
    }

    /**
     * 读取文件流。
     * @param in 输入流
     * @param fileLen 文件大小（展示进度）
     * @param listener 回调（读取到的数据，进度）
     * @return true，成功；false，失败或中止
     */

    public static boolean readFile(InputStream in, long fileLen, OnFileDataListener listener) {
        // The stream is read in 8K chunks, and fileLen alone decides when the last chunk is
        // reached. Closing the buffered wrapper in finally also closes in.
        if (listener == null) {
            return false;
        }
        BufferedInputStream bufis = null;
        try {
            bufis = new BufferedInputStream(in, 8192);
            byte[] buf = new byte[8*1024];
            int len = bufis.read(buf, 0, buf.length);
            if (len <= 0) {
                return false;
            }
            long totalReadLen = 0;
            while (true) {
                totalReadLen += len;
                // If the cumulative count reaches fileLen on the first chunk, the listener gets a
                // single call flagged as last.
                boolean isLast = totalReadLen >= fileLen;
                if (!listener.onData(buf, 0, len, totalReadLen >= fileLen)) {
                    return false;
                }
                if (isLast) {
                    return true;
                }
                len = bufis.read(buf, 0, buf.length);
                // The stream ending before fileLen bytes arrive counts as failure, and the method
                // returns false.
                if (len < 0) {
                    return false;
                }
            }
        } catch (IOException e) {
            // ignore
        } finally {
            closeObj(bufis);
        }
        return false;
    }

    /**
     * A null path returns false. Otherwise this delegates to the File overload with the same
     * rules.
     */
    public static boolean readFile(String p, OnFileDataListener listener) {
        if (p == null) {
            return false;
        }
        return readFile(new File(p), listener);
    }

    /**
     * Same as readRes, but an IOException becomes a null result.
     */
    public static final String readResSilent(Context ctx, int resId) {
        String res = null;
        try {
            res = readRes(ctx, resId);
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Reads a raw resource line by line with the default charset. Each line gets a trailing "\n",
     * so the original line endings are normalised.
     */
    public static final String readRes(Context ctx, int resId) throws IOException {
        InputStream in = null;
        BufferedReader br = null;
        StringBuilder res = new StringBuilder();
        try {
            in = ctx.getResources().openRawResource(resId);
            br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                res.append(line).append("\n");
            }
        } finally {
            closeObj(br);
        }
        return res.toString();
    }

    /**
     * Cheap identity and path-string checks come first. After that, canonical paths resolve
     * relative segments and symbolic links through the file system, which may throw IOException.
     */
    public static boolean isSameFile(File f1, File f2) throws IOException {
        if (f1 == f2 || f1.equals(f2)) {
            return true;
        }
        String f1Path = f1.getCanonicalPath();
        String f2Path = f2.getCanonicalPath();
        return f1Path.equals(f2Path);
    }

    /**
     * 两个文件是否一样
     * @param f1 文件1
     * @param f2 文件2
     * @param defVal 异常时返回结果
     * @return true，是；false，否（包括IOException时）
     */
    public static boolean isSameFile(File f1, File f2, boolean defVal) {
        // defVal is returned only when canonicalisation throws.
        try {
            return isSameFile(f1, f2);
        } catch (IOException e) {
        }
        return defVal;
    }

    /**
     * Normalises the path through split and joins its segments with "/". The leading slash is
     * dropped, so "/a/./b/../c" becomes "a/c". A blank path gives "".
     */
    public static String processSimpleFileName(String path) {
        if (StringUtils.isBlank(path)) {
            return "";
        }
        Stack<String> stack = new Stack<String>();
        split(path, stack);
        String dst = TextUtils.join("/", stack);
        return dst;
    }

    /**
     * Compares normalised segment lists without touching the file system. "/a/b" and "a//b/" both
     * split to [a, b] and therefore match.
     */
    public static boolean isSameFileSimple(String fp1, String fp2) {
        if (fp1.equals(fp2)) {
            return true;
        }
        Stack<String> fs1 = new Stack<String>();
        Stack<String> fs2 = new Stack<String>();
        split(fp1, fs1);
        split(fp2, fs2);
        return fs1.equals(fs2);
    }

    public static boolean isSameFileSimple(File f1, File f2) {
        if (f1 == f2 || f1.equals(f2)) {
            return true;
        }
        // Absolute paths are compared first, and then their normalised segment lists. Symbolic
        // links are not resolved, unlike isSameFile.
        String f1Path = f1.getAbsolutePath();
        String f2Path = f2.getAbsolutePath();
        if (f1Path.equals(f2Path)) {
            return true;
        }
        Stack<String> fs1 = new Stack<String>();
        Stack<String> fs2 = new Stack<String>();
        split(f1Path, fs1);
        split(f2Path, fs2);
        return fs1.equals(fs2);
    }

    /**
     * Like processSimpleFileName, but joins with the platform separator. An empty segment list
     * gives "", and any failure while splitting gives null.
     */
    public static final String getFileSimplePath(String filePath)  {
        Stack<String> stack = new Stack<String>();
        try {
            split(filePath, stack);
            if (stack.isEmpty()) {
                return "";
            }
            StringBuilder dst = new StringBuilder();
            int size = stack.size();
            for (int i = 0; i < size; ++i) {
                dst.append(stack.elementAt(i));
                if (i != (size - 1)) {
                    dst.append(File.separator);
                }
            }
            return dst.toString();
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * 按"/"拆分路径到栈中，忽略空段和"."，".."弹出上一段
     */
    private static void split(String fp, Stack<String> stack) {
        // start marks where the current segment begins. A "/" found right at start means an empty
        // segment, as with a leading or doubled slash, and it is skipped. For example,
        // "/a/./b/../c" pushes a, skips ".", pushes b, pops it for "..", then pushes the tail c,
        // leaving [a, c].
        int start = 0;
        int end = 0;
        for (int index = 0; index < fp.length(); ++index) {
            if (fp.charAt(index) == '/') {
                if (index == start) {
                    start = index + 1;
                    continue;
                }
                end = index;
                String val = fp.substring(start, end);
                if (val.equals(".")) {
                    start = index + 1;
                    continue;
                }
                if (val.equals("..")) {
                    stack.pop();
                } else {
                    stack.push(val);
                }
                start = index + 1;
            }
        }
        // Text after the final slash is pushed as the last segment.
        if (start < fp.length()) {
            String val = fp.substring(start);
            stack.push(val);
        }
    }
    /**
     * 以系统格式来表示文件长度
     */
    private String formatSize(Context context, String size) {
        // Parses the string as a byte count, so non-numeric input throws NumberFormatException. It
        // then uses the system's localized size style.
        return Formatter.formatFileSize(context, Long.parseLong(size));
    }

    /**
     * 格式化文件大小
     * @param file 文件
     * @return 文件大小
     */
    public static String FormatFileSize(File file){
        // Uses the compact B/KB/MB/GB format. A missing file has length 0 and shows "0B".
        return formatSize(file.length());
    }

    /**
     * 以最简单的格式来表示文件长度，如 1.2MB
     *
     * @param fileLength
     *            文件长度，单位byte
     * @return 格式化后的文件长度
     */
    public static String formatSize(long fileLength) {
        String strSize;
        // "#.0" always keeps one decimal place. For example, 1536 bytes becomes 1536/1024 = 1.5,
        // shown as "1.5KB", and 1024 bytes shows as "1.0KB".
        DecimalFormat df = new DecimalFormat("#.0");
        if (fileLength != 0) {
            // Thresholds are powers of 1024. For example, 2,621,440 bytes falls in the MB range
            // and gives "2.5MB". Values below 1024 are shown as whole bytes.
            if (fileLength < 1024) {
                strSize = String.valueOf(fileLength) + "B";
            } else if (fileLength < 1048576) {
                strSize = df.format((double) fileLength / 1024) + "KB";
            } else if (fileLength < 1073741824) {
                strSize = df.format((double) fileLength / 1048576) + "MB";
            } else {
                strSize = df.format((double) fileLength / 1073741824) + "GB";
            }
        } else
            strSize = "0B";
        return strSize;
    }

    /**
     * 判断文件是否为用户指定格式文件
     *
     * @param file    文件
     * @param formats 格式后缀名，不带"."
     * @return true，是指定格式；false，否
     */
    public static boolean isSpecifyFormatFile(File file, String... formats) {
        String fileName = file.getName();
        // Names starting with "." never match.
        if (!fileName.startsWith(".")) {
            int index = fileName.lastIndexOf(".");
            // With no dot, lastIndexOf gives -1, and the increment makes the whole name the
            // suffix. So a file named "txt" matches format "txt". Matching ignores case, so
            // "a.TXT" matches "txt".
            ++index;
            try {
                String suffix = fileName.substring(index);
                for (String format : formats) {
                    if (suffix.equalsIgnoreCase(format)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 统计符合后缀名条件的文件数
     * 同时统计文件夹
     * 不统计"."开头的文件
     *
     * @param dir    文件浏览的路径
     * @param extArr 统计的后缀名
     * @return 文件数
     */
    public static int getMatchConditionFileNumber(File dir, String... extArr) {
        int count = 0;
        // Hidden entries are filtered out during listing. Every remaining directory is counted
        // regardless of extension, and files are counted only when their suffix matches.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileName = file.getName();
                return !fileName.startsWith(".");
            }
        });

        // An unreadable or non-directory dir lists as null and counts 0.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ++count;
                } else if (FileUtils.isSpecifyFormatFile(file, extArr)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * 列出目录中文件，包括文件夹
     * 不显示"."开头的文件和文件夹，以及名称包含应用包名的文件
     *
     * @param dir 文件浏览目录
     * @return 过滤后的文件列表
     */
    public static File[] filterSortFileByName(File dir) {
        // Only filtering is applied, and the order is whatever listFiles returns. Hidden names and
        // names containing the app's package name are excluded. The result is null when dir cannot
        // be listed.
        File[] allFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileName = file.getName();
                return (!fileName.startsWith(".") && !fileName.contains(IflyHelper.getPackageName()));
            }
        });

        return allFiles;
    }

    /**
     * 获取没有后缀的文件名称
     *
     * @param f 文件
     * @return 不带后缀的文件名
     */
    public static String getFileNameWithoutSuffix(File f) {
        // Removes only the last extension, so "a.b.c" gives "a.b". A hidden name like ".bashrc"
        // gives "".
        String fileName = f.getName();
        if (fileName.contains(".")) {
            int end = fileName.lastIndexOf(".");
            return fileName.substring(0, end);
        }
        return fileName;
    }

    /**
     * Returns true once compress runs without throwing, whatever compress itself returns. A null
     * bitmap returns false without creating a file.
     */
    public static boolean compressBitmap(Bitmap bitmap, String filename, Bitmap.CompressFormat format, int quility) {
        boolean result = false;
        if (bitmap != null) {
            FileOutputStream out = null;
            try{
                out = new FileOutputStream(filename);
                bitmap.compress(format, quility, out);
                result = true;
            }catch(Throwable t){
            }finally{
                closeObj(out);
            }
        }
        return result;
    }

    /**
     * Queries one row from a content URI. With filePathOnly true, the DATA column comes first and
     * the path is read. Otherwise mFilePath stays null.
     */
    public static SimpleFileInfo queryFileInfoFromContentUri(Uri uri, ContentResolver cr, boolean filePathOnly) {
        Cursor cursor = null;
        try {
            String[] proj = filePathOnly?
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME}
                        :new String[]{MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME};
            // A null cursor or any column lookup failure is caught by the Throwable handler, and
            // the method returns null.
            cursor = cr.query(uri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                String filePath = null;
                if (filePathOnly) {
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    filePath = cursor.getString(column_index);
                }
                // base shifts the column indices by one when DATA leads the projection, so SIZE
                // and DISPLAY_NAME are read at positions base and base+1.
                int base = filePathOnly ? 1 : 0;
                int column_index = cursor.getColumnIndexOrThrow(proj[base]);
                long fileSize = cursor.getLong(column_index);
                column_index = cursor.getColumnIndexOrThrow(proj[base + 1]);
                String fileName = cursor.getString(column_index);
                return new SimpleFileInfo(filePath, fileName, fileSize);
            }
            // An empty result set also returns null.
            return null;
        }  catch (Throwable t) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }
    public static String getFilenameFromUri(String uri){
        // Gives the decoded last path segment, or null when the URI has no path.
        return Uri.parse(uri).getLastPathSegment();
    }
    /**
     * Immutable holder for the three queried values.
     */
    public static final class SimpleFileInfo {
        public final String mFilePath;
        public final String mDisplayName;
        public final long mFileLength;
        public SimpleFileInfo(String path, String displayName, long fileLength) {
            mFilePath = path;
            mDisplayName = displayName;
            mFileLength = fileLength;
        }
        /**
         * Returns a new instance with the replaced path and leaves this one unchanged.
         */
        public SimpleFileInfo setFilePath(String path) {
            return new SimpleFileInfo(path, mDisplayName, mFileLength);
        }
    }
}
