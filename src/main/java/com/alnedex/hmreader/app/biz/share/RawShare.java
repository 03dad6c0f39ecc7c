package com.alnedex.hmreader.app.biz.share;

/**
 * 
 * ClassName:RawShare <br/>
 * Function: 分享单元.
 */
public interface RawShare {

    /**
     * One call per channel: start WeChat moments, stop WeChat friends, pause QQ, resume QZone,
     * cancel Sina Weibo.
     */
    void start();

    void stop();

    void pause();

    void resume();

    void cancel();

    /**
     * The link that is shared.
     */
    String getChannelName();

}
