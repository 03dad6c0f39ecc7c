package com.iflytek.epub.model;

import java.io.File;

public interface IEPubUnzipTool {
    /**
     * 将zip文件解压到某一目录
     *
     * @param zipFile      zip文件
     * @param destFolder 解压后的目录
     */
    File unzip(File zipFile, File destFolder);
}
