/*
 * Drives stream-based EPUB parsing in stages, with all reads going through a single
 * IEPubItemReader. init() opens the book path, checkMimetype() verifies the mimetype item,
 * parseContainer() finds the OPF path, and parseOPF() hands the container to StreamOPFReader and
 * keeps its spine, manifest and metadata. The stages share state only through fields, so
 * parseOPF() depends on an earlier successful parseContainer(). Without it mContainer is null and
 * the first line of parseOPF() throws. Each getter returns null until its stage has filled it.
 */
package com.iflytek.epub.stream;

import android.text.TextUtils;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.bean.OPFManifest;
import com.iflytek.epub.bean.OPFMetaData;
import com.iflytek.epub.bean.OPFSpine;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * epub文件解析器
 */
public class StreamEPubParser {
    private OPFSpine mSpine;
    private OPFManifest mManifest;
    private OPFMetaData mOpfMetaData;
    private String mOpfPath;
    private String mNcxPath;
    private EPubContainer mContainer;

    private final String mEPubPath;

    //读取epub的实现
    private IEPubItemReader mEPubItemReader;

    public StreamEPubParser(String epubFilePath, IEPubItemReader reader) {
        // Only the path is checked here. A null reader makes init() throw, while checkMimetype()
        // returns false for it.
        if (null == epubFilePath) {
            throw new NullPointerException("null == path");
        }

        this.mEPubPath = epubFilePath;
        this.mEPubItemReader = reader;
    }

    public EPubContainer getContainer() {
        return this.mContainer;
    }

    public OPFManifest getManifest() {
        return this.mManifest;
    }

    public OPFMetaData getOpfMetaData() {
        return this.mOpfMetaData;
    }

    public OPFSpine getSpine() {
        return this.mSpine;
    }

    /**
     * 初始化解析器
     *
     * @return boolean
     */
    public boolean init() {
        return mEPubItemReader.init(mEPubPath);
    }

    /**
     * 检测Mimetype文件
     *
     * @return boolean
     */
    public boolean checkMimetype() {
        boolean result = false;

        InputStream iStream = null;
        try {
            if (null == this.mEPubItemReader) {
                return false;
            }

            iStream = mEPubItemReader.getEPubItem("mimetype");
            if (null == iStream) {
                return false;
            }

            String mimeType = FileUtils.readString(iStream);
            // Surrounding whitespace is trimmed before comparing, so application/epub+zip followed
            // by a newline still passes. TextUtils.equals treats a null read as a mismatch.
            if (null != mimeType) {
                mimeType = mimeType.trim();
            }

            result = TextUtils.equals(mimeType, "application/epub+zip");
        } catch (IOException e) {
            // 读取失败视为校验不通过
        } finally {
            FileUtils.closeObj(iStream);
        }

        return result;
    }

    /**
     * 解析Container.xml文件
     *
     * @return boolean
     */
    public boolean parseContainer() {
        StreamEPubContainerReader containerReader = new StreamEPubContainerReader(mEPubItemReader, mEPubPath);
        boolean ret = containerReader.parse();
        // mContainer is replaced only on success, so a failed call keeps any container from an
        // earlier call.
        if (ret) {
            this.mContainer = containerReader.getContainer();
        }

        // A non-blank OPF path is also required, because parse() can succeed on a container.xml
        // that has no matching rootfile.
        boolean go = ret && (null != this.mContainer) && StringUtils.isNotBlank(mContainer.getOpfFilePath());
        return go;
    }

    /**
     * 解析Opf文件
     *
     * @return boolean
     */
    public boolean parseOPF() {
        String opfFilePath = mContainer.getOpfFilePath();

        InputStream iStream = null;
        try {
            iStream = mEPubItemReader.getEPubItem(opfFilePath);
            StreamOPFReader opfReader = new StreamOPFReader(mContainer, mEPubItemReader);
            boolean ret = opfReader.parse();
            // The spine, manifest and metadata are copied even when parse() fails, so the getters
            // can expose partial results. Only a true result together with a non-null spine counts
            // as success.
            this.mSpine = opfReader.getOpfSpine();
            this.mManifest = opfReader.getManifest();
            this.mOpfMetaData = opfReader.getOpfMetaData();
            boolean go = ret && (null != this.mSpine);
            return go;
        } finally {
            FileUtils.closeObj(iStream);
        }
    }
}
