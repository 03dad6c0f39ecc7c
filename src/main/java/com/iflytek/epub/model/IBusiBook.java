/*
 * Declares the identity and naming data a caller's own book object must supply.
 */
package com.iflytek.epub.model;

import java.util.List;

/**
 * 定义业务方的书籍对象应实现的接口
 */
public interface IBusiBook {
    String getBookId();
    String getBookName();
    String getSubBookName();
    List<String> getAuthorNames();
}
