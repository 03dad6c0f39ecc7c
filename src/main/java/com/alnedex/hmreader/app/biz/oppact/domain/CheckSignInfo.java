/*
 * Holds a sign-in status code and its description text, with getters, setters and a toString for
 * logging. @Keep protects it from shrinking and renaming.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class CheckSignInfo {

    private int signStatus;

    private String description; // 文案

    public String getDescription() {
        return description;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    @Override
    public String toString() {
        return "CheckSignInfo{" +
                "signStatus=" + signStatus +
                ", description='" + description + '\'' +
                '}';
    }
}
