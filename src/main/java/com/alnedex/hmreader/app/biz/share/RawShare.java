package com.alnedex.hmreader.app.biz.share;

/**
 * 
 * ClassName:RawShare <br/>
 * Function: 分享单元.
 */
public interface RawShare {

    /**
     * Life cycle of one share; the meaning of each step is left to each implementation.
     */
    void start();

    void stop();

    void pause();

    void resume();

    void cancel();

    /**
     * Name of the channel this share goes to.
     */
    String getChannelName();

}
