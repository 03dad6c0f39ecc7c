/*
 * Plain holder for a document name, with no behavior.
 */
package com.alnedex.hmreader.app.biz.common.domain;

public class DocInfo {

    public String name;
}
