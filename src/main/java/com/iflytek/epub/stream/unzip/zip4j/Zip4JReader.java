/*
 * Serves EPUB entries from a zip archive through zip4j, with two hooks that subclasses may
 * override: an entry-name prefix and a password for encrypted entries. init reads the central
 * directory once, applies the password and indexes the headers by name. The lookups add the prefix
 * to the caller's name before searching that index. init must succeed first; otherwise the lookups
 * return null, 0 or false.
 */
package com.iflytek.epub.stream.unzip.zip4j;

import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lingala.zip4j.core.HeaderReader;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.CentralDirectory;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.unzip.UnzipEngine;

public class Zip4JReader implements IEPubItemReader {
	private String mPathPrefix;
	private ZipModel mZipModel;

	private Map<String, FileHeader> mHeaderMap;
	private static final String TAG = "Zip4JReader";

	/**
	 * 返回条目名前缀，默认没有前缀
	 * 
	 * @param fileList
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected String getPathPrefix(ArrayList fileList) {
		return null;
	}

	/**
	 * 返回加密条目的密码，默认没有密码
	 * 
	 * @return
	 */
	protected String getPassword() throws Exception {
		return null;
	}

	@Override
	public synchronized boolean init(String fileName) {
		// Once the index holds headers, later calls return true without rereading the archive.
		if (mHeaderMap == null || mHeaderMap.isEmpty() == true) {
			RandomAccessFile raf = null;
			try {
				HeaderReader headerReader = null;
				CentralDirectory centralDir = null;
				raf = new RandomAccessFile(new File(fileName), "r");
				headerReader = new HeaderReader(raf);
				// Headers are decoded as UTF-8, and the zip path is stored on the model because
				// raf is closed in finally and later streams are built from the model.
				mZipModel = headerReader.readAllHeaders("UTF-8");
				if (mZipModel != null) {
					mZipModel.setZipFile(fileName);
				}
				centralDir = mZipModel.getCentralDirectory();
				if (centralDir == null) {
					return false;
				}
				ArrayList fileHeaderList = centralDir.getFileHeaders();
				if (ListUtils.isEmpty(fileHeaderList)) {
					return false;
				}
				// A subclass prefix is trimmed and given a trailing slash, so " OEBPS " becomes
				// "OEBPS/"; the default null leaves names unchanged.
				mPathPrefix = getPathPrefix(fileHeaderList);
				if (StringUtils.isNotBlank(mPathPrefix)) {
					mPathPrefix = mPathPrefix.trim();
					if (!mPathPrefix.endsWith("/")) {
						mPathPrefix += "/";
					}
				}
				int size = fileHeaderList.size();
				FileHeader fileHeader = null;
				String password = getPassword();
				// The password is attached only to headers flagged as encrypted; a blank or null
				// password leaves every header as read.
				if (StringUtils.isNotBlank(password) == true) {
					for (int i = 0; i < size; ++i) {
						fileHeader = (FileHeader) fileHeaderList.get(i);
						if (fileHeader != null && fileHeader.isEncrypted() == true) {
							fileHeader.setPassword(password.toCharArray());
						}
					}
				}
				// Keys are the names as stored in the archive, prefix included, which is why each
				// lookup goes through buildFileName.
				mHeaderMap = new ConcurrentHashMap<String, FileHeader>(size);
				for (int i = 0; i < size; ++i) {
					fileHeader = (FileHeader) fileHeaderList.get(i);
					mHeaderMap.put(fileHeader.getFileName(), fileHeader);
				}
				
				return true;
			} catch (IOException e) {
				Logging.e(TAG, "init error", e);
				mHeaderMap = null;
				return false;
			} catch (Throwable e) {
				Logging.e(TAG, "init error", e);
				mHeaderMap = null;
				return false;
			} finally {
				// Runs on every path, including the early false returns.
				FileUtils.closeObj(raf);
			}
		}
		return true;
	}

	@Override
	public synchronized InputStream getEPubItem(String fileName) {
		ZipInputStream in = null;
		if (mHeaderMap == null || mZipModel == null) {
			return in;
		}
		try {
			// Any Throwable raised while looking up the entry or building its stream is swallowed,
			// and null is returned.
			fileName = buildFileName(fileName);
			FileHeader fileHeader = mHeaderMap.get(fileName);
			UnzipEngine opener = new UnzipEngine(mZipModel, fileHeader);
			return opener.getInputStream();
		} catch (Throwable e) {

		}

		return in;
	}

	@Override
	public synchronized long getFileSize(String fileName) {
		long fileSize = 0;
		if (mHeaderMap == null) {
			return fileSize;
		}

		fileName = buildFileName(fileName);
		FileHeader fileHeader = mHeaderMap.get(fileName);
		// Reports the uncompressed size from the header, or 0 for a name that is not in the index.
		fileSize = (fileHeader == null ? 0 : fileHeader.getUncompressedSize());
		return fileSize;
	}

	@Override
	public synchronized boolean isFileExists(String fileName) {
		if (mHeaderMap == null) {
			return false;
		}
		fileName = buildFileName(fileName);
		FileHeader fileHeader = mHeaderMap.get(fileName);
		return fileHeader != null;
	}

	/**
	 * 这里处理前缀补齐
	 * 
	 * @param fileName
	 * @return
	 */
	private String buildFileName(String fileName) {
		// With the prefix OEBPS/, content.opf becomes OEBPS/content.opf; with no prefix the name
		// is used as given.
		if (StringUtils.isNotBlank(mPathPrefix)) {
			fileName = mPathPrefix + fileName;
		}
		return fileName;
	}

}
