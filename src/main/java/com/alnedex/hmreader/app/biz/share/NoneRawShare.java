package com.alnedex.hmreader.app.biz.share;

/**
 * The share unit of the module without share: every channel does nothing and there is no link.
 */
public class NoneRawShare implements RawShare {

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getChannelName() {
        return null;
    }
}
