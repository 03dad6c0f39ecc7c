/*
 * Unchecked exception for stream buffer failures, built with or without a message.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class StreamBufferException extends RuntimeException
{
	private static final long serialVersionUID = -1093351844821814332L;

	public StreamBufferException()
	{
		super();
	}

	public StreamBufferException(String msg)
	{
		super(msg);
	}

}
