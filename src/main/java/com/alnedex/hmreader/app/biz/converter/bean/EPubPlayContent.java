/*
 * Holds a text to be played together with two lists of RangeMapper that relate offsets between
 * text variants. The constructor never keeps a list that ListUtils reports as empty. It puts a new
 * ArrayList in its place, so that field gets a fresh mutable list of its own.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * epub 播放文本内容
 */
public class EPubPlayContent {

    /**
     * 播放内容
     */
    public final String mPlayContent;

    /**
     * 原文本进行文本拦截后的range 映射到 原始ep进行文本拦截后的 range
     */
    public final List<RangeMapper> mTextMapperList;

    /**
     * 原始文本拦截后 映射到 剔除所有标点符号后的 range
     */
    public final List<RangeMapper> mListenMapperList;


    public EPubPlayContent(String playContent, List<RangeMapper> textMapperList, List<RangeMapper>
            listenMapperList) {
        mPlayContent = playContent;
        // A non-empty list is kept by reference, not copied, so later changes the caller makes to
        // it show up here; mPlayContent is stored unchecked.
        if (ListUtils.isEmpty(textMapperList)) {
            mTextMapperList = new ArrayList<>();
        } else {
            mTextMapperList = textMapperList;
        }

        if (ListUtils.isEmpty(listenMapperList)) {
            mListenMapperList = new ArrayList<>();
        } else {
            mListenMapperList = listenMapperList;
        }
    }
}
