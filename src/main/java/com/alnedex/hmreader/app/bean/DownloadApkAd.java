/*
 * Holds one downloadable-app advertisement as a plain bean, which DaoSession stores through
 * DownloadApkAdDao under the DownloadApkAd class. Beside the id, key, titles, landing URL and
 * package name, it carries four strings named for URL lists at download and install stages and
 * four booleans with matching names. The class only stores and returns these values, with no
 * checks and no defaults beyond Java's.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

@Keep
public class DownloadApkAd {

    /**
     * Boxed Long, so an instance can exist with no id at all, unlike the primitive flags, which
     * always hold a value.
     */
    private Long id;

    private String adKey;

    private String title;

    private String subTitle;

    private String landingUrl;

    private String packageName;

    /**
     * Each of the four *Urls fields is stored as one String; this class neither splits nor
     * validates it.
     */
    private String instDownStartUrls;

    private String instDownSuccUrls;

    private String instInstallStartUrls;

    private String instInstallSuccUrls;

    /**
     * The four flags start false with the no-arg constructor and change only through their setters
     * or the full constructor.
     */
    private boolean isDownStartReport;

    private boolean isDownSuccReport;

    private boolean isInstallStartReport;

    private boolean isInstallSuccReport;

    /**
     * Arguments follow the field order exactly. Because eight String and four boolean parameters
     * sit side by side, swapping two of the same type still compiles and silently stores values in
     * the wrong fields.
     */
    public DownloadApkAd(Long id, String adKey, String title, String subTitle,
                         String landingUrl, String packageName, String instDownStartUrls,
                         String instDownSuccUrls, String instInstallStartUrls, String instInstallSuccUrls,
                         boolean isDownStartReport, boolean isDownSuccReport, boolean isInstallStartReport,
                         boolean isInstallSuccReport) {
        this.id = id;
        this.adKey = adKey;
        this.title = title;
        this.subTitle = subTitle;
        this.landingUrl = landingUrl;
        this.packageName = packageName;
        this.instDownStartUrls = instDownStartUrls;
        this.instDownSuccUrls = instDownSuccUrls;
        this.instInstallStartUrls = instInstallStartUrls;
        this.instInstallSuccUrls = instInstallSuccUrls;
        this.isDownStartReport = isDownStartReport;
        this.isDownSuccReport = isDownSuccReport;
        this.isInstallStartReport = isInstallStartReport;
        this.isInstallSuccReport = isInstallSuccReport;
    }

    /**
     * Leaves every reference field null and every flag false; callers fill the object through the
     * setters.
     */
    public DownloadApkAd() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdKey() {
        return this.adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLandingUrl() {
        return this.landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getInstDownStartUrls() {
        return this.instDownStartUrls;
    }

    public void setInstDownStartUrls(String instDownStartUrls) {
        this.instDownStartUrls = instDownStartUrls;
    }

    public String getInstDownSuccUrls() {
        return this.instDownSuccUrls;
    }

    public void setInstDownSuccUrls(String instDownSuccUrls) {
        this.instDownSuccUrls = instDownSuccUrls;
    }

    public String getInstInstallStartUrls() {
        return this.instInstallStartUrls;
    }

    public void setInstInstallStartUrls(String instInstallStartUrls) {
        this.instInstallStartUrls = instInstallStartUrls;
    }

    public String getInstInstallSuccUrls() {
        return this.instInstallSuccUrls;
    }

    public void setInstInstallSuccUrls(String instInstallSuccUrls) {
        this.instInstallSuccUrls = instInstallSuccUrls;
    }

    /**
     * Boolean accessors are named getIsX rather than isX to match the field names, so renaming
     * them changes the property names that any name-based accessor lookup expects.
     */
    public boolean getIsDownStartReport() {
        return this.isDownStartReport;
    }

    public void setIsDownStartReport(boolean isDownStartReport) {
        this.isDownStartReport = isDownStartReport;
    }

    public boolean getIsDownSuccReport() {
        return this.isDownSuccReport;
    }

    public void setIsDownSuccReport(boolean isDownSuccReport) {
        this.isDownSuccReport = isDownSuccReport;
    }

    public boolean getIsInstallStartReport() {
        return this.isInstallStartReport;
    }

    public void setIsInstallStartReport(boolean isInstallStartReport) {
        this.isInstallStartReport = isInstallStartReport;
    }

    public boolean getIsInstallSuccReport() {
        return this.isInstallSuccReport;
    }

    public void setIsInstallSuccReport(boolean isInstallSuccReport) {
        this.isInstallSuccReport = isInstallSuccReport;
    }

}
