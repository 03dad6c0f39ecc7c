/*
 * Runs one XPath expression over an HTML string and returns the text found for it, or null.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describe: XPath抽取器
 */
public class XPathExtractor extends HtmlExtractor {

    private final String mPath;

    /**
     * @param path 使用XPath表达式
     */
    public XPathExtractor(String path) {
        if (StringUtils.isBlank(path)) {
            throw new IllegalArgumentException("XPathExtractor: path is blank");
        }
        this.mPath = path;
    }

    @Override
    public String extract(String in) {
        String result = null;
        try {
            // parseHTMLByPath takes a list of paths and a newline argument and returns a map, so a
            // one-element list is built and the result is looked up under mPath.
            List<String> list = new ArrayList<>();
            list.add(mPath);
            Map<String, String> map = HtmlUtils.parseHTMLByPath(in, "\n", list);
            result = map == null ? null : map.get(mPath);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return result;
    }
}
