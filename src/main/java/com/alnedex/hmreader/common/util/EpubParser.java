/*
 * Finds an epub's cover by reading META-INF/container.xml for the package document's path, then
 * scanning that document with regular expressions. A meta named "cover" gives an item id. The
 * first item whose id matches it, or whose properties contain "cover-image", wins, and its href is
 * taken relative to the package document's folder. If that finds nothing, the first zip entry
 * whose name holds "cover" and ends in jpg, jpeg or png is used. The chosen entry is copied to a
 * cache file named by the MD5 of the epub path, so each epub keeps one cover file.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Takes the cover image out of an epub file: the image that the package document names as cover
 * (EPUB 2 meta "cover" or EPUB 3 "cover-image"), else the first image whose name holds "cover".
 * The image is copied to the app's cache and its path returned; null when there is none.
 */
public class EpubParser {

    /**
     * Takes the first full-path attribute in container.xml, which is the first rootfile.
     */
    private static final Pattern ROOT_FILE = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"");
    /**
     * An optional namespace prefix such as "opf:item" is allowed. Only the opening tag's text is
     * captured, for attr() to read.
     */
    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches only a double-quoted name="cover". attr() likewise reads only double-quoted values.
     */
    private static final Pattern META_COVER = Pattern.compile(
            "<(?:\\w+:)?meta\\b[^>]*name\\s*=\\s*\"cover\"[^>]*>", Pattern.CASE_INSENSITIVE);

    public static String extractCover(String epubPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(epubPath);
            String coverEntry = findCoverEntry(zip);
            // With no cover found, null is returned before the cache folder is touched.
            if (coverEntry == null) {
                return null;
            }
            ZipEntry entry = zip.getEntry(coverEntry);
            // An href that names no entry in the zip ends here with null. The file-name fallback
            // is not tried in that case.
            if (entry == null) {
                return null;
            }
            File dir = new File(IflyApplication.getApp().getCacheDir(), "epub_cover");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The suffix runs from the last dot. For example, "OEBPS/Images/cover.jpeg" gives
            // ".jpeg", and a name with no dot gives an empty suffix.
            String suffix = coverEntry.contains(".") ? coverEntry.substring(coverEntry.lastIndexOf('.')) : "";
            // The same epub path always maps to the same file, which is overwritten on each call.
            File out = new File(dir, MD5Util.getMD5(epubPath) + suffix);
            InputStream in = zip.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) > -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                in.close();
                os.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String findCoverEntry(ZipFile zip) throws Exception {
        String container = read(zip, "META-INF/container.xml");
        Matcher root = container == null ? null : ROOT_FILE.matcher(container);
        if (root != null && root.find()) {
            String opfPath = root.group(1);
            String opf = read(zip, opfPath);
            if (opf != null) {
                // The base is the package document's folder with its trailing slash. For example,
                // "OEBPS/content.opf" gives "OEBPS/", so href "Images/c.jpg" becomes
                // "OEBPS/Images/c.jpg". A package document at the zip root gives "".
                String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
                String coverId = null;
                Matcher meta = META_COVER.matcher(opf);
                if (meta.find()) {
                    // Only the first cover meta counts.
                    coverId = attr(meta.group(), "content");
                }
                Matcher item = ITEM.matcher(opf);
                while (item.find()) {
                    String tag = item.group();
                    String properties = attr(tag, "properties");
                    // Items are checked in document order, so the first one meeting either rule
                    // wins, whether by EPUB 2 id or EPUB 3 property.
                    boolean isCover = (coverId != null && coverId.equals(attr(tag, "id")))
                            || (properties != null && properties.contains("cover-image"));
                    if (isCover && attr(tag, "href") != null) {
                        return base + attr(tag, "href");
                    }
                }
            }
        }
        // The fallback walks entries in zip order and returns the first match.
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            String lower = name.toLowerCase();
            if (lower.contains("cover") && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
                return name;
            }
        }
        return null;
    }

    private static String attr(String tag, String name) {
        // The pattern is built per call. The \b keeps a name from matching the tail of a longer
        // word, so "id" is not found inside "fid". The first occurrence in the tag wins.
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = in.read(buffer)) > -1) {
                bos.write(buffer, 0, len);
            }
            // Text is decoded as UTF-8 whatever encoding the document declares.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
