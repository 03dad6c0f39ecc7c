/*
 * Builds and extracts zip archives on disk and gzips byte arrays in memory. zip opens one
 * ZipOutputStream on the destination and hands each source file to the recursive zipFile, which
 * names each entry by its path relative to the source; on failure the partial archive is deleted.
 * unZip walks every entry of a ZipFile, rejects entries that resolve outside the destination via
 * isInsideDir, and stops at the first failing entry. gZip and unGZip copy through buffers into a
 * ByteArrayOutputStream and return null on error.
 */
package com.iflytek.ys.core.util.file;

import android.os.Build;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final String TAG = "ZipUtils";
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	/**
	 * 压缩文件或目录
	 * 
	 * @param srcPath
	 *            源目录
	 * @param destPath
	 *            压缩后的zip文件名
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean zip(String srcPath, String destPath) {
		boolean result = false;

		File srcFile = new File(srcPath);
		if (!srcFile.exists()) {
			return result;
		} 

		FileOutputStream out = null;
		BufferedOutputStream bufferOut = null;
		ZipOutputStream zipOut = null;
		try {
			File f = new File(destPath);
			// Missing parent directories are created first so FileOutputStream can open the
			// destination path.
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(destPath);
			bufferOut = new BufferedOutputStream(out);
			zipOut = new ZipOutputStream(bufferOut);
			if (srcFile.isFile()) {
				// An empty prefix means a single source file becomes an entry named just by its
				// file name.
				result = zipFile(srcFile, "", zipOut);
			} else {
				// The source directory's own name is not put into entry names: for a source /a
				// holding /a/b/c.txt, the entry is "b/c.txt".
				File[] files = srcFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					result = zipFile(files[i], "", zipOut);
					if (!result) {
						break;
					}
				}
			}
		} catch (IOException e) {
		} finally {
			// Closing zipOut writes the archive's central directory and also closes the wrapped
			// streams, so the later closes act on streams already closed.
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e1) {
				}
			}
			if (bufferOut != null) {
				try {
					bufferOut.close();
				} catch (IOException e1) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}

			// Any failure, or an empty source directory where the loop never sets result, removes
			// the incomplete destination file.
			if (!result) {
				File file = new File(destPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		return result;
	}

	private static boolean zipFile(File srcFile, String path,
			ZipOutputStream zipOut) {
		boolean result = false;

		// Directories get no entry of their own, so an empty subdirectory returns true and adds
		// nothing to the archive.
		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Each level appends its name and "/", so nested files keep their relative path
				// inside the archive.
				result = zipFile(files[i], path + srcFile.getName() + "/",
						zipOut);
				if (!result) {
					return result;
				}
			}
			return true;
		}

		InputStream in = null;
		byte[] temp = new byte[DEFAULT_BUFFER_SIZE];
		int iread;
		try {
			in = new FileInputStream(srcFile);
			// The entry is opened only after the source file opened successfully; a read error
			// returns false and the caller stops zipping.
			zipOut.putNextEntry(new ZipEntry(path + srcFile.getName()));
			while ((iread = in.read(temp)) != -1) {
				zipOut.write(temp, 0, iread);
			}
			zipOut.closeEntry();
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
		}
		result = true;
		return result;
	}

	public static boolean unZip(String zipPath, String destPath) {
		// The separator is needed because entry names are appended directly to destPath below.
		if (!destPath.endsWith(File.separator)) { //补全目录分隔符
			destPath += File.separator;
		}
		boolean result = true;
		InputStream in = null;
		BufferedOutputStream bufferOut = null;
		OutputStream out = null;
		byte[] temp = new byte[DEFAULT_BUFFER_SIZE];
		ZipFile zip = null;

		try {
			zip = new ZipFile(new File(zipPath));
			// The destination is made canonical once, resolving ".." and links, so each entry can
			// be compared against it.
			String destCanonicalPath = new File(destPath).getCanonicalPath();
			Enumeration<?> orte = zip.entries();
			ZipEntry zipEntry;
			while (orte.hasMoreElements()) {
				zipEntry = (ZipEntry) orte.nextElement();
				File dstFile = new File(destPath + zipEntry.getName());
				// For destination /data/out/, an entry "../x" resolves to /data/x, fails the
				// check, and the whole extraction returns false; files already written stay on
				// disk.
				if (!isInsideDir(dstFile, destCanonicalPath)) {
					return false;
				}
				// Directory entries are only created; the file branch below also creates missing
				// parents, since archives may list files before their directories.
				if (zipEntry.isDirectory()) {
					dstFile.mkdirs();
					continue;
				}

				File pathFile = dstFile.getParentFile();
				if (!pathFile.exists()) {
					pathFile.mkdirs();
				}

				try {
					// These stream variables are reused for every entry; the inner finally closes
					// them before the next entry opens new ones.
					out = new FileOutputStream(dstFile);
					bufferOut = new BufferedOutputStream(out);
					in = zip.getInputStream(zipEntry);
					int num;
					while ((num = in.read(temp)) > 0) {
						bufferOut.write(temp, 0, num);
					}

					// The outer catch turns a failure to open the archive or to resolve a path
					// into false, and the finally always closes the ZipFile.
					bufferOut.flush();
				} catch (IOException e) {
					// 任一条目失败即终止解压
					return false;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (bufferOut != null) {
						try {
							bufferOut.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (IOException e) {
			result = false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	private static boolean isInsideDir(File file, String dirCanonicalPath) throws IOException {
		String path = file.getCanonicalPath();
		// A trailing separator is forced onto the prefix so that /data/outside/x is not accepted
		// as inside /data/out.
		String prefix = dirCanonicalPath.endsWith(File.separator) ? dirCanonicalPath
				: dirCanonicalPath + File.separator;
		// The exact match lets an entry that resolves to the destination directory itself pass.
		return path.equals(dirCanonicalPath) || path.startsWith(prefix);
	}

	/**
	 * 获取zip中的所有条目
	 * 
	 * @param zipPath
	 *            zip路径
	 * @return
	 */
	public static List<ZipEntry> getEntries(String zipPath) {
		// A missing or unreadable archive yields an empty list rather than null, so callers cannot
		// tell it from an archive with no entries.
		ZipFile zipFile = null;
		List<ZipEntry> resultList = new ArrayList<ZipEntry>();
		try {
			zipFile = new ZipFile(new File(zipPath));
			Enumeration<? extends ZipEntry> orte = zipFile.entries();
			while (orte.hasMoreElements()) {
				resultList.add(orte.nextElement());
			}
		} catch (IOException e) {
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
		return resultList;
	}

	public static byte[] gZip(byte[] data) {
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzos = null;
		byte[] output = null;

		try {
			bais = new ByteArrayInputStream(data);
			baos = new ByteArrayOutputStream();
			gzos = new GZIPOutputStream(baos);

			int count;	
			byte tmpByte[] = new byte[DEFAULT_BUFFER_SIZE];
			
			while ((count = bais.read(tmpByte)) != -1) {
				gzos.write(tmpByte, 0, count);
			}

			// finish writes the remaining compressed data and the gzip trailer into baos; reading
			// baos before this would give a truncated stream.
			gzos.finish();
			if(StringUtils.parseInt(Build.VERSION.SDK) != 19){
				gzos.flush();	
			}
			// The result is captured before the finally closes the streams; after an IOException
			// output stays null.
			output = baos.toByteArray();
		} catch (IOException e) {
			Logging.e(TAG, "gZip() error!", e);
		} finally {
			if (gzos != null) {
				try {
					gzos.close();
				} catch (IOException e) {
				}
			}

			if (baos != null) { 
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
				}
			}

			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}

		return output;
	}

	public static byte[] unGZip(byte[] data) {
		byte[] output = null;
		GZIPInputStream gzin = null;
		ByteArrayOutputStream baos = null; 

		try {
			// Any Exception is caught below, so null input or data without a valid gzip header
			// gives a null result instead of throwing.
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			gzin = new GZIPInputStream(bais);
			byte[] buf = new byte[1000];
			baos = new ByteArrayOutputStream();
			int num = -1;
			// Reads decompressed data in 1000-byte chunks until end of stream, so the output size
			// is not limited by the buffer.
			while ((num = gzin.read(buf)) != -1) {
				baos.write(buf, 0, num);
			}
			baos.flush();
			output = baos.toByteArray();
		} catch (Exception e) {
			if(Logging.isDebugLogging()){
				Logging.e(TAG, "unGzip2() exception = " + e);
			}
		} finally {
			if (gzin != null) {
				try {
					gzin.close();
				} catch (Exception e) {
					if(Logging.isDebugLogging()){
						Logging.e(TAG, "unGzip2() e = " + e);
					}
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					if(Logging.isDebugLogging()){
						Logging.e(TAG, "unGzip2() e = " + e);
					}
				}
			}
		}

		return output;
	}

}
