/*
 * Serves EPUB entries from a zip archive through java.util.zip. init opens the archive and indexes
 * every entry by name, and the lookups answer from that index and the open ZipFile. Until init
 * succeeds, or after close, the lookups return null, 0 or false. init and the three lookups are
 * synchronized on the instance.
 */
package com.iflytek.epub.stream.unzip.android;

import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidZipReader implements IEPubItemReader {
	private ZipFile mZipFile;
	private Map<String, ZipEntry> mEntryMap;
	private static final String TAG = "AndroidZipReader";

	@Override
	public synchronized boolean init(String filePath) {
		// Skips reopening once the index holds entries, so repeated calls are cheap; a null or
		// empty index causes a fresh attempt.
		if (mEntryMap == null || mEntryMap.isEmpty() == true) {
			File file = new File(filePath);
			if (file.exists() == false) {
				return false;
			}

			Enumeration<? extends ZipEntry> entries = null;

			try {
				mZipFile = new ZipFile(file);
				entries = mZipFile.entries();
				if (entries == null) {
					return false;
				}
				mEntryMap = new ConcurrentHashMap<String, ZipEntry>();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					mEntryMap.put(name, entry);
				}
			} catch (Throwable e) {
				// Any failure leaves the index null, so the lookups report nothing instead of
				// reading a partial map.
				mEntryMap = null;
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized InputStream getEPubItem(String fileName) {		
		InputStream in = null;
		if (mEntryMap == null || mZipFile == null) {
			return null;
		}
		try {
			ZipEntry entry = mEntryMap.get(fileName);
			if (entry != null) {
				in = mZipFile.getInputStream(entry);
			}
		} catch (Throwable e) {			
			Logging.e(TAG, "getEPubItem error", e);
		}
		return in;
	}

	@Override
	public synchronized long getFileSize(String fileName) {
		long fileSize = 0;
		if (mEntryMap == null || mZipFile == null) {
			return fileSize;
		}

		ZipEntry entry = mEntryMap.get(fileName);
		// ZipEntry.getSize gives -1 when the size is unknown; a name that is not in the index
		// gives 0.
		fileSize = (entry == null ? 0 : entry.getSize());
		return fileSize;
	}

	@Override
	public synchronized boolean isFileExists(String fileName) {
		if (mEntryMap == null || mZipFile == null) {
			return false;
		}

		ZipEntry entry = mEntryMap.get(fileName);
		return entry != null;
	}

	public void close() {
		try {
			if (mZipFile != null) {
				mZipFile.close();
				mZipFile = null;
			}
		} catch (Throwable e) {
		}
		// With both fields cleared, later lookups return null, 0 or false instead of touching the
		// closed file.
		mEntryMap = null;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
