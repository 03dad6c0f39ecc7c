/*
 * Abstract factory whose subclasses supply a data source from newDataSource.
 */
package com.iflytek.streamplayer.player.streamplayer;

public abstract class BaseProtocolGenerator {

    public abstract BaseDataSource newDataSource();

}
