/*
 * Holds a bookToken value and a description text for a sign-in, with getters, setters and a
 * toString for logging. @Keep keeps it from being stripped or renamed.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class SignInInfo {

    private int bookToken;

    private String description;  //描述

    public int getBookToken() {
        return bookToken;
    }

    public String getDescription() {
        return description;
    }

    public void setBookToken(int bookToken) {
        this.bookToken = bookToken;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "SignInInfo{" +
                "bookToken=" + bookToken +
                ", description='" + description + '\'' +
                '}';
    }
}
