/*
 * Holds a search result as two separate lists, books and articles, set and read through plain
 * accessors; either list stays null until its setter runs.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * 搜索信息
 */
public class SearchInfo {

	private List<Book> books;
	private List<Article> articles;

	public List<Article> getArticles() {
		return articles;
	}

	public List<Book> getBooks() {
		return books;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}

	public void setBooks(List<Book> books) {
		this.books = books;
	}

}
