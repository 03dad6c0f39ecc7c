/*
 * Static helpers for files on Android: they read names and extensions from paths, copy files,
 * directories and assets, delete trees, move data between streams, byte arrays, strings,
 * serialized objects and files, checksum the file sizes in a tree, and pick unused file-name
 * prefixes. Most copy paths end in the five-argument writeStreamToFile(File, ...). That method
 * creates missing parent directories, refuses existing files unless overwrite or append is set,
 * and deletes partial output on failure. Many methods swallow I/O exceptions and report failure as
 * false, null or an empty array. The class keeps no mutable state; each call is independent.
 */
package com.iflytek.drip.filetransfersdk.util.files;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.zip.Adler32;

/**
 * <b>Note</b> : Most methods in this class won't work inside the main looper
 * thread, because they're doing file IO, thus block the operation. Performing
 * these operation inside them main looper thread may cause ANR.
 * </p>
 *
 */
public final class FileUtils2 {

    private FileUtils2() {
        // utility class
    }

    // file name
    public static String getFileName(String src) {
        // Keeps only the text after the last separator, so "a/b/c.txt" gives "c.txt" and "a/b/"
        // gives an empty string. A null input returns null.
        String name = null;
        if (src != null) {
            if (src.contains(File.separator)) {
                name = src.substring(src.lastIndexOf(File.separator) + 1);
            } else {
                name = src;
            }
        }
        return name;
    }

    // path operation
    public static String getDataDirPath(Context context) {
        // Uses the parent of the app's files directory. The package-name path is used only when
        // getFilesDir() returns null, and that fallback ends with a separator while the normal
        // result does not.
        return context.getFilesDir() != null ? context.getFilesDir().getParent()
                : "/data/data/" + context.getPackageName() + "/";
    }

    public static String getFilesDirPath(Context context) {
        // Same fallback rule as getDataDirPath, but returns the files directory itself.
        return context.getFilesDir() != null ? context.getFilesDir().getAbsolutePath()
                : "/data/data/" + context.getPackageName() + "/files";
    }

    public static File getFilesDir(Context context) {
        // Uses the package name to build the fallback only when the context has no files
        // directory.
        File dir = context.getFilesDir();
        return dir != null ? dir : new File("data/data/" + context.getPackageName() + "/files");
    }

    public static boolean isFileExists(String path) {
        // A null or empty path returns false without touching the file system.
        return !TextUtils.isEmpty(path) && (new File(path)).exists();
    }

    public static boolean isImageFile(String src) {
        // Names without a dot, or ending in a dot, are rejected first, so the extension taken
        // below always has at least one character.
        if (TextUtils.isEmpty(src) || !src.contains(".") || src.endsWith(".")) {
            return false;
        }
        // Takes the text after the last dot, so "a.tar.png" gives "png". "photo.JPG" gives "JPG",
        // which matches "jpg" because the comparison ignores case.
        String extension = src.substring(src.lastIndexOf(".") + 1, src.length());

        for (String e : IMAGE_EXTENSIONS) {
            if (extension.equalsIgnoreCase(e)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExtension(String path) {
        // Same test as isImageFile: "a.txt" and ".bashrc" count as having an extension; "a", "a."
        // and null do not.
        if (TextUtils.isEmpty(path) || !path.contains(".") || path.endsWith(".")) {
            return false;
        }
        return true;
    }

    public static String getFileExtension(String fileName) {
        String ext = null;
        // fileName must not be null. The result is null when there is no dot or the dot is the
        // last character; "archive.tar.gz" gives "gz".
        int pos = fileName.lastIndexOf('.');
        if (-1 != pos) {
            if (pos + 1 != fileName.length()) {
                ext = fileName.substring(pos + 1);
            }
        }
        return ext;
    }

    public static String getFileNameNoExtension(String fileName) {
        // Cuts at the last dot only, so "a.tar.gz" becomes "a.tar". Names that fail hasExtension,
        // including null, are returned unchanged.
        if (hasExtension(fileName)) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * Copies a file or a whole directory tree. The result is true only if every entry reached
     * copies successfully.
     */
    public static boolean copyPath(String srcPath, String desPath,
                                   boolean overwriteSub) {
        boolean result = false;
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(desPath)) {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                return false;
            }
            if (srcFile.isDirectory()) {
                // The separators are added so that child names can be joined by simple
                // concatenation in the recursive call below.
                if (!srcPath.endsWith(File.separator)) {
                    srcPath += File.separator;
                }
                if (!desPath.endsWith(File.separator)) {
                    desPath += File.separator;
                }
                String[] fileList = srcFile.list();
                // An empty source directory yields true without any destination directory being
                // created, because destination folders only appear as parents of copied files.
                result = true;
                for (String file : fileList) {
                    // After the first failure the loop keeps iterating but copies nothing more, so
                    // the remaining entries are skipped and false is returned.
                    if (result) {
                        result = copyPath(srcPath + file, desPath + file, overwriteSub);
                    } else {
                        result = false;
                    }
                }
            } else {
                result = copyFile(srcPath, desPath, overwriteSub);
            }
        }
        return result;
    }

    public static boolean copyFile(String srcFile, String desFile,
                                   boolean overwriteSub) {
        if (srcFile == null || desFile == null) {
            return false;
        }
        File src = new File(srcFile);
        if (!src.exists() || !src.isFile()) {
            return false;
        }
        try {
            File des = new File(desFile);
            // If source and destination resolve to the same file, the method reports success
            // without copying. Opening the destination for writing would otherwise truncate the
            // source before it is read.
            if (src.getCanonicalPath().equalsIgnoreCase(des.getCanonicalPath())) {
                return true;
            }
        } catch (IOException e) {
        } catch (NoSuchElementException e) {
            return true;
        }

        boolean result = true;
        InputStream is = null;
        try {
            is = new FileInputStream(src);
            // closeStream is true, so the stream is closed inside the call; the close in the
            // finally block also covers the path where opening failed. If the destination exists
            // and overwriteSub is false, this returns false.
            result = writeStreamToFile(desFile, is, true, overwriteSub);
        } catch (FileNotFoundException e) {
            result = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Asset paths are relative, so the leading and trailing separators on srcPath are dropped; the
     * trailing separator on desPath is dropped because each relative path below begins with one.
     * Example: srcPath "/fonts/", desPath "/sdcard/x/" and an asset "a.ttf" read "fonts/a.ttf" and
     * write "/sdcard/x/a.ttf".
     */
    public static boolean copyAssets(Context context, String srcPath, String desPath,
                                     boolean overwriteSub) {
        boolean result = false;
        if (srcPath != null && desPath != null) {
            if (srcPath.startsWith(File.separator)) {
                srcPath = srcPath.substring(1);
            }
            if (srcPath.endsWith(File.separator)) {
                srcPath = srcPath.substring(0, srcPath.length() - 1);
            }
            if (desPath.endsWith(File.separator)) {
                desPath = desPath.substring(0, desPath.length() - 1);
            }
            result = copyAssetsRecursive(context, srcPath, desPath, "", overwriteSub);
        }
        return result;
    }

    /**
     * relativePath starts as "" and gains separator plus name at each level. The asset path and
     * the destination path are both the base plus this same suffix.
     */
    private static boolean copyAssetsRecursive(Context context, String baseParentPath,
                                               String baseDesPath,
                                               String relativePath, boolean overwriteSub) {
        boolean result = false;
        String rpath = baseParentPath + relativePath;
        try {
            // AssetManager.list returns the children of an asset directory. An empty list is taken
            // to mean a plain file, which is then opened directly.
            String[] fileList = context.getAssets().list(rpath);
            if (fileList.length > 0) {
                for (String file : fileList) {
                    copyAssetsRecursive(context, baseParentPath, baseDesPath,
                            relativePath + File.separator + file, overwriteSub);
                }
                // A directory reports true whatever its children returned, so failures below the
                // top level are not passed up.
                result = true;
            } else {
                String desPath = baseDesPath.concat(relativePath);
                InputStream is = null;
                try {
                    is = context.getAssets().open(rpath);
                    // closeStream is false here, so this method closes the stream itself in the
                    // finally block below.
                    result = writeStreamToFile(desPath, is, false, overwriteSub);
                } catch (IOException e) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Children are removed first because File.delete cannot remove a non-empty directory. The
     * result is true whenever the path existed, even if some deletions failed. It is false only
     * for null or a missing path.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child != null) {
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
        }
        fileOrDirectory.delete();
        return true;
    }

    public static boolean deletePath(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return deleteRecursively(file);
    }

    /**
     * Returns false if either path is null or the asset cannot be opened. With append set, data is
     * added to an existing file instead of replacing it.
     */
    public static boolean copyAssetToFile(Context ctx, String assetPath, String path,
                                          boolean append, boolean overwrite) {
        boolean result = false;
        if (assetPath == null || path == null) {
            return false;
        }
        try {
            InputStream is = ctx.getAssets().open(assetPath);
            result = FileUtils2.writeStreamToFile(path, is, true, overwrite, append);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * The caller owns the returned stream and must close it. The result is null when ctx is null,
     * the path is empty, or the asset cannot be opened.
     */
    public static InputStream openAsset(Context ctx, String assetPath) {
        InputStream is = null;
        if (ctx != null && !TextUtils.isEmpty(assetPath)) {
            try {
                is = ctx.getAssets().open(assetPath);
            } catch (IOException e) {
            }
        }
        return is;
    }

    /**
     * Compute an Adler32 checksum over the sizes of the files under
     * <tt>absPath</tt>.
     *
     * @param absPath   file path, can be a directory
     * @param excludefN the file name (excluding parent dir) that checksum is not
     *                  calculated from, null if none
     * @return the checksum of a directory
     */
    public long computeChecksum(String absPath, String excludefN) {
        // Only file lengths enter the sum, not file contents, so edits that keep every size the
        // same give the same value. A missing or empty path gives 0. An existing empty directory
        // gives 1, the starting value of Adler32.
        long checksum = 0l;
        if (!TextUtils.isEmpty(absPath)) {
            File targetF = new File(absPath);
            if (targetF.exists()) {
                Adler32 digester = new Adler32();
                // One 8-byte buffer is reused for every file in the recursion instead of
                // allocating one per file.
                byte[] longBuffer = new byte[8];
                updateChecksum(digester, targetF, longBuffer, new FileNameComparator(this), excludefN);
                checksum = digester.getValue();
            }
        }
        return checksum;
    }

    private static void updateChecksum(Adler32 digester, File file,
                                       byte[] longBuffer, Comparator<File> fileComparator,
                                       String excludefN) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                // Sorting with the given comparator makes the checksum independent of the order in
                // which listFiles happens to return entries.
                Arrays.sort(files, fileComparator);
                for (File f : files) {
                    updateChecksum(digester, f, longBuffer, fileComparator, excludefN);
                }
            }
        } else if (excludefN == null || !excludefN.equals(file.getName())) {
            writeLongToBytes(longBuffer, file.length());
            digester.update(longBuffer);
        }
    }

    private static void writeLongToBytes(byte[] buffer, long l) {
        for (int i = 0; i < 8; i++) {
            // Writes big-endian: i = 0 shifts by 56 to get the top byte. 258 (0x0102) becomes
            // {0,0,0,0,0,0,1,2}; subtraction binds tighter than the shift.
            buffer[i] = (byte) ((l >> 64 - ((i + 1) * 8)) & 0xFF);
        }
    }

    public static byte[] longToBytes(long l) {
        byte[] result = new byte[8];
        writeLongToBytes(result, l);
        return result;
    }

    /**
     * The size comes from available() on a freshly opened stream. The result is 0 when the file
     * cannot be opened or the call fails.
     */
    public static long getFileSize(File f) {
        long size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        return size;
    }

    public static boolean writeStreamToFile(File f, InputStream is, boolean closeStream,
                                            boolean overwrite) {
        boolean result = false;
        // An existing file is rejected up front unless overwrite is set; append is passed as
        // false, so an existing file is truncated.
        if (f != null && is != null && (overwrite || !f.exists())) {
            result = writeStreamToFile(f, is, closeStream, overwrite, false);
        }
        return result;
    }


    /**
     * @param path
     * @param is
     * @return 是否保存成功
     */
    public static boolean writeStreamToFile(String path, InputStream is, boolean closeStream,
                                            boolean overwrite) {
        // Does no existence check of its own; the five-argument overload decides whether an
        // existing file may be replaced.
        boolean result = false;
        if (path != null && is != null) {
            result = writeStreamToFile(new File(path), is, closeStream, overwrite, false);
        }
        return result;
    }

    /**
     * 将 InputStream 写入到路径 path 所指的文件中
     *
     * @param path 保存的文件路径
     * @param is   需要保存的输入流
     * @return 是否保存成功
     */
    public static boolean saveStream(String path, InputStream is) {
        // Unlike writeStreamToFile, this always truncates, creates no parent directories and never
        // closes the input stream. A missing parent directory makes the open fail and returns
        // false.
        boolean result = false;
        if (path != null && is != null) {
            File f = new File(path);

            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();

                result = true;
            } catch (Exception ex) {
                // A partly written file is deleted, so a failed save leaves no file behind.
                if (f.isFile()) {
                    deletePath(path);
                }
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static boolean writeStreamToFile(String path, InputStream is, boolean closeStream,
                                            boolean overwrite, boolean append) {
        boolean result = false;
        if (path != null && is != null) {
            result = writeStreamToFile(new File(path), is, closeStream, overwrite, append);
        }
        return result;
    }

    /**
     * Shared writer behind the copy and stream helpers. An existing file is written only if
     * overwrite or append is set. A new file gets its missing parent directories created first.
     */
    public static boolean writeStreamToFile(File f, InputStream is, boolean closeStream,
                                            boolean overwrite, boolean append) {
        boolean result = false;
        if (f != null && is != null) {
            boolean existed = f.exists();
            if (existed) {
                if (!overwrite && !append) {
                    return false;
                }
            } else {
                String parentPath = f.getParent();
                if (parentPath != null) {
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                }
            }

            OutputStream os = null;
            try {
                // When append is false, FileOutputStream truncates an existing file, which is what
                // overwrite relies on.
                os = new FileOutputStream(f, append);
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();

                result = true;
            } catch (Exception ex) {
                // Partial output is deleted unless this was an append to a file that already
                // existed. In that case the original content is kept, along with any bytes
                // appended before the failure.
                if (f.isFile() && (!append || !existed)) {
                    deleteRecursively(f);
                }
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                }

                // The input stream is closed only on request, and only once the try block has run.
                // The early return for a refused existing file skips this.
                if (closeStream) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    public static boolean writeObjectToFile(File f, Object o, boolean overwriteExistingFile) {
        boolean result = false;
        if (f != null && o != null) {
            // With overwrite allowed, the old file is deleted before serializing, so a failed
            // write leaves no previous content behind.
            if (f.exists()) {
                if (!overwriteExistingFile) {
                    return result;
                }
                f.delete();
            }

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            try {
                f.createNewFile();
                fos = new FileOutputStream(f);
                oos = new ObjectOutputStream(fos);
                // An object that is not Serializable throws NotSerializableException, an
                // IOException, and the method returns false.
                oos.writeObject(o);
                oos.flush();
                result = true;
            } catch (FileNotFoundException e) {
            } catch (StreamCorruptedException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static boolean writeObjectToFile(String path, Object o, boolean overwriteExistingFile) {
        boolean result = false;
        if (path != null && o != null) {
            result = writeObjectToFile(new File(path), o, overwriteExistingFile);
        }
        return result;
    }

    public static Object readObjectFromFile(File f) {
        Object result = null;
        if (f != null && f.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                ois = new ObjectInputStream(fis);
                // The caller must cast the result. null means the file was missing or could not be
                // opened, read or matched to a loaded class.
                result = ois.readObject();
            } catch (FileNotFoundException e) {
            } catch (StreamCorruptedException e) {
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalArgumentException e) {
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static Object readObjectFromFile(String path) {
        return path == null ? null : readObjectFromFile(new File(path));
    }

    public static Object readObject(InputStream is) {
        Object result = null;
        if (is != null) {
            ObjectInputStream ois = null;
            try {
                // Closing the ObjectInputStream also closes the caller's stream. If the
                // constructor itself throws, ois stays null and the given stream is left open.
                ois = new ObjectInputStream(is);
                result = ois.readObject();
            } catch (StreamCorruptedException e) {
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    public static String readAsset(Context ctx, String path) {
        String result = null;
        // openAsset may return null; readStreamToBytes then returns null, and so does this method.
        // The bytes are decoded with the platform default charset.
        byte[] data = FileUtils2.readStreamToBytes(FileUtils2.openAsset(ctx, path), true);
        if (data != null) {
            result = new String(data);
        }
        return result;
    }

    public static String readFileToString(File target) {
        String result = null;
        // Directories and missing files give null rather than an exception.
        if (target != null && target.exists() && !target.isDirectory()) {
            byte[] data = readFileToBytes(target);
            if (data != null) {
                result = new String(data);
            }
        }
        return result;
    }

    public static String readFileToString(String path) {
        return TextUtils.isEmpty(path) ? null : readFileToString(new File(path));
    }

    public static byte[] readFileToBytes(File target) {
        byte[] data = null;

        if (target != null && target.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(target);
                // readStreamToBytes already closes the stream; the close in the finally block only
                // matters when opening failed.
                data = readStreamToBytes(fis, true);
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return data;
    }

    public static byte[] readFileToBytes(String path) {
        return path == null ? null : readFileToBytes(new File(path));
    }

    /**
     * Buffers the whole stream in memory. An empty stream gives an empty array; a read error gives
     * null.
     */
    public static byte[] readStreamToBytes(InputStream is, boolean closeStream) {
        byte[] result = null;
        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            try {
                while ((bytesRead = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
                result = baos.toByteArray();
            } catch (IOException e) {
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                }

                if (closeStream) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return result;
    }

    public static boolean writeBytesToFile(String path, byte[] data, boolean overwriteExistingFile,
                                           boolean append) {
        boolean result = false;
        if (path == null || data == null) {
            return result;
        }
        File target = new File(path);
        // An existing file is left alone unless overwriting or appending is allowed.
        if (target.exists() && !overwriteExistingFile && !append) {
            return result;
        }

        FileOutputStream fos = null;
        try {
            // No parent directories are created, so a missing parent makes createNewFile throw and
            // the method returns false.
            target.createNewFile();
            fos = new FileOutputStream(target, append);
            fos.write(data);
            fos.flush();
            result = true;
        } catch (FileNotFoundException e) {
        } catch (StreamCorruptedException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    public static boolean writeStringToFile(String data, String path, boolean append) {
        // overwriteExistingFile is false, so without append an existing file is never replaced.
        // data must not be null. The text is encoded with the default charset.
        return writeBytesToFile(path, data.getBytes(), false, append);
    }

    public static int[] readIntArray(DataInputStream in) throws IOException {
        int[] array = null;
        // Reads the layout written by writeIntArray: a presence flag, then a count, then that many
        // ints. A false flag gives null.
        boolean hasRecord = in.readBoolean();
        if (hasRecord) {
            int size = in.readInt();
            array = new int[size];
            for (int i = 0; i < size; i++) {
                array[i] = in.readInt();
            }
        }

        return array;
    }

    public static void writeIntArray(DataOutputStream out, int[] ar) throws IOException {
        // A null array is written as a single false byte. For {7, 9} the output is true, 2, 7, 9:
        // 1 + 4 + 4 + 4 = 13 bytes.
        boolean hasRecord = ar == null ? false : true;
        out.writeBoolean(hasRecord);
        if (hasRecord) {
            int size = ar.length;
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeInt(ar[i]);
            }
        }
    }

    public static PrintWriter getPrintWriter(String path, boolean overwrite) {
        // An empty or null path gives null.
        return TextUtils.isEmpty(path) ? null : getPrintWriter(new File(path), overwrite);
    }

    public static PrintWriter getPrintWriter(File file, boolean overwrite) {
        // An existing regular file is opened only when overwrite is true, otherwise null is
        // returned. A directory passes this test but fails to open, which also gives null. The
        // caller must close the writer.
        if (file != null && (!file.exists() || !file.isFile() || overwrite)) {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                // PrintWriter(File) truncates an existing file.
                return new PrintWriter(file);
            } catch (FileNotFoundException e) {
            }
        }

        return null;
    }

    /**
     * 将bytes保存至指定路径
     *
     * @param bytes
     * @param path
     */
    public static void saveBytesToFile(byte[] bytes, String path) {
        ByteArrayInputStream in = null;
        FileOutputStream out = null;
        File file = new File(path);
        // Missing parent directories are created first. Write errors are swallowed, and the void
        // return leaves the caller no way to detect them.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            in = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();

        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Never returns null. A missing file or a read error gives an empty array, which looks the
     * same as an empty file.
     */
    public static byte[] readFileBytesOrEmpty(String path) {
        File file = new File(path);
        if (file.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream(2048);
                int len = 0;
                byte[] bs = new byte[8192];
                while ((len = in.read(bs)) != -1) {
                    out.write(bs, 0, len);
                }
                out.flush();
                return out.toByteArray();
            } catch (IOException e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return new byte[0];
    }

    /**
     * 查找是否存在相同前缀的文件，有则生成不存在的前缀
     *
     * @param originalPrefix 原始前缀
     * @param suffix1
     * @param suffix2
     * @return
     */
    public static String findAvailablePrefix(String originalPrefix, String suffix1, String suffix2) {
        String target = originalPrefix;
        String file1 = target + suffix1;
        String file2 = target + suffix2;
        // A prefix counts as free only if neither suffixed file exists. For "rec", ".pcm" and
        // ".txt", the first candidates after "rec" are "rec-1", "rec-2" and so on.
        if (new File(file1).exists() || new File(file2).exists()) {
            String prefix = target + NAME_SEPARATOR;
            // Seeding with uptime makes the random steps differ between calls.
            Random rand = new Random(SystemClock.uptimeMillis());
            /**
             * 对前缀名+序号的格式进行测试，不行再添加10位数，最大尝试999999999
             */
            for (int i = 1, l = 1; l < 1000000000; l *= 10) {
                for (int j = 0; j < 9; j++) {
                    target = prefix + i;
                    file1 = target + suffix1;
                    file2 = target + suffix2;
                    if (!(new File(file1).exists()) && !(new File(file2).exists())) {
                        return target;
                    } else {
                        // While l is 1, nextInt(1) is 0, so the first round tests "-1" to "-9" in
                        // order. Later rounds jump ahead by 1 to l, spreading candidates over
                        // larger numbers.
                        i = i + 1 + rand.nextInt(l);
                    }
                }
            }
            return null;
        } else {
            return target;
        }
    }

    public static void createDirectory(String dir) {
        File file = new File(dir);
        // The result of mkdirs is ignored, so failure to create the directory goes unreported.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 在目录中创建文件，如果目录或文件不存在则创建
     *
     * @param dir      文件目录
     * @param fileName 文件名
     * @return 创建完成后文件是否存在返回true, 否则返回false;
     */
    public static boolean createFileInDir(String dir, String fileName) {
        File dirFile = new File(dir);
        /** 目录不存在则创建 */
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Returns true also when the file was already there, as createFile does.
        return createFile(dir + File.separator + fileName);
    }

    /**
     * 创建文件，若文件不存在
     *
     * @param path
     * @return true 创建文件成功或文件已经存在，false 创建文件失败
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // Fails with false if the parent directory is missing or the file cannot be
                // created.
                return file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Placed between the original prefix and the counter in findAvailablePrefix.
     */
    private static final String NAME_SEPARATOR = "-";
    /**
     * Stored in lower case; isImageFile compares them without regard to case.
     */
    private static final String[] IMAGE_EXTENSIONS = {"png", "gif", "jpg", "ico", "tiff", "tif",
            "bmp", "dib", "jfif", "jpe", "jpeg"};
}
