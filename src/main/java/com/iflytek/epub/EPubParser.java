/*
 * Extracts an EPUB archive into a directory, then reads its container and OPF package from there.
 * The steps run in order: unzip (or a directory that is already extracted), optionally
 * checkMimetype, then parseContainer, then parseOPF, because each step reads state the previous
 * one left. unzipDir is shared by every step and is replaced by the directory an external unzip
 * tool returns. parseOPF dereferences container, so it needs a successful parseContainer first,
 * and the spine, manifest and metadata getters stay null until it runs.
 */
package com.iflytek.epub;

import android.text.TextUtils;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.epub.model.IEPubUnzipTool;
import com.iflytek.epub.reader.EPubContainerReader;
import com.iflytek.epub.reader.OPFReader;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EPubParser {

    public static final String TAG = "EPubParser";

    private String epubPath;
    /**
     * Extraction root read by every later step; unzip overwrites it with an absolute path when an
     * external tool chooses the directory.
     */
    private String unzipDir;
    /**
     * Null until parseContainer succeeds; it is handed to EPubContainerReader as its starting
     * value.
     */
    private EPubContainer container;

    private OPFManifest manifest;
    private OPFSpine spine;
    private String opfPath;
    private OPFMetaData opfMetaData;

    private String ncxPath;

    public EPubParser(String epubPath, String unzipDir) {
        if (null == epubPath) {
            throw new NullPointerException("null == path");
        }
        this.epubPath = epubPath;
        this.unzipDir = unzipDir;
    }

    // ==============================================================================================

    public boolean checkMimetype() {
        // Reads the mimetype file at the extraction root; trimming lets a trailing newline still
        // match, and null content or a read failure leaves the result false.
        File mimetypeFile = new File(unzipDir, "mimetype");
        boolean check = false;
        try {
            String mimetypeContent = FileUtils.readDataFromFile(mimetypeFile.getAbsolutePath());

            if (null != mimetypeContent) {
                mimetypeContent = mimetypeContent.trim();
            }

            check = TextUtils.equals(mimetypeContent, "application/epub+zip");
        } catch (IOException e) {
        }
        return check;
    }

    /**
     * Returns the extraction directory, or null when the directory can't be created, the archive
     * is missing or can't be opened, or any entry fails to copy; files written before a failure
     * stay on disk.
     */
    public String unzip(IEPubUnzipTool tool) {
        File directory = new File(unzipDir);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null;
            }
        }
        final int bufferSize = 80 * 1024;
        File epubFile = new File(epubPath);
        if (!epubFile.exists()) {
            return null;
        }
        // an external unzip tool, if given, replaces the built-in extraction
        if (null != tool) {
            File unzippedDir = tool.unzip(epubFile, directory);
            if (null == unzippedDir) {
                return null;
            }
            unzipDir = unzippedDir.getAbsolutePath();
            return unzippedDir.getAbsolutePath();
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(epubFile);
        } catch (IOException e) {
            return null;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Enumeration<?> entries = zipFile.entries();
        BufferedInputStream bufferedInputStream = null;
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            String zipEntryName = zipEntry.getName();
            String zipEntryPath = zipEntryName;
            if (zipEntry.isDirectory()) {
                File localFile = new File(directory, zipEntryPath);
                // Entries whose canonical path falls outside the target directory are skipped
                // instead of failing the whole extraction.
                if (!isInsideDir(directory, localFile)) {
                    continue;
                }
                if (!localFile.exists()) {
                    if (!localFile.mkdirs()) {
                        return null;
                    }
                }
                continue;
            }
            File entryFile = new File(directory, zipEntryPath);
            if (!isInsideDir(directory, entryFile)) {
                continue;
            }
            // Parent folders are created for each file because an archive need not list separate
            // directory entries.
            File entryDir = entryFile.getParentFile();
            if (!entryDir.exists()) {
                if (!entryDir.mkdirs()) {
                    return null;
                }
            }
            boolean extract = true;
            // A file already present with the entry's uncompressed size is kept, so unzipping into
            // the same directory again only writes files that are missing or differ in length; an
            // unknown size (-1) never matches and forces extraction.
            if (entryFile.exists() && entryFile.length() == zipEntry.getSize()) {
                Logging.d(TAG, "file exits: continue");
                extract = false;
            }
            if (extract) {
                try {
                    inputStream = zipFile.getInputStream(zipEntry);
                    fileOutputStream = new FileOutputStream(entryFile);
                    bufferedInputStream = new BufferedInputStream(inputStream, bufferSize);
                    FileUtils.copy(bufferedInputStream, fileOutputStream);
                } catch (IOException e) {
                    return null;
                } finally {
                    FileUtils.closeObj(inputStream);
                    FileUtils.closeObj(bufferedInputStream);
                    FileUtils.closeObj(fileOutputStream);
                }
            }
        }
        FileUtils.closeZipFile(zipFile);
        // Returns the field as the constructor received it, which may be relative, unlike the
        // absolute path from the tool branch.
        return unzipDir;
    }

    /**
     * Compares canonical paths, so '..' segments and symlinks are resolved first; the separator is
     * appended so a base of /x/book does not accept /x/book2/a, and a resolution error counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Succeeds only if the reader parses, yields a container, and that container names a non-blank
     * OPF path; the field is replaced only when parsing succeeds.
     */
    public boolean parseContainer() {
        EPubContainerReader containerReader = new EPubContainerReader(unzipDir, container);
        boolean result = containerReader.parse();
        if (result) {
            container = containerReader.getContainer();
        }
        return result && null != container && StringUtils.isNotBlank(container.getOpfFilePath());
    }

    /**
     * Fails early when the OPF file is not on disk. Spine, manifest and metadata are copied from
     * the reader even when parsing fails, so the getters can then hold partial results; success
     * also needs a non-null spine.
     */
    public boolean parseOPF() {
        if (!container.getAbsoluteOpfFile().exists()) {
            return false;
        }

        OPFReader reader = new OPFReader(container);

        boolean result = reader.parse();
        spine = reader.getOpfSpine();
        manifest = reader.getManifest();
        opfMetaData = reader.getOpfMetaData();

        return result && null != spine;
    }

    public EPubContainer getContainer() {
        return container;
    }

    public OPFManifest getManifest() {
        return manifest;
    }

    public OPFSpine getSpine() {
        return spine;
    }

    public OPFMetaData getOpfMetaData() {
        return opfMetaData;
    }
}
