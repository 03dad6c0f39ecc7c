/*
 * Plain holder for a button name, title and URL with no logic of its own. @Keep stops code
 * shrinking from removing or renaming the class, and the no-argument constructor plus setters let
 * it be built empty and filled field by field.
 */
package com.alnedex.hmreader.app.biz.common.domain;

import android.support.annotation.Keep;

@Keep
public class Mall {
    private String buttonName;
    private String title;
    private String url;

    public Mall() {
    }

    public Mall(String buttonName, String title, String url) {
        this.buttonName = buttonName;
        this.title = title;
        this.url = url;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
