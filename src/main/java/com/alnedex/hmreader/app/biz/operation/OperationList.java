/*
 * Holds a list of OperationItem name/value pairs. OperationItem is an inner class, so each item
 * belongs to an enclosing OperationList.
 */
package com.alnedex.hmreader.app.biz.operation;

import java.util.ArrayList;

/**
 * 行为监控的名值对列表
 */

public class OperationList {

    private static String key = "I@4y";

    private ArrayList<OperationItem> items;


    public ArrayList<OperationItem> getItems() {
        return items;
    }

    public class OperationItem {
        public String name;
        public String value;
    }
}
