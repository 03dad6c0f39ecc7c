/*
 * Holds the flow config that FlowPresenter receives from FlowApi. It carries four int switches and
 * the details of the target app: id, name, summary, store id, package name, version name and code,
 * version content, deep link parameters and version URL. The class has no logic beyond getters,
 * setters and toString, so any meaning given to the switches is decided by the code that reads
 * them.
 */
package com.alnedex.hmreader.app.biz.update.domain;

import android.support.annotation.Keep;

@Keep
public class FlowMsg {

    /**
     * 是否开启下载
     */
    private int downloadIsOpen;

    /**
     * 是否展示弹框提示
     */
    private int alertIsOpen;

    /**
     * 是否下载单词
     */
    private int downloadWordIsOpen;

    /**
     * 是否下载音频
     */
    private int downloadAudioIsOpen;

    /**
     * 导流应用id
     */
    private String flowAppId;

    /**
     * 导流应用名称
     */
    private String flowAppName;

    /**
     * 导流应用简介
     */
    private String flowAppSummary;

    /**
     * 导流应用商店id
     */
    private String flowAppStoreId;

    /**
     * 导流应用包名
     */
    private String flowAppPackageName;

    /**
     * 导流应用版本
     */
    private String flowVersion;

    /**
     * 导流应用版本code
     */
    private long flowVersionCode;

    /**
     * 导流应用版本内容
     */
    private String flowVersionContent;

    /**
     * 导流应用深度链接参数
     */
    private String flowDeepLink;

    /**
     * 导流应用版本url
     */
    private String flowVersionUrl;

    /**
     * The four switches are plain ints, not booleans. A switch that is never set reads 0, and
     * nothing here limits or checks the values a setter or response can put in.
     */
    public int getDownloadIsOpen() {
        return downloadIsOpen;
    }

    public void setDownloadIsOpen(int downloadIsOpen) {
        this.downloadIsOpen = downloadIsOpen;
    }

    public int getAlertIsOpen() {
        return alertIsOpen;
    }

    public void setAlertIsOpen(int alertIsOpen) {
        this.alertIsOpen = alertIsOpen;
    }

    public int getDownloadWordIsOpen() {
        return downloadWordIsOpen;
    }

    public void setDownloadWordIsOpen(int downloadWordIsOpen) {
        this.downloadWordIsOpen = downloadWordIsOpen;
    }

    public int getDownloadAudioIsOpen() {
        return downloadAudioIsOpen;
    }

    public void setDownloadAudioIsOpen(int downloadAudioIsOpen) {
        this.downloadAudioIsOpen = downloadAudioIsOpen;
    }

    /**
     * Every String field starts as null and stays null unless it is set, so callers must
     * null-check these getters before using the value.
     */
    public String getFlowAppId() {
        return flowAppId;
    }

    public void setFlowAppId(String flowAppId) {
        this.flowAppId = flowAppId;
    }

    public String getFlowAppName() {
        return flowAppName;
    }

    public void setFlowAppName(String flowAppName) {
        this.flowAppName = flowAppName;
    }

    public String getFlowAppSummary() {
        return flowAppSummary;
    }

    public void setFlowAppSummary(String flowAppSummary) {
        this.flowAppSummary = flowAppSummary;
    }

    public String getFlowAppStoreId() {
        return flowAppStoreId;
    }

    public void setFlowAppStoreId(String flowAppStoreId) {
        this.flowAppStoreId = flowAppStoreId;
    }

    /**
     * The package name is returned exactly as received; nothing here checks it against installed
     * apps.
     */
    public String getFlowAppPackageName() {
        return flowAppPackageName;
    }

    public void setFlowAppPackageName(String flowAppPackageName) {
        this.flowAppPackageName = flowAppPackageName;
    }

    public String getFlowVersion() {
        return flowVersion;
    }

    public void setFlowVersion(String flowVersion) {
        this.flowVersion = flowVersion;
    }

    /**
     * The version code is a long and reads 0 when it was never set.
     */
    public long getFlowVersionCode() {
        return flowVersionCode;
    }

    public void setFlowVersionCode(long flowVersionCode) {
        this.flowVersionCode = flowVersionCode;
    }

    public String getFlowVersionContent() {
        return flowVersionContent;
    }

    public void setFlowVersionContent(String flowVersionContent) {
        this.flowVersionContent = flowVersionContent;
    }

    /**
     * The deep link parameters are kept as one raw string and are not parsed here.
     */
    public String getFlowDeepLink() {
        return flowDeepLink;
    }

    public void setFlowDeepLink(String flowDeepLink) {
        this.flowDeepLink = flowDeepLink;
    }

    /**
     * The URL is stored as given, with no validation or scheme check.
     */
    public String getFlowVersionUrl() {
        return flowVersionUrl;
    }

    public void setFlowVersionUrl(String flowVersionUrl) {
        this.flowVersionUrl = flowVersionUrl;
    }

    @Override
    public String toString() {
        // Prints every field. Strings are wrapped in single quotes, so a null one prints as
        // 'null', while the numeric fields print without quotes.
        return "FlowMsg{" +
                "downloadIsOpen=" + downloadIsOpen +
                ", alertIsOpen=" + alertIsOpen +
                ", downloadWordIsOpen=" + downloadWordIsOpen +
                ", downloadAudioIsOpen=" + downloadAudioIsOpen +
                ", flowAppId='" + flowAppId + '\'' +
                ", flowAppName='" + flowAppName + '\'' +
                ", flowAppSummary='" + flowAppSummary + '\'' +
                ", flowAppStoreId='" + flowAppStoreId + '\'' +
                ", flowAppPackageName='" + flowAppPackageName + '\'' +
                ", flowVersion='" + flowVersion + '\'' +
                ", flowVersionCode=" + flowVersionCode +
                ", flowVersionContent='" + flowVersionContent + '\'' +
                ", flowDeepLink='" + flowDeepLink + '\'' +
                ", flowVersionUrl='" + flowVersionUrl + '\'' +
                '}';
    }
}
