/*
 * Reads a local file on a background thread and passes its bytes to the base class's notify
 * methods. open checks that the file exists, opens it, reports opened, length and the fixed format
 * "mp3", and only then starts the reader. A missing file reports error -1 and starts no thread.
 * run sends buffer-sized chunks 100 ms apart until end of file, close or interrupt. close sets the
 * flag, interrupts the thread and closes the stream.
 */
package com.iflytek.streamplayer.player.streamplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地文件数据源
 */
public class LocalFileDataSource extends BaseDataSource implements Runnable
{
	/**
	 * 读取数据线程
	 */
	private Thread mReadDataThread = null;
	/**
	 * 数据缓冲区
	 */
	private byte[] mDataBuffer = null;
	/**
	 * 本地数据流
	 */
	private FileInputStream mFileStream = null;
	/**
	 * 是否已关闭，用于中断线程
	 */
	private boolean mIsClosed = false;

	@Override
	public void open(String url, int bufferSize, boolean accurateAu) throws IOException
	{
		File file = new File(url);
		if (file.exists())
		{
			// Order matters: the stream and buffer must exist before the thread starts, because
			// run() takes both when it starts.
			mFileStream = new FileInputStream(file);
			mDataBuffer = new byte[bufferSize];
			mIsClosed = false;

			notifyDataSourceOpend();
			notifyDataSourceLength(file.length());
			notifyFormat("mp3");

			mReadDataThread = new Thread(this);
			mReadDataThread.start();
		}
		else
		{
			notifyDataSourceError(-1);
		}
	}

	@Override
	public void close() throws IOException
	{
		mIsClosed = true;

		if (mReadDataThread != null)
		{
			mReadDataThread.interrupt();
			mReadDataThread = null;
		}

		if (mFileStream != null)
		{
			// The field is cleared before closing, so a second close() skips this step even if
			// close throws.
			FileInputStream inputStream = mFileStream;
			mFileStream = null;
			inputStream.close();
		}

		mDataBuffer = null;

		notifyDataSourceClosed();
	}

	@Override
	public void run()
	{
		FileInputStream fileStream = mFileStream;
		byte[] dataBuffer = mDataBuffer;
		boolean isException = false;
		do
		{
			// 检测线程中断位则停止线程
			boolean isInterrupted = Thread.interrupted();
			// An interrupt that lands during the sleep below is swallowed and clears the flag, so
			// after close it is mIsClosed that ends the loop.
			if (isInterrupted || mIsClosed || fileStream == null || dataBuffer == null)
			{
				break;
			}
			try
			{
				// A read may return fewer bytes than the buffer holds, and only readLenth bytes
				// are passed on. For example, a 10,000-byte file with a 4096-byte buffer gives
				// chunks of 4096, 4096 and 1808.
				int readLenth = fileStream.read(dataBuffer);
				if (readLenth == -1)
				{
					// 读尽
					break;
				}
				this.notifyStreamData(dataBuffer, readLenth);

				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			catch (IOException e)
			{
				isException = true;
				break;
			}
		} while (true);

		// 文件正常结束
		if (!isException)
		{
			// End is reported after end of file and also when close or an interrupt stops the
			// loop; only a failed read skips it.
			this.notifyDataSourceEnd();
		}
	}
}
