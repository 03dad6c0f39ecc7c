/*
 * Holds one activity's display and scheduling settings as a Serializable bean. These cover the
 * text shown, a link and picture path, placement, pop-up frequency, user type, quiet days, a begin
 * and end time, display mode and a token minimum. The public isShow and lastShowTime pair records
 * whether and when the activity was last shown. Relative link and picture paths become absolute
 * only on demand, by joining them with a domain the caller passes to UrlUtils. Two instances count
 * as equal when their codes match, so lookups and collections treat code, not id, as the identity.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.app.UrlUtils;

import java.io.Serializable;

/**
 * Desc:活动相关信息
 */
@Deprecated
public class ActivityInfo implements Serializable {

    /**
     * Fixed serialization version that Java checks when reading serialized ActivityInfo data.
     * Changing it makes previously written instances fail to deserialize; keeping it lets
     * compatible field additions or removals still load, with defaults for missing fields.
     */
    private static final long serialVersionUID = 0L;

    /* 数据库 */
    public Long id;

    //code
    private String code;
    //描述
    private String description;
    //名字
    private String name;
    //链接类型
    private int linkType;
    //链接
    private String link;
    //位置的图片
    private String picUrl;
    //button按钮名字
    private String buttonName;
    //位置类型
    private int positionType;

    //多场景图片显示的位置
    private int position;
    //设置弹出的频度
    private int frequency;
    //用户类型
    private int userType;
    //不必须的活动免打扰的天数
    private int sleepDay;
    //开始时间
    private long beginTime;
    //结束时间
    private long endTime;
    //图片显示的方式
    private int showType;
    //能使用赠送书币的最低书币值
    private int bookTokenMin;

    // 活动是否显示
    public boolean isShow;
    // 活动上次显示时间
    public long lastShowTime;

    /**
     * Leaves every field at its Java default: null id and strings, zero numbers and times, isShow
     * false.
     */
    public ActivityInfo() {
        super();
    }

    /**
     * Sets all nineteen fields in declaration order, including isShow and lastShowTime. Callers
     * must keep the many int and long arguments in this exact order, because a swap of same-typed
     * values still compiles.
     */
    public ActivityInfo(Long id, String code, String description, String name, int linkType, String link, String picUrl,
                        String buttonName, int positionType, int position, int frequency, int userType, int sleepDay,
                        long beginTime, long endTime, int showType, int bookTokenMin, boolean isShow, long lastShowTime) {
        super();
        this.id = id;
        this.code = code;
        this.description = description;
        this.name = name;
        this.linkType = linkType;
        this.link = link;
        this.picUrl = picUrl;
        this.buttonName = buttonName;
        this.positionType = positionType;
        this.position = position;
        this.frequency = frequency;
        this.userType = userType;
        this.sleepDay = sleepDay;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.showType = showType;
        this.bookTokenMin = bookTokenMin;
        this.isShow = isShow;
        this.lastShowTime = lastShowTime;
    }

    /**
     * 拼接出linkUrl的绝对地址
     *
     * @param domain 域名
     */
    public String absoluteLinkUrl(String domain) {
        // Reads the link through getLink and joins it to the domain with
        // UrlUtils.resolveUrlIgnoreCase, whereas absolutePicUrl uses the plain resolveUrl, so the
        // two can resolve differently. What a null link or domain yields is decided by UrlUtils.
        return UrlUtils.resolveUrlIgnoreCase(domain, getLink());
    }

    /**
     * 拼接出imgUrl的绝对地址
     *
     * @param domain 域名
     */
    public String absolutePicUrl(String domain) {
        // Joins picUrl to the given domain with UrlUtils.resolveUrl on every call; the result is
        // never stored back into picUrl.
        return UrlUtils.resolveUrl(domain, getPicUrl());
    }

    @Override
    public boolean equals(Object obj) {
        // Identity rests on code alone. An instance whose code is null equals nothing, not even
        // itself. Two instances with the same non-null code are equal even if every other field
        // differs. An argument with a null code gives false, because String.equals(null) is false.
        if (obj instanceof ActivityInfo && code != null) {
            ActivityInfo info = (ActivityInfo) obj;
            return code.equals(info.code);
        }
        return false;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getBookTokenMin() {
        return bookTokenMin;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public Long getId() {
        return id;
    }

    public boolean getIsShow() {
        return this.isShow;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public String getLink() {
        return link;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getPositionType() {
        return positionType;
    }

    public int getShowType() {
        return showType;
    }

    public int getSleepDay() {
        return sleepDay;
    }

    public int getUserType() {
        return userType;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBookTokenMin(int bookTokenMin) {
        this.bookTokenMin = bookTokenMin;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSleepDay(int sleepDay) {
        this.sleepDay = sleepDay;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Prints the configuration fields only; id, isShow and lastShowTime are left out, so two
        // logged instances can look identical while differing in display state.
        return "ActivityInfo{" +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", linkType=" + linkType +
                ", link='" + link + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", buttonName='" + buttonName + '\'' +
                ", positionType=" + positionType +
                ", position=" + position +
                ", frequency=" + frequency +
                ", userType=" + userType +
                ", sleepDay=" + sleepDay +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", showType=" + showType +
                ", bookTokenMin=" + bookTokenMin +
                '}';
    }
}
