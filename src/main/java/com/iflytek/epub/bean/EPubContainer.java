/*
 * Holds the OPF path named by an EPUB container and resolves it against the extraction root;
 * setOpfFilePath must be called before getAbsoluteOpfFile.
 */
package com.iflytek.epub.bean;

import java.io.File;

public class EPubContainer {

    private String opfFilePath;

    private final String rootPath;

    public EPubContainer(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setOpfFilePath(String opfFilePath) {
        this.opfFilePath = opfFilePath;
    }

    public String getOpfFilePath() {
        return opfFilePath;
    }

    public File getAbsoluteOpfFile() {
        return new File(rootPath, opfFilePath);
    }
}
