package com.alnedex.hmreader.app.bean;

/**
 * BOOK_TYPE_ALL, NET and LOCAL are filter groupings, not the type of a single book.
 */
public interface BookType {
    int BOOK_TYPE_INVALID = -1;
    int BOOK_TYPE_NOVEL = 1;//网络有声书
    int BOOK_TYPE_LOCAL_TEXT = 2;//本地文本朗读(包含epub文本朗读)
    int BOOK_TYPE_EPUB = 3;//epub有声书
    int BOOK_TYPE_LOCAL_EPUB = 4;//本地epub电子书
    int BOOK_TYPE_WEB = 5;//网络电子书
    int BOOK_TYPE_ALL = 100;//所有书籍
    int BOOK_TYPE_NET = 101;//网络书籍
    int BOOK_TYPE_LOCAL = 102;//本地书籍

    /**
     * EPUB completeness flag, separate from the book-type codes above even though values overlap.
     */
    int EPUB_BOOK_PART = 1;//不完整电子书
    int EPUB_BOOK_FULL = 2;//完整电子书
}
