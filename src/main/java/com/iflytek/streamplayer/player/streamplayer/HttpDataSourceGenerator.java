/*
 * Protocol generator that builds a new HttpDataSource on every call.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class HttpDataSourceGenerator extends BaseProtocolGenerator
{
	@Override
	public BaseDataSource newDataSource()
	{
		return new HttpDataSource();
	}
}
