/*
 * Static helpers for files on an Android device: they read and write strings, bytes, streams and
 * serialized objects, copy files and asset trees, delete files and directory trees, locate the
 * app's files and cache directories, edit text files line by line, read a stream in fixed-size
 * blocks, and unpack zip streams. The copy and stream-saving helpers end in the five-argument
 * saveStreamToFile, which does the writing and cleans up after a failed write. Deletion goes
 * through deleteDirectory and the private deleteFile(String), which recurse over a tree. There is
 * no mutable shared state, only constants. Most failures are swallowed and reported as false,
 * null, 0 or an empty array instead of an exception.
 */
package com.iflytek.ys.core.util.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class provides operations about file
 *
 */
public final class FileUtils {

	public static final String TAG = "FileUtils";
	/**
	 * Chunk size in bytes for the copy loops that move data from a stream to a file.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192; // 8K
	/**
	 * Put between the base name and the sequence number by chooseUniqueFilename, giving names such
	 * as "base-1".
	 */
	private static final String FILENAME_SEQUENCE_SEPARATOR = "-";
	/**
	 * Upper bound on the block size in readBlockBytesFromStream; a larger requested size is cut
	 * down to this.
	 */
	private static final int MAX_BUFFER_SIZE = 204800; // 200KB
	/**
	 * Upper bound on how many bytes readString loads, whatever maxLen asks for.
	 */
	private static final int MAX_BUFFER_LEN = 1024 * 1024 * 4; // 4MB

	/**
	 * Extensions without the leading dot; isImageFileName compares them ignoring case.
	 */
	private static final String[] IMAGE_FILE_SUFFIX = { "png", "gif", "jpg", "ico",
			"tiff", "tif","bmp","dib","jfif","jpe","jpeg" };

	/**
	 * Private constructor, so the class cannot be instantiated from outside.
	 */
	private FileUtils() {
	}

	/**
	 * 获取文件可用空间
	 * 
	 * @param file
	 * @return
	 */
	public static long getFileAvailableSize(File file) {
		// Result is in bytes and is 0 if StatFs fails, for example when the path does not exist.
		long size = 0;
		try {
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are long, so the product cannot overflow int; 1000 free blocks of 4096
			// bytes give 4,096,000.
			size = availableBlocks * blockSize;
		} catch (Exception e) {
			Logging.e(TAG, "getFileAvailableSize error: " + e.toString());
		}
		return size;
	}

	/**
	 * 获取文件大小
	 * @param pathname
	 * @return
	 */
	public static int getFileLenth(String pathname) {
		// Returns 0 both for a missing file and when opening or measuring it throws, so 0 does not
		// tell an empty file from an absent one.
		int len = 0;
		try {
			File file = new File(pathname);
			if (file.exists()) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				len = (int) raf.length();
				raf.close();
			}
		} catch (IOException e) {
			Logging.d(TAG, "getLogFileLenth file failed. " + pathname);
		}
		return len;
	}

	/**
	 * 文件是否存在且不为空
	 * 
	 * @param sourceFilePath
	 * @return
	 */
	public static boolean checkFileExist(String sourceFilePath) {
		// A regular file counts as present even when empty; a directory counts only when it has at
		// least one entry.
		boolean isFileExist = false;
		if (sourceFilePath == null) {
			Logging.d(TAG, "sourceFilePath is null");
		} else {
			try {
				File fi = new File(sourceFilePath);
				if (fi.exists()) {
					if (fi.isDirectory()) {
						if (fi.listFiles().length > 0) {
							isFileExist = true;
						}
					} else {
						isFileExist = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isFileExist;
	}

	/**
	 * 读取指定大小的文件
	 * 
	 * @param pathname
	 * @param maxLen
	 * @return
	 */
	public static String readString(String pathname, int maxLen) {
		// Decodes the bytes as UTF-8 and returns null if the file cannot be opened or read.
		File file = null;
		FileInputStream fs = null;
		String str = null;
		try {
			file = new File(pathname);
			fs = new FileInputStream(file);
			// The read size comes from available(). A positive maxLen lowers it: with maxLen 100
			// and a 1000-byte file, 100 bytes are read. A maxLen of 0 or less leaves it unchanged.
			int len = fs.available();
			if (maxLen > 0 && len > maxLen) {
				len = maxLen;
			}
			// Applied after the maxLen cap, so no call loads more than 4 MB whatever maxLen is.
			if (len > MAX_BUFFER_LEN) {
				Logging.d(TAG, "load file > MAX_LEN " + fs.available());
				len = MAX_BUFFER_LEN;
			}
			byte[] buffer = new byte[len];
			fs.read(buffer);
			str = new String(buffer, "utf-8");
		} catch (IOException e) {
			Logging.d(TAG, "load file failed. " + pathname);
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e2) {
					Logging.d(TAG, "load file failed. " + pathname);
				}
			}
		}
		return str;
	}

	/**
	 * 写入字符串到文件
	 * 
	 * @param pathname
	 * @param content
	 * @param isCover
	 *            是否覆盖原内容
	 * @return
	 */
	public static int writeString(String pathname, String content,
			boolean isCover) {
		// Returns the file's length in bytes after the write, or 0 when any step throws.
		File file = null;
		RandomAccessFile raf = null;
		int len = 0;
		try {
			file = new File(pathname);
			if (!file.exists()) {
				file.createNewFile();
			}
			raf = new RandomAccessFile(file, "rw");
			// With isCover the file is truncated first, so the seek below lands at 0 and the
			// content replaces the old data.
			if (isCover) {
				raf.setLength(0);
			}
			// Without isCover the write starts at the current end, so content is appended. An
			// existing 10-byte file plus "abc" returns 13.
			raf.seek(raf.length());
			raf.write(content.getBytes("utf-8"));
			len = (int) raf.length();
			raf.close();
		} catch (IOException e) {
			Logging.d(TAG, "save file failed. " + pathname);
		}
		return len;
	}

	/**
	 * A limit of 0 disables the maxLen cap, leaving only the 4 MB cap.
	 */
	public static String readString(String pathname) {
		return readString(pathname, 0);
	}

	/**
	 * 根据文件过滤方法,获取指定目录下文件名列表
	 * 
	 * @param dirPath
	 * @param filenameFilter
	 * @return
	 */
	public static String[] getStringsByFileFilrter(String dirPath,
			FilenameFilter filenameFilter) {
		// Returns null for a missing directory. It can also be null when the path exists but
		// cannot be listed.
		File dir = new File(dirPath);
		return dir.exists() ? dir.list(filenameFilter) : null;
	}

	/**
	 * 获取应用files目录文件路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getFilesParentDir(final Context context) {
		// If getFilesDir() yields null, a fixed path under /data/data built from the package name
		// is used instead.
		return context.getFilesDir() != null ? context.getFilesDir().getParent()
				: "/data/data/" + context.getPackageName() + "/";
	}

	/**
	 * 获取应用File目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getFilesDirStr(final Context context) {
		// Same fallback as getFilesParentDir, but it names the files directory itself.
		return context.getFilesDir() != null ? context.getFilesDir()
				.getAbsolutePath() : "/data/data/" + context.getPackageName()
				+ "/files";
	}

	/**
	 * 获取应用files目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getFilesDir(final Context context) {
		// The fallback path here has no leading slash, so it is relative to the process's working
		// directory.
		File file = context.getFilesDir();
		if (file == null) {
			file = new File("data/data/" + context.getPackageName() + "/files");
		}
		return file;
	}

	/**
	 * Returns application cache directory. Cache directory will be created on
	 * SD card <i>("/mnt/sdcard/Android/data/[app_package_name]/cache")</i> (if
	 * external location is preferred and the state of external storage is
	 * "mounted") or on device's file system.
	 *
	 * @param context
	 *            Application context
	 * @param preferExternal
	 *            Whether prefer external location for cache
	 * @return Cache {@link File directory}.
	 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		// Tries the external cache (only when preferred and storage is mounted), then the internal
		// cache, then a fixed path under /data/data. The first non-null result is returned.
		File appCacheDir = null;
		String externalStorageState = "";
		// If the state query throws one of these errors, the state stays "", which never equals
		// MEDIA_MOUNTED, so the external branch is skipped.
		try {
			externalStorageState = Environment.getExternalStorageState();
		} catch (NullPointerException
				| IncompatibleClassChangeError e) {
		}
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}

	/**
	 * check if current app have permission to write external storage
	 * @param context
	 * @return true if WRITE_EXTERNAL_STORAGE is granted otherwise false
	 */
	public static boolean hasExternalStoragePermission(Context context){
		// checkCallingOrSelfPermission grants if either the current IPC caller or this app holds
		// the permission.
		int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	public static File getExternalCacheDir(Context context) {
		// Returns null for a null context, and null when the directory is missing and mkdirs
		// fails.
		File dataDir = null;
		if (context != null) {
			dataDir = context.getExternalCacheDir();
			// When the platform gives no external cache dir, Android/data/<package>/cache on
			// external storage is built by hand, but only with write permission.
			if (dataDir == null && hasExternalStoragePermission(context)) {
				File appCacheDir = new File(new File(Environment.getExternalStorageDirectory(),
						"Android"), "data");
				dataDir = new File(new File(appCacheDir, context.getPackageName()), "cache");
			}
			if (dataDir != null) {
				if (!dataDir.exists()) {
					// An existing directory is returned as is; only a directory created here gets
					// the .nomedia marker below.
					if (!dataDir.mkdirs()) {
						Logging.w("", "Unable to create external cache directory");
						return null;
					}
					// 加上.nomedia文件，使媒体扫描忽略该目录
					try {
						// Failing to create the marker is logged only and does not stop the
						// directory being returned.
						new File(dataDir, ".nomedia").createNewFile();
					} catch (Exception e) {
						Logging.i("",
								"Can't create \".nomedia\" file in application external cache directory", e);
					}
				}
			}
		}
		return dataDir;
	}

	public static boolean isExist(String filePath) {
		// Null or empty input gives false without touching the file system.
		if (TextUtils.isEmpty(filePath))
			return false;
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 是否是图片描述文件，根据扩展名判断
	 * 
	 * @param fileName
	 *            文件名
	 * @return true 是图片描述文件 false 不是图片描述文件
	 */
	public static boolean isImageFileName(String fileName) {
		// Null, empty, names with no dot and names ending in a dot all give false before any
		// suffix is compared.
		boolean returnValue = false;
		if (TextUtils.isEmpty(fileName) || !fileName.contains(".")
				|| fileName.endsWith(".")) {
			return returnValue;
		}
		// Only the text after the last dot is checked: "photo.JPG" gives true, "a.png.zip" gives
		// false.
		int temp = fileName.lastIndexOf(".") + 1;
		String suffix = fileName.substring(temp, fileName.length());
		for (String str : IMAGE_FILE_SUFFIX) {
			if (suffix.equalsIgnoreCase(str)) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * 判断是否有扩展名
	 * 
	 * @param fileName
	 *            文件名
	 * @return true 有扩展名 false 无扩展名
	 */
	public static boolean isHasSuffix(String fileName) {
		// Any dot that is not the final character counts, so ".nomedia" and "a.b.c" both have a
		// suffix.
		return !TextUtils.isEmpty(fileName) && fileName.contains(".")
				&& !fileName.endsWith(".");
	}

	public static String getSuffixName(String fileName) {
		// Returns the text after the last dot without the dot, or null when there is no dot or the
		// dot is last. "a.tar.gz" gives "gz".
		String suffix = null;
		int index = fileName.lastIndexOf('.');
		if (-1 != index && (index + 1) != fileName.length()) {
			suffix = fileName.substring(index + 1);
		}
		return suffix;
	}

	public static String cutSuffix(String fileName) {
		// Only the last extension is removed: "a.b.txt" gives "a.b". Names without a suffix come
		// back unchanged.
		return FileUtils.isHasSuffix(fileName) ? fileName.substring(0,
				fileName.lastIndexOf(".")) : fileName;
	}

	/**
	 * 拷贝文件或目录
	 * 
	 * @param srcPath
	 * @param destPath
	 * @return
	 */
	public static boolean copyFile(String srcPath, String destPath,
			boolean isCover) {
		// Copies a single file, or a directory tree recursively, entry by entry. Empty paths and a
		// missing source give false.
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
			return false;
		}
		File src = new File(srcPath);
		if (!src.exists()) {
			return false;
		}
		if (src.isDirectory()) {
			// A trailing separator is added to both paths so that child names can be joined by
			// plain concatenation.
			if (!srcPath.endsWith(File.separator))
				srcPath = srcPath + File.separator;
			if (!destPath.endsWith(File.separator))
				destPath = destPath + File.separator;
			boolean isSuccess = true;
			String[] fileList = src.list();
			for (String fileName : fileList) {
				// Because of the && short-circuit, after the first failed entry the remaining
				// entries are not copied, and the result stays false.
				boolean status = isSuccess
						&& copyFile(srcPath + fileName, destPath + fileName,
								isCover);
				isSuccess = status ? true : false;
			}
			return isSuccess;
		} else {
			return copyRealFile(srcPath, destPath, isCover);
		}
	}

	/**
	 * 拷贝文件
	 * 
	 * @param srcPath
	 * @param destPath
	 * @param isCover
	 * @return
	 */
	public static boolean copyRealFile(String srcPath, String destPath,
			boolean isCover) {
		// Copying requires an existing regular file. The destination is replaced only when isCover
		// is set or it does not exist yet.
		if (srcPath == null || destPath == null) {
			return false;
		}
		File src = new File(srcPath);
		if (!src.exists() || !src.isFile()) {
			return false;
		}
		try {
			File dest = new File(destPath);
			// When source and destination resolve to the same canonical path, ignoring case,
			// nothing is copied and the result is true.
			if (src.getCanonicalPath().equalsIgnoreCase(
					dest.getCanonicalPath())) {
				return true;
			}
		} catch (IOException e) {
			// nothing
		} catch (NoSuchElementException e) {
			return true;
		}
		boolean isSuc = false;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(src);
			// isClose is true, so saveStreamToFile closes the stream; the close in finally below
			// is a second, harmless call.
			isSuc = saveStreamToFile(destPath, inputStream, true, isCover);
		} catch (FileNotFoundException e) {
			isSuc = false;
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return isSuc;
	}

	/**
	 * 拷贝Assets文件夹中文件
	 * 
	 * @param context
	 * @param srcPath
	 * @param destPath
	 * @param isCover
	 * @return
	 */
	public static boolean copyFileFromAssets(Context context, String srcPath,
			String destPath, final boolean isCover) {
		// Strips a leading and trailing separator from srcPath and a trailing one from destPath,
		// so that the recursive helper can append internalPath, which always starts with a
		// separator.
		boolean isSuc = false;
		if (srcPath != null && destPath != null) {
			// Example: src "/fonts/" and dest "/sdcard/x/" become "fonts" and "/sdcard/x". The
			// child "a.ttf" then maps to asset "fonts/a.ttf" and file "/sdcard/x/a.ttf".
			if (srcPath.startsWith(File.separator)) {
				srcPath = srcPath.substring(1);
			}
			if (srcPath.endsWith(File.separator)) {
				srcPath = srcPath.substring(0, srcPath.length() - 1);
			}
			if (destPath.endsWith(File.separator)) {
				destPath = destPath.substring(0, destPath.length() - 1);
			}
			isSuc = copyFileFromAssets(context, srcPath, destPath, "", isCover);
		}
		return isSuc;
	}

	/**
	 * 拷贝Assets文件夹中文件
	 * 
	 * @param context
	 * @param srcPath
	 * @param destPath
	 * @param internalPath
	 * @param isCover
	 * @return
	 */
	private static boolean copyFileFromAssets(final Context context,
			String srcPath, String destPath, String internalPath,
			final boolean isCover) {
		// Walks the asset tree below srcPath. internalPath is the relative part built so far, ""
		// at the top.
		boolean isSuc = false;
		final String fixSrc = srcPath + internalPath;
		String[] fileList = null;
		try {
			// An asset that is a file lists as an empty array, so the empty case below is treated
			// as a file.
			fileList = context.getAssets().list(fixSrc);
		} catch (IOException e) {
			return isSuc;
		}

		// The child results are ignored: any listable non-empty asset directory reports true even
		// if some copies failed.
		if (fileList.length > 0) {
			int size = fileList.length;
			for (int index = 0; index < size; index++) {
				String fileName = fileList[index];
				copyFileFromAssets(context, srcPath, destPath, internalPath
						+ File.separator + fileName, isCover);
			}
			// An empty asset directory takes the file branch, where open fails, so it reports
			// false.
			isSuc = true;
		} else {
			// The destination mirrors the asset's relative path under destPath. saveStreamToFile
			// creates any missing parent directories.
			final String destFile = destPath.concat(internalPath);
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(fixSrc);
				isSuc = saveStreamToFile(destFile, inputStream, false, isCover);
			} catch (IOException e) {
				isSuc = false;
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					inputStream = null;
				}
			}
		}
		return isSuc;
	}

	/**
	 * 直接删除文件。如果是目录，需要遍历删除其中的文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		// For a directory, deleteDirectory removes the contents and the directory. The result is
		// true whenever the file existed on entry, whether or not the deletes succeeded.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				deleteDirectory(file.getPath());
			}
			file.delete();
			return true;
		}
		return false;
	}

	public static boolean copySingleFileFromAssets(Context context,
			String assets, String destPath, final boolean isAppend,
			final boolean isCover) {
		// saveStreamToFile is told to close the asset stream, so the caller has no stream to
		// release. With isAppend, an existing file is extended instead of rejected.
		boolean isSuc = false;
		if (assets != null && destPath != null) {
			try {
				InputStream inputStream = null;
				inputStream = context.getAssets().open(assets);
				isSuc = saveStreamToFile(destPath, inputStream, true, isCover,
						isAppend);
			} catch (IOException e) {
				isSuc = false;
			}
		}
		return isSuc;
	}

	/**
	 * Get the content for the assets fileName
	 * 
	 * @param context
	 * @param fileName
	 * @return InputStream
	 */
	public static InputStream getAssetsInputStream(Context context,
			String fileName) {
		// Returns null for a null context, an empty name or an asset that cannot be opened; the
		// caller must close a returned stream.
		if (context == null || TextUtils.isEmpty(fileName)) {
			return null;
		}

		InputStream in = null;
		try {
			AssetManager mngr = context.getAssets();
			in = mngr.open(fileName);
		} catch (IOException e) {
			in = null;
		}

		return in;
	}

	public long getFileSimpleChecksum(String folderPath, String filterName) {
		// The checksum covers only file lengths, not contents, so two trees with the same names in
		// the same order and the same sizes give the same value. An existing empty tree yields
		// Adler-32's initial value 1, a missing or empty path gives 0.
		long lSum = 0L;
		if (!TextUtils.isEmpty(folderPath)) {
			File dir = new File(folderPath);
			if (dir.exists()) {
				Adler32 adler = new Adler32();
				byte[] length = new byte[8];
				// Sorting by name makes the walk order, and so the checksum, independent of the
				// order listFiles returns.
				Comparator<File> fileComparator = new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						if (lhs == rhs) {
							return 0;
						}
						if (lhs == null) {
							return -1;
						}
						if (rhs == null) {
							return 1;
						}
						return lhs.getName().compareTo(rhs.getName());
					}
				};
				// The 8-byte buffer is shared across the whole walk and rewritten for each file
				// before it is fed to the checksum.
				calcChecksum(adler, dir, length, fileComparator, filterName);
				lSum = adler.getValue();
			}
		}
		return lSum;
	}

	private static void calcChecksum(Adler32 adler, File file, byte[] lengthBuf,
			Comparator<File> fileComparator, String filterName) {
		// Directories add nothing of their own; only their files contribute, in name order, at
		// every depth.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				// listFiles can return null for an unreadable directory, which is then skipped.
				Arrays.sort(files, fileComparator);
				for (File f : files) {
					calcChecksum(adler, f, lengthBuf, fileComparator,
							filterName);
				}
			}
		} else {
			// Any file with exactly filterName is skipped at every depth. A null filterName skips
			// nothing.
			if (filterName != null && filterName.equals(file.getName())) {
				return;
			} else {
				// For example, files of 3 and 5 bytes feed the checksum 00..00 03, then 00..00 05.
				long fileLength = file.length();
				long2Bytes(lengthBuf, fileLength);
				adler.update(lengthBuf);
			}
		}
	}

	private static void long2Bytes(byte[] dist, long value) {
		// Writes value big-endian into the first 8 bytes of dist: j = 0 takes bits 63..56, j = 7
		// takes bits 7..0. 258 becomes 0,0,0,0,0,0,1,2.
		int j = 0;
		for (j = 0; j < 8; j++) {
			dist[j] = (byte) ((value >> (64 - (j + 1) * 8)) & 0xFF);
		}
	}

	public static byte[] long2Bytes(long value) {
		// Allocates a new 8-byte big-endian array on each call.
		byte[] result = new byte[8];
		long2Bytes(result, value);
		return result;
	}

	/**
	 * 获取具体的某个文件的大小
	 * 
	 * @param dist
	 * @return
	 */
	public static long getFileSizes(File dist) {
		// Uses available() of a fresh FileInputStream as the size. A missing file or any error
		// gives 0.
		FileInputStream fis = null;
		long size = 0;
		try {
			fis = new FileInputStream(dist);
			size = fis.available();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// nothing
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return size;
	}

	/**
	 * 保存流到文件
	 * 
	 * @param distFile
	 *            目标文件
	 * @param inputStream
	 *            输入流
	 * @param isClose
	 *            是否关闭输入流
	 * @param isCover
	 *            是否能够覆盖
	 * @return
	 */
	public static boolean saveStreamToFile(File distFile,
			InputStream inputStream, boolean isClose, boolean isCover) {
		// With isCover false, an existing target is left alone and the result is false. Append is
		// never used here, so an allowed write replaces the file.
		boolean isSuc = false;
		if (distFile != null && inputStream != null) {
			// isCover or a missing target lets the write go ahead; isAppend false makes
			// FileOutputStream truncate.
			if (isCover || !distFile.exists()) {
				isSuc = saveStreamToFile(distFile, inputStream, isClose,
						isCover, false);
			} else {
				// A write that is declined still honours isClose, so the caller's stream is not
				// left open when ownership was handed over.
				if (null != inputStream && isClose) {
					try {
						inputStream.close();
					} catch (IOException e1) {
					}
				}
			}
		} else {
			if (null != inputStream && isClose) {
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
		}
		return isSuc;
	}

	/**
	 * 保存流到文件
	 * 
	 * @param distFilePath
	 *            目标文件路径
	 * @param inputStream
	 *            输入流
	 * @param isClose
	 *            是否关闭输入流
	 * @param isCover
	 *            是否能够覆盖
	 * @return
	 */
	public static boolean saveStreamToFile(String distFilePath,
			InputStream inputStream, boolean isClose, boolean isCover) {
		// Converts the path and passes isAppend false. A null path or stream gives false without
		// touching the stream.
		return distFilePath != null && inputStream != null ? saveStreamToFile(
				new File(distFilePath), inputStream, isClose, isCover, false)
				: false;
	}

	/**
	 * 保存流到文件，失败时删除目标文件
	 * 
	 * @param filePath
	 *            目标文件路径
	 * @param inputStream
	 *            输入流
	 * @return
	 */
	public static boolean saveFile(String filePath, InputStream inputStream) {
		// Overwrites any existing file without checks and does not close inputStream; the caller
		// keeps ownership of it.
		if (filePath == null || inputStream == null)
			return false;

		File desFile = new File(filePath);

		OutputStream out = null;
		try {
			// FileOutputStream fails if the parent directory is missing; no directories are
			// created here.
			out = new FileOutputStream(desFile);

			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			// no log
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (Exception ex) {
					// no log
				}
				out = null;
			}
		}

		// Reached only after an exception. A partly written file is removed, so a path that
		// remains holds a complete copy; a directory at the path is kept.
		if (desFile.isFile()) {
			deleteFile(filePath);
		}
		return false;
	}

	/**
	 * 保存流到文件
	 * 
	 * @param distFilePath
	 *            目标文件路径
	 * @param inputStream
	 *            输入流
	 * @param isClose
	 *            是否关闭输入流
	 * @param isCover
	 *            是否能够覆盖
	 * @param isAppend
	 *            是否续写
	 * @return
	 */
	public static boolean saveStreamToFile(String distFilePath,
			InputStream inputStream, boolean isClose, boolean isCover,
			boolean isAppend) {
		// Null checks, then delegates to the File overload with all flags unchanged.
		return distFilePath == null || inputStream == null ? false
				: saveStreamToFile(new File(distFilePath), inputStream, isClose,
						isCover, isAppend);
	}

	/**
	 * 保存流到文件
	 * 
	 * @param distFile
	 *            目标文件
	 * @param inputStream
	 *            输入流
	 * @param isClose
	 *            是否关闭输入流
	 * @param isCover
	 *            是否能够覆盖
	 * @param isAppend
	 *            是否续写
	 * @return
	 */
	public static boolean saveStreamToFile(File distFile,
			InputStream inputStream, boolean isClose, boolean isCover,
			boolean isAppend) {
		// Writes the stream to distFile, returning true only when the copy finished without an
		// exception. With isClose, the stream is closed on every path, including early returns.
		boolean isSuc = true;

		if (distFile == null || inputStream == null) {
			isSuc = false;
			if (null != inputStream && isClose) {
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
		} else {
			// Taken before anything is written, so the cleanup in the catch below can tell a new
			// file from prior content.
			boolean existed = distFile.exists();
			if (!existed) {
				String pathStr = distFile.getParent();
				if (pathStr != null) {
					File path = new File(pathStr);
					if (!path.exists()) {
						// Parent directories are created only when the target is new; an existing
						// target already has them.
						path.mkdirs();
					}
				}
			} else {
				// An existing file is written only when overwrite or append is allowed. If both
				// flags are set, the append mode below decides, and the data is appended.
				if (!isCover && !isAppend) {
					isSuc = false;
					if (null != inputStream && isClose) {
						try {
							inputStream.close();
						} catch (IOException e1) {
						}
					}
					return isSuc;
				}
			}

			OutputStream out = null;
			try {
				// isAppend picks appending over truncating; isCover matters only in the check
				// above.
				out = new FileOutputStream(distFile, isAppend);
				byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
				int len = 0;
				while ((len = inputStream.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
			} catch (Exception e) {
				// no log
				isSuc = false;
				// A partly written file is deleted; a directory, or content that existed before an
				// append, is kept.
				if (distFile.isFile() && (!isAppend || !existed)) {
					deleteFile(distFile);
				}
			} finally {
				if (null != out) {
					try {
						out.close();
					} catch (Exception ex) {
						// no log
					}
					out = null;
				}

				if (null != inputStream && isClose) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					inputStream = null;
				}
			}
		}
		return isSuc;
	}

	/**
	 * 保存对象到文件
	 * 
	 * @param distFile
	 *            目标文件
	 * @param obj
	 *            对象
	 * @param isCover
	 *            是否能够覆盖
	 * @return
	 */
	public static boolean saveObjectToFile(File distFile, Object obj,
			boolean isCover) {
		// With isCover, an existing file is deleted and recreated before writing. Without it, an
		// existing file gives false and is untouched.
		boolean isSuc = true;
		FileOutputStream fs = null;
		ObjectOutputStream os = null;
		if (distFile == null || obj == null) {
			isSuc = false;
		} else {
			if (distFile.exists()) {
				if (!isCover) {
					isSuc = false;
					return isSuc;
				} else {
					// The result of delete is not checked; if it fails, createNewFile below sees
					// the file and the stream truncates it instead.
					distFile.delete();
				}
			}
			try {
				if (!distFile.exists()) {
					distFile.createNewFile();
				}
				fs = new FileOutputStream(distFile);
				// Uses Java serialization, so obj and everything it references must be
				// Serializable, or the write throws and false is returned.
				os = new ObjectOutputStream(fs);
				os.writeObject(obj);
				os.flush();
			} catch (FileNotFoundException e) {
				isSuc = false;
			} catch (StreamCorruptedException e) {
				isSuc = false;
			} catch (Exception e) {
				isSuc = false;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
					os = null;
				}
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
					}
					fs = null;
				}
			}
		}
		return isSuc;
	}

	/**
	 * 保存对象到文件
	 * 
	 * @param distFilePath
	 *            目标文件路径
	 * @param obj
	 *            对象
	 * @param isCover
	 *            是否能够覆盖
	 * @return
	 */
	public static boolean saveObjectToFile(String distFilePath, Object obj,
			boolean isCover) {
		// Null path or object gives false before any file is touched.
		return distFilePath != null && obj != null ? saveObjectToFile(new File(
				distFilePath), obj, isCover) : false;
	}

	/**
	 * 从文件读取对象
	 * 
	 * @param distFile
	 *            源文件
	 * @return
	 */
	public static Object readObjectFromFile(File distFile) {
		// Any failure (missing file, corrupt stream, unknown class) returns null, which cannot be
		// told apart from a stored null.
		Object obj = null;
		FileInputStream fs = null;
		ObjectInputStream os = null;
		if (distFile != null && distFile.exists()) {
			try {
				fs = new FileInputStream(distFile);
				os = new ObjectInputStream(fs);
				// The object comes back as Object; the caller casts it to the type written by
				// saveObjectToFile.
				obj = os.readObject();
			} catch (FileNotFoundException e) {
				obj = null;
			} catch (StreamCorruptedException e) {
				obj = null;
			} catch (IOException e) {
				obj = null;
			} catch (ClassNotFoundException e) {
				obj = null;
			} catch (Exception e) {
				obj = null;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
					os = null;
				}
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
					}
					fs = null;
				}
			}
		}
		return obj;
	}

	/**
	 * 从文件读取对象
	 * 
	 * @param distFilePath
	 *            源文件路径
	 * @return
	 */
	public static Object readObjectFromFile(String distFilePath) {
		// A null path gives null without touching the file system.
		return distFilePath == null ? null : readObjectFromFile(new File(
				distFilePath));
	}

	/**
	 * 从输入流读取对象
	 * 
	 * @param inputStream
	 * @return
	 */
	public static Object readObjectFromStream(InputStream inputStream) {
		// Any failure gives null. The ObjectInputStream is closed in finally, which also closes
		// the caller's stream.
		Object obj = null;
		ObjectInputStream os = null;
		if (inputStream != null) {
			try {
				os = new ObjectInputStream(inputStream);
				obj = os.readObject();
			} catch (StreamCorruptedException e) {
				obj = null;
			} catch (IOException e) {
				obj = null;
			} catch (Exception e) {
				obj = null;
			} finally {
				if (os != null) {
					try {
						// Closing the wrapper closes inputStream too, so a stream passed here
						// cannot be read again.
						os.close();
					} catch (IOException e) {
					}
					os = null;
				}
			}
		}
		return obj;
	}

	/**
	 * 从assets读取字符串
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String readStringFromAssetsFile(Context context,
			String filePath) {
		// A missing asset gives a null stream, and readByteArrayFromStream returns null for it, so
		// the result is null.
		InputStream inputStream = getAssetsInputStream(context, filePath);
		byte[] fileBuffer = readByteArrayFromStream(inputStream, true);
		// Bytes are decoded with the platform default charset.
		return null == fileBuffer ? null : new String(fileBuffer);
	}

	/**
	 * 读取文件字符串
	 * 
	 * @param distFile
	 * @return
	 */
	public static String readStringFromFile(File distFile) {
		// Directories and missing files give null; the bytes are decoded with the platform default
		// charset.
		String distStr = null;
		if (distFile != null && distFile.exists() && !distFile.isDirectory()) {
			byte[] fileBuffer = readByteArrayFromFile(distFile);
			distStr = (fileBuffer == null ? null : new String(fileBuffer));
		}
		return distStr;
	}

	/**
	 * 读取文件字符串
	 * 
	 * @param distFilePath
	 * @return
	 */
	public static String readStringFromFile(String distFilePath) {
		// Null or empty paths give null.
		return TextUtils.isEmpty(distFilePath) ? null : readStringFromFile(new File(
				distFilePath));
	}

	/**
	 * 读取文件字节数组
	 * 
	 * @param distFile
	 * @return
	 */
	public static byte[] readByteArrayFromFile(File distFile) {
		// Reads the whole file into memory through readByteArrayFromStream. Any exception gives
		// null.
		byte[] fileBuffer = null;
		FileInputStream in = null;
		if (distFile != null && distFile.exists()) {
			try {
				in = new FileInputStream(distFile);
				fileBuffer = readByteArrayFromStream(in, true);
			} catch (Exception e) {
				fileBuffer = null;
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
					}
					in = null;
				}
			}
		}
		return fileBuffer;
	}

	/**
	 * 读取文件字节数组
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] readByteArrayFromFile(String filePath) {
		return filePath == null ? null : readByteArrayFromFile(new File(
				filePath));
	}

	/**
	 * 读取文件字节数组
	 * 
	 * @param in
	 * @param isClose
	 * @return
	 */
	public static byte[] readByteArrayFromStream(InputStream in, boolean isClose) {
		// Reads until end of stream, 8 KB at a time, into a growing buffer. A failed read gives
		// null; an empty stream gives an empty array.
		byte[] fileBuffer = null;
		if (null != in) {
			byte[] tempBuffer = new byte[1024 * 8];
			int numRead = 0;
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				while ((numRead = in.read(tempBuffer)) != -1) {
					out.write(tempBuffer, 0, numRead);
				}
				tempBuffer = null;
				fileBuffer = out.toByteArray();
			} catch (Exception e) {
				fileBuffer = null;
			} finally {
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
					}
					out = null;
				}

				// The close runs after both success and failure when isClose is set, so the caller
				// hands the stream over by passing true.
				if (isClose) {
					try {
						in.close();
					} catch (IOException e) {
					}
					in = null;
				}
			}
		}
		return fileBuffer;
	}

	/**
	 * 将数组写入文件
	 * 
	 * @param filePath
	 * @param arry
	 * @param isClear
	 * @return
	 */
	public static boolean writeByteArrayToFile(String filePath, byte[] arry,
			boolean isClear, boolean isAppend) {
		// Writes the whole array at once. The result is true only when the write and flush finish.
		boolean result = false;

		if (filePath != null && arry != null) {
			File filedst = new File(filePath);
			// An existing file is rejected only when neither isClear (overwrite) nor isAppend is
			// set. With isAppend the bytes go after the old content.
			if (!isClear && filedst.exists() && !isAppend) {
				return false;
			}
			FileOutputStream ous = null;
			try {
				// Does nothing if the file exists. Parent directories are not created, so a
				// missing parent makes this throw and the result false.
				filedst.createNewFile();
				ous = new FileOutputStream(filedst, isAppend);
				ous.write(arry);
				ous.flush();
				result = true;
			} catch (FileNotFoundException e) {
				result = false;
			} catch (StreamCorruptedException e) {
				result = false;
			} catch (Exception e) {
				result = false;
			} finally {
				if (null != ous) {
					try {
						ous.close();
					} catch (IOException e) {
					}
					ous = null;
				}
			}
		}
		return result;
	}

	public static boolean writeStringToFile(String ct, String dirPath,
			boolean append, String charSet) {
		// A null charSet or an unknown one falls back to the platform default encoding.
		byte[] bytes = null;
		if (charSet == null) {
			bytes = ct.getBytes();
		} else {
			try {
				bytes = ct.getBytes(charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bytes = ct.getBytes();
			}
		}
		// dirPath is used as the file path. isClear is false, so an existing file is written only
		// when append is true.
		return writeByteArrayToFile(dirPath, bytes, false, append);
	}

	/**
	 * 从流中还原数组
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static int[] readArrayIntFromStream(DataInputStream in)
			throws IOException {
		// Reads the format written by writeArrayIntToStream: a presence flag, then a length, then
		// that many big-endian ints. A false flag gives null.
		boolean flag = in.readBoolean();
		if (flag) {
			int len = in.readInt();
			int[] out = new int[len];
			for (int i = 0; i < len; i++) {
				out[i] = in.readInt();
			}
			return out;
		}
		return null;
	}

	/**
	 * 将数组写入流
	 * @param os
	 * @param array
	 * @throws IOException
	 */
	public static void writeArrayIntToStream(DataOutputStream os, int[] array)
			throws IOException {
		// A null array is one false byte. [7, 9] is true, 2, 7, 9, which is 1 + 4 + 4 + 4 = 13
		// bytes.
		if (null == array) {
			os.writeBoolean(false);
		} else {
			os.writeBoolean(true);
			int len = array.length;
			os.writeInt(len);
			for (int i = 0; i < len; i++) {
				os.writeInt(array[i]);
			}
		}
	}

	/**
	 * 获取打印流
	 * 
	 * @param filePath
	 * @param isClear
	 * @return
	 */
	public static PrintWriter getOutWriterFromPath(String filePath,
			boolean isClear) {
		// An empty path gives null; isClear is passed as the flag that permits overwriting an
		// existing file.
		return TextUtils.isEmpty(filePath) ? null : getOutWriterFromPath(new File(
				filePath), isClear);
	}

	/**
	 * 获取打印流
	 * 
	 * @param filedst
	 * @param isExist
	 * @return
	 */
	public static PrintWriter getOutWriterFromPath(File filedst, boolean isExist) {
		// A writer is made for a missing path, for a path that is not a regular file, or when
		// isExist is true. An existing regular file without the flag gives null.
		PrintWriter outWriter = null;

		// PrintWriter(File) truncates an existing file, so a set flag means the old content is
		// lost.
		if (filedst != null && (!filedst.exists() || !filedst.isFile() || isExist)) {
			File parentDir = filedst.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				parentDir.mkdirs();
			}
			try {
				// Missing parent directories are created first. Failing to open gives null, for
				// example when the path is a directory.
				outWriter = new PrintWriter(filedst);
			} catch (Exception e) {
				outWriter = null;
			}
		}

		return outWriter;
	}

	/**
	 * 将内存中的文件写入到本地
	 * 
	 * @param b
	 * @param outputFile
	 */
	public static void byteArrayToFile(byte[] b, String outputFile) {
		// Creates missing parent directories, then replaces the file's content with b. Any failure
		// is silent, and the method reports nothing.
		ByteArrayInputStream b_in = null;
		FileOutputStream fos = null;
		File oFile = new File(outputFile);
		if (!oFile.getParentFile().exists()) {
			oFile.getParentFile().mkdirs();
		}
		try {
			oFile.createNewFile();
			fos = new FileOutputStream(oFile);
			b_in = new ByteArrayInputStream(b);

			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int len;
			while ((len = b_in.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			// no log
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// no log
				}
			}

			if (b_in != null) {
				try {
					b_in.close();
				} catch (IOException e) {
					// no log
				}
			}
		}

	}

	/**
	 * 将输入文件转内存中的字符数组
	 * 
	 * @param inputFile
	 * @return byte[]
	 */
	public static byte[] fileToByteArray(String inputFile) {

		// A missing file or any read error gives an empty array rather than null, so callers
		// cannot tell an empty file from a failure.
		FileInputStream fos = null;
		byte[] out = null;
		ByteArrayOutputStream byteOut = null;
		File file = new File(inputFile);
		if (!file.exists()) {
			// no log
			return new byte[0];
		}
		try {
			fos = new FileInputStream(file);
			byteOut = new ByteArrayOutputStream(2048);
			byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
			int len;
			while ((len = fos.read(buf)) != -1) {
				byteOut.write(buf, 0, len);
			}
			byteOut.flush();
			out = byteOut.toByteArray();
		} catch (Exception e) {
			// no log
			out = new byte[0];
		} finally {
			if (null != byteOut) {
				try {
					byteOut.close();
				} catch (IOException e) {
					// no log
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// no log
				}
			}
		}

		return out;
	}

	/**
	 * 选择一个不与已有文件冲突的文件名（不含扩展名），找不到时返回null
	 * 
	 * @param baseName
	 * @param extension1
	 * @param extension2
	 * @return
	 */
	public static String chooseUniqueFilename(String baseName,
			String extension1, String extension2) {
		// Returns a name without extension that collides with neither baseName + extension1 nor
		// baseName + extension2, or null after 81 failed tries.
		String resultFilename = baseName;
		int sequenceNumber = 1;
		// Seeding with uptime makes the random steps differ from call to call.
		Random random = new Random(SystemClock.uptimeMillis());

		String fileName1 = baseName + extension1;
		String fileName2 = baseName + extension2;
		File file1 = new File(fileName1);
		File file2 = new File(fileName2);
		// If neither candidate exists, baseName itself is returned with no sequence number.
		if (file1.exists() || file2.exists()) {
			String baseName2 = baseName + FILENAME_SEQUENCE_SEPARATOR;
			// sequenceBase takes the values 1, 10, ..., 100,000,000, nine values, with nine tries
			// each.
			for (int sequenceBase = 1; sequenceBase < 1000000000; sequenceBase *= 10) {
				for (int i = 0; i < 9; ++i) {
					resultFilename = baseName2 + sequenceNumber;
					file1 = new File(resultFilename + extension1);
					file2 = new File(resultFilename + extension2);
					if (!file1.exists() && !file2.exists()) {
						return resultFilename;
					}
					// Steps add 1 to sequenceBase. With sequenceBase 1, nextInt(1) is 0, so the
					// first nine tries are exactly -1 to -9. After that the jumps grow tenfold
					// each round.
					sequenceNumber += random.nextInt(sequenceBase) + 1;
				}
			}

			// Each of the 81 candidates was taken, so the result is null.
			resultFilename = null;
		}
		return resultFilename;
	}

	/**
	 * if the dir is not existed, to generate the dir
	 * 
	 * @param dirPath
	 *            The dir full path
	 */
	public static void mkDirs(String dirPath) {
		// Errors from mkdirs are ignored; nothing reports whether the directory now exists.
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Creates the directory chain first, so the file creation only fails for reasons other than a
	 * missing parent.
	 */
	public static boolean createNewFile(String dirFullPath, String fileName) {
		File dir = new File(dirFullPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return createNewFile(dirFullPath + File.separator + fileName);
	}

	public static boolean createNewFile(String filePath) {

		// An existing path, even a directory, counts as success; otherwise the result is whether
		// createNewFile made the file.
		File newFile = new File(filePath);
		boolean isSuc = true;
		if (!newFile.exists()) {
			isSuc = false;
			try {
				isSuc = newFile.createNewFile();
			} catch (Exception e) {
				// no log
				isSuc = false;
			}
		}
		return isSuc;
	}

	public static boolean createDirectory(String directoryPath) {
		// Null or empty gives false; an existing path gives true even if it is a regular file.
		boolean isSuccess = false;
		if (directoryPath != null && directoryPath.length() > 0) {
			File dirFilePath = new File(directoryPath);
			if (dirFilePath.exists()) {
				isSuccess = true;
			} else {
				isSuccess = dirFilePath.mkdirs();
			}
		}
		return isSuccess;
	}

	/**
	 * 分块读取字节数组
	 * 
	 * @param in
	 * @param isClose
	 * @param maxBuffSize
	 * @param readBlockCacllback
	 */
	public static void readBlockBytesFromStream(InputStream in,
			boolean isClose, int maxBuffSize,
			ReadBlockCacllback readBlockCacllback) {
		// Hands the stream to the callback in blocks of thresBuffSize bytes. Each block but the
		// last is full. The last block has isLast set, and its length can be anything from 1 to
		// the full size. An empty stream gives no callback.
		if (null != in && null != readBlockCacllback) {
			// Example: a block size of 4 and a 10-byte stream give blocks of 4, 4 and 2 bytes, the
			// last with isLast. An 8-byte stream gives 4 and 4, the second marked last. A 5-byte
			// stream gives 4, then a last block of 1 byte.
			int thresBuffSize = maxBuffSize;
			if (thresBuffSize > MAX_BUFFER_SIZE) {
				thresBuffSize = MAX_BUFFER_SIZE;
			}
			byte[] tempBuffer = new byte[thresBuffSize];
			int index = 0;
			int readPos = 0;
			int readSize = thresBuffSize;
			int blockIndex = 0;
			int temp = 0;
			try {
				// Each pass fills the buffer from readPos up to readSize. Reading repeats until the
				// buffer is full or the stream ends, and a block cut short by the end is reported
				// as the last one.
				while ((index = in.read(tempBuffer, readPos, readSize - readPos)) != -1 || readPos > 0) {
					boolean isLast = false;
					if (index == -1) {
						// 只剩预读的字节
						index = 0;
						isLast = true;
					}
					// A single read may return fewer bytes than asked for, so reading repeats
					// until the block is full or the stream ends.
					while (!isLast && index < readSize - readPos) {
						int count = in.read(tempBuffer, readPos + index, readSize - readPos - index);
						if (count == -1) {
							// 读完了
							isLast = true;
						} else {
							index += count;
						}
					}
					// Peeking one byte past a full block is what shows whether this block is the
					// last, so a stream whose length is an exact multiple still ends with isLast
					// true.
					if (!isLast) {
						// 再往前试着读一个字节
						int n = in.read();
						if (n == -1) {
							isLast = true;
						} else {
							temp = n;
						}
					}
					// The same buffer is passed for every block and is overwritten afterwards, so
					// the callback must consume or copy the bytes before it returns.
					readBlockCacllback.onReadBlock(tempBuffer, readPos + index,
							blockIndex, isLast);
					if (isLast) {
						break;
					}
					// 预读的字节放在下一块的首位
					readPos = 1;
					blockIndex++;

					tempBuffer[0] = (byte) temp;
					// The next block then has its first byte set from the peek and is filled from
					// position 1.
					readSize = thresBuffSize;
				}
			} catch (Exception e) {
				// no log
			} finally {
				if (isClose) {
					try {
						in.close();
					} catch (IOException e) {
					}
					in = null;
				}
			}
		}
	}

	/**
	 * @Description: get the file name list in a directory or from a single file
	 * @param sourceFilePath
	 * @return
	 */
	public static List<String> getFileNameListFromPath(String sourceFilePath) {
		// Null path gives null; a missing path gives an empty list. A directory gives its direct
		// entries' names, unsorted and not recursive; a file gives its own name.
		List<String> arrayList = null;
		if (sourceFilePath == null) {
			Logging.d(TAG, "sourceFilePath is null");
		} else {
			arrayList = new ArrayList<String>();
			try {
				File fi = new File(sourceFilePath);
				if (fi.exists()) {
					if (fi.isDirectory()) {
						File[] flist = fi.listFiles();
						if (0 < flist.length) {
							for (File file : flist) {
								arrayList.add(file.getName());
							}
						}
					} else {
						arrayList.add(fi.getName());
					}
				}
			} catch (Exception e) {
				Logging.d(TAG, "getFileNameListFromPath()| error happened", e);
			}
		}
		return arrayList;
	}

	/**
	 * @Description: delete a single file or a directory with its files
	 * @param sourceFilePath
	 */
	public static void deleteFileFromPath(String sourceFilePath) {
		// Files go to the private deleteFile(String), directories to deleteDirectory; nothing is
		// returned, and errors are only printed.
		if (sourceFilePath == null) {
			Logging.d(TAG, "sourceFilePath is null");
		} else {
			try {
				File file = new File(sourceFilePath);
				if (file.exists()) {
					if (file.isDirectory()) {
						deleteDirectory(sourceFilePath);
					} else {
						deleteFile(sourceFilePath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean deleteFile(String filePath) {
		// Deletes only regular files. Directories and missing paths give false.
		boolean flag = false;
		if (filePath == null) {
			Logging.d(TAG, "filePath is null");
		} else {
			try {
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					flag = file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * @Description: 删除指定目录及其下的所有文件
	 * @param filePath
	 * @return
	 */
	private static boolean deleteDirectory(String filePath) {
		// Deletes depth-first and stops at the first failure, leaving the entries already removed
		// gone and the rest in place.
		boolean flag = false;
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return flag;
		}
		flag = true;
		// The directory itself is deleted only after every child was removed, since delete fails
		// on a non-empty directory.
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		// A failed child makes the directory delete be skipped, and false is returned.
		if (!flag) {
			return flag;
		}
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 移除日志文件的头部slice行
	 * 
	 * @param fileName
	 * @param slice
	 * @return
	 */
	public static boolean deleteLines(String fileName, int slice) {
		// Removes the first slice lines, counting '\n' bytes, by copying the remainder to the
		// start of the file. A file with fewer newlines than slice is emptied.
		boolean isOK = false;
		if (fileName != null) {
			try {
				File file = new File(fileName);
				if (file.exists()) {
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					int ch = raf.read();
					int loc = 0;
					int cnt = 0;
					// Reads one byte per call. loc ends as the number of bytes up to and including
					// the slice-th newline.
					while (ch != -1) {
						loc++;
						if (ch == '\n') {
							cnt++;
							if (cnt == slice) {
								break;
							}
						}
						ch = raf.read();
					}
					// 读到文件末尾时没有可保留的位置
					if (ch == -1) {
						// Example: "a\nb\nc" with slice 1 stops at loc 2, keeping "b\nc". With
						// slice 0 the loop never breaks and reaches here, which the slice == 0
						// branch below handles.
						loc = -1;
					}
					// When the slice-th newline is the last byte, loc equals the length; the
					// remainder is empty and the file ends up empty.
					if (cnt < slice) {
						raf.setLength(0);
						raf.close();
					} else if (slice == 0) {
						raf.close();
					} else if (loc > 0) {
						// The tail is read into memory in full, the file is cut to 0, and the tail
						// is written back at the start.
						raf.seek(loc);
						byte[] backup = new byte[(int) raf.length() - loc];
						raf.read(backup);
						raf.setLength(0);
						raf.seek(0);
						raf.write(backup);
						raf.close();
					}
					isOK = true;
				}
			} catch (IOException e) {
				Logging.d(TAG, "deleteLine file failed. " + fileName);
			}
		}
		return isOK;
	}

	/**
	 * 向文件末尾添加行数据
	 * 
	 * @param fileName
	 * @param line
	 * @param isNew
	 * @return
	 */
	public static boolean appendLine(String fileName, String line,
			boolean isNew) {
		// No newline is added; the caller includes one in line if wanted. With isNew, an existing
		// file is deleted and recreated empty first.
		boolean isOK = false;
		if (fileName != null) {
			try {
				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				} else if (isNew) {
					file.delete();
					file.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.seek(raf.length());
				// A null or empty line still creates the file, and the call returns true.
				if (line != null && line.length() > 0) {
					raf.write((line).getBytes("utf-8"));
				}
				raf.close();
				isOK = true;
			} catch (IOException e) {
				Logging.d(TAG, "appendLine failed. " + fileName);
			}
		}
		return isOK;
	}

	/**
	 * 读取文件的行数
	 * 
	 * @param fileName
	 * @return
	 */
	public static int getFileLineCount(String fileName) {
		// Counts '\n' bytes, one byte read per call. 0 for a null or missing file, or when reading
		// fails.
		int lines = 0;
		if (fileName != null) {
			try {
				File file = new File(fileName);
				if (file.exists()) {
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					int ch = raf.read();
					int lastCh = -1;
					while (ch != -1) {
						if (ch == '\n') {
							lines++;
						}
						lastCh = ch;
						ch = raf.read();
					}
					// A tail after the last newline counts as one more line when its last byte is
					// nonzero. "a\nb" gives 2, "a\nb\n" gives 2, an empty file 0.
					if (ch == -1 && lastCh > 0 && lastCh != '\n') {
						lines++;
					}
					raf.close();
				}
			} catch (IOException e) {
				Logging.d(TAG, "getFileLineCount file failed. " + fileName);
			}
		}
		return lines;
	}

	/**
	 * 读取部分行
	 * 
	 * @param fileName
	 * @param lines
	 * @return
	 */
	public static ArrayList<String> readLines(String fileName, int lines) {
		// Returns at most lines lines from the start. A count of 0 or less, a missing file or an
		// error before any line gives an empty list, never null.
		ArrayList<String> result = new ArrayList<String>();
		if (lines > 0) {
			try {
				File file = new File(fileName);
				if (file.exists()) {
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					// readLine strips line terminators and widens each byte to a char without
					// charset decoding.
					String str = raf.readLine();
					while (str != null) {
						result.add(str);
						if (result.size() >= lines) {
							break;
						}
						str = raf.readLine();
					}
					raf.close();
				}
			} catch (IOException e) {
				Logging.d(TAG, "readLines file failed. " + fileName);
			}
		}
		return result;
	}

	/**
	 * 获取assets中文件的输入流
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static InputStream getInputStream(Context context, String filePath) {
		// Opens an asset; null if it cannot be opened. The caller closes the stream.
		InputStream isChs = null;
		try {
			isChs = context.getAssets().open(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChs;
	}

	public static InputStream getInputStream(String filePath) {
		// Opens a file stream; null if the file cannot be opened.
		InputStream isChs = null;
		try {
			isChs = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChs;
	}

	/**
	 * 解压 assets中文件
	 * 
	 * @param zipInputStream
	 *            zip文件输入流
	 * @param outputPath
	 *            解压结果输出路径
	 */
	public static void unZipFromAsset(InputStream zipInputStream,
			String outputPath) {
		// Unpacks each entry under outputPath. Entries whose canonical path falls outside
		// outputPath are logged and skipped, so names such as "../x" write nothing.
		if (zipInputStream == null || outputPath == null) {
			Logging.d(TAG, "zip inputstream or output path is null");
			return;
		}
		try {
			ZipInputStream inZip = new ZipInputStream(zipInputStream);
			ZipEntry zipEntry = null;
			FileOutputStream os = null;
			BufferedOutputStream bos = null;
			int bufferSize = 2048;
			int readCount = 0;
			byte data[] = null;
			// The base always ends with a separator here, and isInsideDirectory canonicalizes it
			// before comparing.
			File baseDir = new File(outputPath.endsWith(File.separator)
					? outputPath : outputPath + File.separator);
			while ((zipEntry = inZip.getNextEntry()) != null) {
				String szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// get the folder name
					String folderName = zipEntry.getName();
					// Directory entry names end with '/', which is stripped before building the
					// folder path.
					folderName = folderName.substring(0,
							folderName.length() - 1);
					File folder = new File(outputPath + File.separator
							+ folderName);
					// Checked before creating anything, so a skipped entry leaves no directory
					// behind.
					if (!isInsideDirectory(baseDir, folder)) {
						Logging.d(TAG, "skip zip entry outside output path: " + szName);
						continue;
					}
					folder.mkdir();
				} else {
					String zipOutPath = "";
					if (!outputPath.endsWith(File.separator)) {
						zipOutPath = outputPath + File.separator + szName;
					} else {
						zipOutPath = outputPath + szName;
					}
					File unZip = new File(zipOutPath);
					if (!isInsideDirectory(baseDir, unZip)) {
						Logging.d(TAG, "skip zip entry outside output path: " + szName);
						continue;
					}
					// Parents are created because file entries can arrive before, or without,
					// their directory entries.
					if (!unZip.getParentFile().exists()) {
						unZip.getParentFile().mkdirs();
					}
					unZip.createNewFile();
					os = new FileOutputStream(unZip);
					bos = new BufferedOutputStream(os);
					data = new byte[bufferSize];
					// Reading from inZip returns -1 at the end of the current entry, not of the
					// whole archive.
					while ((readCount = inZip.read(data, 0, bufferSize)) != -1) {
						bos.write(data, 0, readCount);
					}
					bos.close();
					os.close();
				}
			}
			inZip.closeEntry();
			inZip.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isInsideDirectory(File baseDir, File target)
			throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before the comparison.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps sibling prefixes out: with base "/a/b", "/a/bc/x" is
		// rejected and "/a/b/x" is accepted.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * 文件/文件夹是否可读写
	 *
	 * @param filePath
	 * @return
	 */
	public static boolean canAccessFile(String filePath) {
		// For an existing path, the check is whether a stream opens and one byte can be read. A
		// missing path is created as an empty file, along with its parent directories, and the
		// file is left there.
		boolean accessible = false;
		if(!StringUtils.isEmpty(filePath)) {
			File testFile = new File(filePath);
			if(testFile!=null && testFile.exists()) {
				// 尝试读文件，如果文件不可读会抛异常
				FileInputStream tempFIS = null;
				try{
					// An empty file still passes, since read returns -1 without throwing.
					tempFIS = new FileInputStream(testFile);
					tempFIS.read();
					accessible = true;
				} catch (Exception e) {
					Logging.d(TAG, "canAccessFile()| error happened", e);
				} finally {
					if(tempFIS != null){
						try {
							tempFIS.close();
						} catch (Exception e) {
							Logging.d(TAG, "canAccessFile()| error happened", e);
						}
					}
				}
			} else {
				// 文件不存在，尝试创建文件
				File parentDir = testFile.getParentFile();
				// A null parent means a bare name, which is created relative to the working
				// directory.
				if(parentDir == null || parentDir.exists() || parentDir.mkdirs()){
					try {
						accessible = testFile.createNewFile();
					} catch (Exception e) {
						Logging.d(TAG, "canAccessFile()| error happened", e);
					}

				}
			}
		}
		return accessible;
	}

	public static String getSuffix(String path){
		// Includes the dot: "a/b.txt" gives ".txt". No dot gives "", and an empty path gives null.
		String suffix = null;
		if(!StringUtils.isEmpty(path)){
			int startIndex = path.lastIndexOf('.');
			suffix = startIndex < 0 ? "" : path.substring(startIndex);
		}
		return suffix;
	}
	public static boolean isSuffixMatch(String path, String suffix){
		// The suffix must include the dot and is compared ignoring case: ".TXT" matches "x.txt".
		if(!StringUtils.isEmpty(path) && !StringUtils.isEmpty(suffix))
			return suffix.equalsIgnoreCase(getSuffix(path));
		else
			return false;
	}
	
	public static String getSimpleFileNameFromUri(String uri, String defaultName) {
		// An empty uri returns defaultName. Otherwise the last name without its extension is
		// returned ("a/b/c.mp3" gives "c"), or null when there is no name.
		if(!StringUtils.isEmpty(uri)) {
			String entireName = getFileNameFromUri(uri);
			if(StringUtils.isEmpty(entireName))
				defaultName = null;
			else {
				int dotIndex = entireName.lastIndexOf(".");
				defaultName = entireName.substring(0, dotIndex == -1 ? entireName.length() : dotIndex);
			}
		}
		return defaultName;
	}
	public static String getFileNameFromUri(String uri) {
		String fileName = null;
		if(uri != null){
			// Splits on File.separator; a uri ending in the separator, or without one, gives null.
			int index = uri.lastIndexOf(File.separator);
			if(index > -1 && index < uri.length() - 1){
				fileName = uri.substring(index + 1);
			}
		}
		return fileName;
	}
	
	public static String getFilePathFromUri(String uri) {
		String filePath = null;
		if(uri != null){
			int index = uri.lastIndexOf('/');
			// index > 0 means a leading "/" alone gives null. "a/b/c.mp3" gives "a/b".
			if(index > 0){
				filePath = uri.substring(0, index);
			}
		}
		return filePath;
	}
	
	/**
	 * length is the number of valid bytes from the start of buffer. blockIndex counts from 0, and
	 * isLast marks the final block.
	 */
	public static interface ReadBlockCacllback {
		public abstract void onReadBlock(byte[] buffer, int length,
				int blockIndex, boolean isLast);
	}

}
