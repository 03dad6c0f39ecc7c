// Stand-in for the JNI bridge of the native FAAD ADTS decoder library (not in the tree and not
// served): it hands the decoding on to JAAD (net.sourceforge.jaad, served as javasound-aac). A
// handle is an id into a map of decoder states; startDecode reads ADTS frames from the registered
// input stream and writes each frame as 16-bit little-endian interleaved PCM to the registered
// output stream, until the input ends or stopDecode is called. The progress is the decoded time in
// ms; the sample rate and channel count are those of the decoded output, the bitrate the average
// of the frames read so far.
package com.iflytek.codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.sourceforge.jaad.aac.AACException;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.Receiver;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;

public class FAADAdtsDecoder {

    private static final AtomicLong sNextHandle = new AtomicLong();
    private static final Map<Long, DecoderState> sDecoders = new ConcurrentHashMap<>();

    private static class DecoderState implements Receiver {
        InputStream mInput;
        OutputStream mOutput;
        volatile boolean mStopped;
        volatile long mSampleRate;
        volatile int mChannelCount;
        volatile long mBitrate;
        long mSamples;
        long mBytes;

        @Override
        public void accept(List<float[]> channels, int sampleCount, int sampleRate) {
            mSampleRate = sampleRate;
            mChannelCount = channels.size();
            mSamples += sampleCount;
            mBitrate = mBytes * 8 * sampleRate / mSamples;
            byte[] out = new byte[sampleCount * mChannelCount * 2];
            int k = 0;
            for (int i = 0; i < sampleCount; i++) {
                for (float[] channel : channels) {
                    int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(channel[i])));
                    out[k++] = (byte) s;
                    out[k++] = (byte) (s >> 8);
                }
            }
            try {
                mOutput.write(out);
            } catch (IOException e) {
                throw new AACException("output", e);
            }
        }
    }

    public static long initDecoder() {
        long handle = sNextHandle.incrementAndGet();
        sDecoders.put(handle, new DecoderState());
        return handle;
    }

    public static void unInitDecoder(long handle) {
        sDecoders.remove(handle);
    }

    public static int startDecode(long handle) {
        DecoderState state = sDecoders.get(handle);
        if (state == null || state.mInput == null || state.mOutput == null) {
            return BaseAudioDecoder.ERROR_DECODER_INIT_FAILED;
        }
        try {
            ADTSDemultiplexer adts = new ADTSDemultiplexer(new MP3PullDecoder.ChunkInputStream(state.mInput));
            Decoder decoder = Decoder.create(adts.getDecoderInfo());
            while (!state.mStopped) {
                byte[] frame = adts.readNextFrame();
                state.mBytes += frame.length;
                decoder.decodeFrame(frame, state);
            }
        } catch (EOFException e) {
            return BaseAudioDecoder.ERROR_NONE;
        } catch (IOException | RuntimeException e) {
            return BaseAudioDecoder.ERROR_DECODE_ERROR;
        }
        return BaseAudioDecoder.ERROR_USER_CANCELED;
    }

    public static void stopDecode(long handle) {
        DecoderState state = sDecoders.get(handle);
        if (state != null) {
            state.mStopped = true;
        }
    }

    public static long getDecodeProgress(long handle) {
        DecoderState state = sDecoders.get(handle);
        return state == null || state.mSampleRate == 0 ? 0L : state.mSamples * 1000 / state.mSampleRate;
    }

    public static boolean registerInputStream(long handle, InputStream in) {
        DecoderState state = sDecoders.get(handle);
        if (state == null) {
            return false;
        }
        state.mInput = in;
        return true;
    }

    public static boolean registerOutputStream(long handle, OutputStream out) {
        DecoderState state = sDecoders.get(handle);
        if (state == null) {
            return false;
        }
        state.mOutput = out;
        return true;
    }

    public static long getSampleRate(long handle) {
        DecoderState state = sDecoders.get(handle);
        return state == null ? 0L : state.mSampleRate;
    }

    public static int getChannelCount(long handle) {
        DecoderState state = sDecoders.get(handle);
        return state == null ? 0 : state.mChannelCount;
    }

    public static int getBitsPerSample(long handle) {
        return 16;
    }

    public static long getBitrate(long handle) {
        DecoderState state = sDecoders.get(handle);
        return state == null ? 0L : state.mBitrate;
    }
}
