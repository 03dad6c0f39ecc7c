/*
 * Describes one operation position: its posId, a list of content items and two ad values, adStart
 * and adInterval. It also names type codes for sign-in, dialog, shelf-book and shelf-banner
 * positions.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class OperationPosition {

    public static final int POSID_TYPE_SIGN = 1;

    public static final int POSID_TYPE_DIALOG = 2;

    public static final int POSID_TYPE_SHELF_BOOKS = 4;

    public static final int POSID_TYPE_SHELF_BANNER = 5;

    public int posId;

    public List<OppContent> posContent;

    public int adStart;

    public int adInterval;

    public boolean isValid(){
        return false;
    }

    @Override
    public String toString() {
        return "OperationPosition{" +
                "posId=" + posId +
                ", posContent=" + posContent +
                ", adStart=" + adStart +
                ", adInterval=" + adInterval +
                '}';
    }
}
