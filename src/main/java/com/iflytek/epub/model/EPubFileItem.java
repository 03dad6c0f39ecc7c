package com.iflytek.epub.model;

/**
 * <p>
 * 表示EPub中的一个文件项或目录项,一个EPubXMLItem就是一个完整的EPub，由一个文件及文件中的路径构成
 * <p>
 *
 */

public class EPubFileItem {
    /**
     * Either "/" or "epub\"; with "/" the root folder name is excluded, with "epub\" it is
     * included.
     */
    public String mEPubPath;    //相对EPub根目录的路径，为 / 或者epub\,若为/, 不包含EPub根目录(即根目录名称)，若为epub\,包含EPub根目录
    /**
     * Empty when the EPub itself is a file.
     */
    public String mElementPath; //EPub内部路径，及相对mEPubPath的路径，EPub为文件时，该项为""
}
