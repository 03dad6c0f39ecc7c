/*
 * Parser for AAC ADTS streams that leaves parameter extraction to the decoder and estimates
 * duration from the bit rate alone.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class ADTSFileParser extends BaseAudioParser
{
    @Override
    public AudioParam parseAudioData(byte[] data)
    {
        return null;
    }

    @Override
    public int parsePlayDuration(AudioParam audioParam, long fileSize)
    {
    	//文件总大小(单位：byte) * 8 / 码率(单位：bit/s) -> 秒 * 1000 -> ms
    	long rate = audioParam.getBitRate();

        // Example: 960000 bytes at 128000 bit/s gives 960000*8/128000*1000 = 60000 ms; a zero bit
        // rate returns 0 instead of dividing.
        return rate == 0 ? 0 : (int) (fileSize * 8 * 1.0 / rate * 1000);
    }

    @Override
    public boolean isParseAudioDataFromDecoder()
    {
        return true;
    }
}
