/*
 * Loads the text of a CSS item from an EPUB through an IEPubItemReader and never returns null. If
 * the first lookup by the given name finds nothing, it tries once more with the name produced by
 * FileUtils.processSimpleFileName. A null reader, a null name, a missing item or any throwable
 * during reading all yield an empty string.
 */
package com.iflytek.epub.stream;

import android.support.annotation.Keep;

import com.iflytek.lab.util.FileUtils;

import java.io.InputStream;

/**
 * @description CSS文件读取器
 */
@Keep
public class EPubCSSReader {

    private final IEPubItemReader mReader;

    public EPubCSSReader(IEPubItemReader reader) {
        this.mReader = reader;
    }

    /**
     * 读取CSS文件信息
     *
     * @param parentFile parentFile
     * @param fileName   fileName
     * @return String
     */
    @Keep
    public String importCSSFile(String parentFile, String fileName) {
        if (null == mReader) {
            return "";
        }

        if (null == fileName) {
            return "";
        }

        String importFileName = fileName;

        InputStream iStream = mReader.getEPubItem(importFileName);
        try {
            if (null == iStream) {
                // The second try rewrites the original fileName, and the result is kept in
                // importFileName.
                importFileName = FileUtils.processSimpleFileName(fileName);
                iStream = mReader.getEPubItem(importFileName);
            }
            if (null == iStream) {
                return "";
            }

            String css = FileUtils.readString(iStream);
            return css;
        } catch (Throwable e) {
            // 读取失败时返回空样式
            return "";
        } finally {
            // This runs on every exit after the lookups, including the early empty return, so
            // iStream can still be null here.
            FileUtils.closeObj(iStream);
        }
    }

}
