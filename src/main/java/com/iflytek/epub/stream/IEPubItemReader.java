package com.iflytek.epub.stream;

import java.io.InputStream;

/**
 * @description 流形式读取epub相应文件
 */
public interface IEPubItemReader {
    /**
     * 初始化操作
     *
     * @param path path
     * @return boolean
     */
    boolean init(String path);

    /**
     * 是否存在指定Item
     *
     * @param filePath filePath
     * @return boolean
     */
    boolean isFileExists(String filePath);

    /**
     * 获取指定文件的长度
     *
     * @param filePath filePath
     * @return long
     */
    long getFileSize(String filePath);

    /**
     * 获取指定文件的InputStream
     *
     * @param filePath filePath
     * @return InputStream
     */
    InputStream getEPubItem(String filePath);
}
