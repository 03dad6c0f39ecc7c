/*
 * Protocol generator that builds a new LocalFileDataSource on every call.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class LocalFileDataSourceGenerator extends BaseProtocolGenerator
{
	@Override
	public BaseDataSource newDataSource()
	{
		return new LocalFileDataSource();
	}
}
