/*
 * Unchecked exception for an unsupported protocol, built with or without a detail message.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class ProtocolNotSupportedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ProtocolNotSupportedException()
	{
		super();
	}

	public ProtocolNotSupportedException(String detailMessage)
	{
		super(detailMessage);
	}
}
