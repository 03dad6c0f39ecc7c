package com.iflytek.epub;

import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.model.EPubBook;
import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.EPubError;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.stream.unzip.android.AndroidZipReader;
import com.iflytek.epub.stream.unzip.zip4j.Zip4JReader;
import com.iflytek.epub.utils.EPubPageCutter;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.bean.Boolean3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An EPUB file read as the app reads it (BookCache: a StreamEPubBook over a zip reader):
 * metadata, spine, table of contents and styled chapter text, and the errors of damaged files;
 * and the same book unzipped and read from its files (EPubBook), cut into pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class StreamEPubBookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String CONTAINER = "<?xml version=\"1.0\"?>"
            + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
            + "</container>";

    private static final String OPF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
            + "<dc:title>测试之书</dc:title><dc:creator>作者甲</dc:creator>"
            + "<dc:identifier id=\"bookid\">urn:uuid:1234</dc:identifier><dc:language>zh</dc:language>"
            + "</metadata>"
            + "<manifest>"
            + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
            + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "</manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine>"
            + "</package>";

    private static final String NCX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
            + "<head><meta name=\"dtb:uid\" content=\"urn:uuid:1234\"/></head>"
            + "<docTitle><text>测试之书</text></docTitle><navMap>"
            + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
            + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
            + "</navMap></ncx>";

    private static String chapter(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private File writeEpub(String mimetype, Map<String, String> entries) throws Exception {
        File file = tmp.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        byte[] mime = mimetype.getBytes("US-ASCII");
        ZipEntry mimeEntry = new ZipEntry("mimetype");
        mimeEntry.setMethod(ZipEntry.STORED);
        mimeEntry.setSize(mime.length);
        CRC32 crc = new CRC32();
        crc.update(mime);
        mimeEntry.setCrc(crc.getValue());
        zip.putNextEntry(mimeEntry);
        zip.write(mime);
        zip.closeEntry();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue().getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return file;
    }

    private Map<String, String> bookEntries() {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("META-INF/container.xml", CONTAINER);
        entries.put("OEBPS/content.opf", OPF);
        entries.put("OEBPS/toc.ncx", NCX);
        entries.put("OEBPS/style.css", ".em { font-weight: bold; }");
        entries.put("OEBPS/ch1.xhtml", chapter("第一章", "<p>春天来了，<span class=\"em\">花开了</span>。</p><p>第二段。</p>"));
        entries.put("OEBPS/ch2.xhtml", chapter("第二章", "<p>夏天到了。</p>"));
        return entries;
    }

    private static String text(List<HMParagraph> paragraphs) {
        StringBuilder sb = new StringBuilder();
        for (HMParagraph p : paragraphs) {
            for (HMParagraphElement e : p.elements) {
                if (e instanceof HMPlainTextElement) {
                    sb.append(((HMPlainTextElement) e).getText());
                }
            }
        }
        return sb.toString();
    }

    private static HMPlainTextElement find(List<HMParagraph> paragraphs, String text) {
        for (HMParagraph p : paragraphs) {
            for (HMParagraphElement e : p.elements) {
                if (e instanceof HMPlainTextElement && text.equals(((HMPlainTextElement) e).getText())) {
                    return (HMPlainTextElement) e;
                }
            }
        }
        throw new AssertionError("no text element " + text);
    }

    @Test
    public void parsesMetadataSpineCatalogAndStyledText() throws Exception {
        File file = writeEpub("application/epub+zip", bookEntries());
        StreamEPubBook book = new StreamEPubBook(file.getPath(), new AndroidZipReader());

        EPubError error = book.prepareSync();
        assertTrue(error.getErrorDesc(), error.success());
        assertEquals("测试之书", book.getBookName());
        assertEquals(2, book.getSpineCount());

        EPubCatalog catalog = book.getCatalog();
        assertEquals(2, catalog.size());
        assertEquals("第一章", catalog.getItems().get(0).text);
        assertEquals("第二章", catalog.getItems().get(1).text);
        assertEquals(1, book.catalogItem2SpineIndex(catalog.getItems().get(1)));

        EPubDTO<List<HMParagraph>> chapter = book.parseSpineContent(0).blockingFirst();
        assertTrue(chapter.success());
        String text = text(chapter.data);
        assertTrue(text, text.contains("第一章"));
        assertTrue(text, text.contains("春天来了，") && text.contains("花开了") && text.contains("第二段。"));
        HMCSSEntry style = find(chapter.data, "花开了").getStyle();
        assertEquals(Boolean3.TRUE, style.fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD));

        assertTrue(text(book.parseSpineContent(1).blockingFirst().data).contains("夏天到了。"));
    }

    @Test
    public void zip4jReaderReadsTheSameBook() throws Exception {
        File file = writeEpub("application/epub+zip", bookEntries());
        StreamEPubBook book = new StreamEPubBook(file.getPath(), new Zip4JReader());
        assertTrue(book.prepareSync().success());
        assertEquals(2, book.getCatalog().size());
        assertTrue(text(book.parseSpineContent(1).blockingFirst().data).contains("夏天到了。"));
    }

    @Test
    public void damagedFilesReportTheirError() throws Exception {
        File notZip = tmp.newFile();
        FileOutputStream out = new FileOutputStream(notZip);
        out.write("this is not a zip".getBytes("UTF-8"));
        out.close();
        assertEquals(EPubError.ERROR_UNZIP, new StreamEPubBook(notZip.getPath(), new AndroidZipReader()).prepareSync().getError());

        File badMime = writeEpub("text/plain", bookEntries());
        assertEquals(EPubError.ERROR_CHECK_MIMETYPE, new StreamEPubBook(badMime.getPath(), new AndroidZipReader()).prepareSync().getError());

        Map<String, String> noOpf = bookEntries();
        noOpf.remove("OEBPS/content.opf");
        File missingOpf = writeEpub("application/epub+zip", noOpf);
        assertEquals(EPubError.ERROR_PARSE_OPF, new StreamEPubBook(missingOpf.getPath(), new AndroidZipReader()).prepareSync().getError());

        assertEquals(EPubError.ERROR_FILE_NOT_FOULD,
                new StreamEPubBook(new File(tmp.getRoot(), "none.epub").getPath(), new AndroidZipReader()).prepareSync().getError());
    }

    @Test
    public void readsXhtmlEntitiesAndLooseAmpersands() throws Exception {
        Map<String, String> entries = bookEntries();
        entries.put("OEBPS/ch2.xhtml", chapter("第二章", "<p>甲&nbsp;乙&copy;</p>"));
        entries.put("OEBPS/ch1.xhtml", chapter("第一章", "<p>AT&T 与 R&D</p>"));
        StreamEPubBook book = new StreamEPubBook(writeEpub("application/epub+zip", entries).getPath(), new AndroidZipReader());
        assertTrue(book.prepareSync().success());
        assertTrue(text(book.parseSpineContent(1).blockingFirst().data).contains("甲\u00a0乙\u00a9"));
        assertTrue(text(book.parseSpineContent(0).blockingFirst().data).contains("R&D"));
    }

    @Test
    public void missingChapterFileIsAContentError() throws Exception {
        Map<String, String> entries = bookEntries();
        entries.remove("OEBPS/ch2.xhtml");
        StreamEPubBook book = new StreamEPubBook(writeEpub("application/epub+zip", entries).getPath(), new AndroidZipReader());
        assertTrue(book.prepareSync().success());
        assertEquals(EPubError.ERROR_PARSE_CONTENT, book.parseSpineContent(1).blockingFirst().error.getError());
    }

    @Test
    public void fileReaderUnzipsTheBookAndCutsAChapterIntoPages() throws Exception {
        Map<String, String> entries = bookEntries();
        entries.put("OEBPS/ch2.xhtml", chapter("第二章", "<p><a href=\"ch1.xhtml#top\">回到第一章</a></p>"));
        EPubBook book = new EPubBook(writeEpub("application/epub+zip", entries).getPath(), tmp.newFolder().getPath());
        assertTrue(book.prepare().blockingFirst().success());
        assertEquals("测试之书", book.getBookName());
        assertEquals("第二章", book.getCatalog().getItems().get(1).text);

        EPubPageCutter cutter = new EPubPageCutter(new TextPaint(), 480, 800, 0, 20, 20, 32, null,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        EPubDTO<List<EPubPage>> pages = book.parsePages(0, cutter).blockingFirst();
        assertTrue(pages.success());
        StringBuilder sb = new StringBuilder();
        for (EPubPage page : pages.data) {
            for (EPubPageItem item : page.getItems()) {
                if (item.element instanceof HMPlainTextElement) {
                    sb.append(((HMPlainTextElement) item.element).getText().charAt(item.offset));
                }
            }
        }
        assertEquals("第一章春天来了，花开了。第二段。", sb.toString());

        List<HMParagraph> second = book.parseSpineContent(1).blockingFirst().data;
        assertEquals(0, book.getSpineIndexFromLink(find(second, "回到第一章").getLink()));
    }
}
