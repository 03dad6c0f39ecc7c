/*
 * Finds the first valid MPEG audio frame header in a byte buffer and turns its fields into an
 * AudioParam with bitrate, sample rate, channel count, 16 bits per sample and frame size.
 * parsePlayDuration then estimates play time in milliseconds from that bitrate and a file size, so
 * it depends on an AudioParam produced by parseAudioData.
 */
package com.iflytek.streamplayer.player.streamplayer;

/**
 * Reads the audio parameters of an MP3 stream from its first MPEG audio frame header (after an
 * ID3v2 tag, if any).
 */
public class MP3FileParser extends BaseAudioParser
{
    // kbit/s by [MPEG-1 ? 0 : 1][layer 1..3 - 1][bitrate index]
    private static final int[][][] BITRATES = {
        {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
        },
        {
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
        }
    };
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    @Override
    public AudioParam parseAudioData(byte[] data)
    {
        if (data == null) {
            return null;
        }
        int i = 0;
        // skip an ID3v2 tag: "ID3", version, flags, then a 28-bit syncsafe size
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // Each of the four size bytes contributes 7 bits, and the size excludes the 10-byte
            // tag header: size bytes 00 00 02 01 give 257, so the scan starts at 267. A size past
            // the end means the loop never runs and null is returned.
            i = 10 + (((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
                    | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f));
        }
        // Checks every offset for the frame sync (0xFF, then a byte with its top three bits set);
        // i + 4 <= length keeps all four header bytes in range.
        for (; i + 4 <= data.length; i++) {
            if ((data[i] & 0xff) != 0xff || (data[i + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (data[i + 1] >> 3) & 0x03;      // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = 4 - ((data[i + 1] >> 1) & 0x03);  // 1..3
            int bitrateIndex = (data[i + 2] >> 4) & 0x0f;
            int rateIndex = (data[i + 2] >> 2) & 0x03;
            int padding = (data[i + 2] >> 1) & 0x01;
            int channelMode = (data[i + 3] >> 6) & 0x03;
            if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                continue;
            }
            int bitrate = BITRATES[version == 3 ? 0 : 1][layer - 1][bitrateIndex] * 1000;
            // MPEG-2 halves the base rate and MPEG-2.5 quarters it, so 44100 becomes 22050 or
            // 11025.
            int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : (version == 2 ? 1 : 2));
            int frameSize;
            if (layer == 1) {
                frameSize = (12 * bitrate / sampleRate + padding) * 4;
            } else {
                // Example: header FF FB 90 00 is MPEG-1 layer 3, bitrate index 9 (128000 bit/s),
                // 44100 Hz, no padding and stereo, so 144 * 128000 / 44100 + 0 gives 417 bytes
                // after integer division.
                frameSize = (layer == 3 && version != 3 ? 72 : 144) * bitrate / sampleRate + padding;
            }
            AudioParam param = new AudioParam();
            param.setBitrate(bitrate);
            param.setSampleRate(sampleRate);
            param.setChannel(channelMode == 3 ? 1 : 2);
            param.setBitsPerSample(16);
            param.setFrameSize(frameSize);
            return param;
        }
        return null;
    }

    @Override
    public int parsePlayDuration(AudioParam audioParam, long fileSize)
    {
        long rate = audioParam.getBitRate();
        // Bytes times 8, divided by bit/s, times 1000: 1,000,000 bytes at 128000 bit/s gives 62500
        // ms. A zero bitrate gives 0 rather than a division by zero.
        return rate == 0 ? 0 : (int) (fileSize * 8 * 1.0 / rate * 1000);
    }
}
