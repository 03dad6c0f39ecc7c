// Stand-in for the JNI bridge of the native pull-mode MP3 decoder library (not in the tree and not
// served): it hands the decoding on to JLayer (javazoom.jl.decoder). A handle is an id into a map
// of decoder states; startDecode reads MP3 frames from the registered input stream and writes each
// frame as 16-bit little-endian interleaved PCM to the registered output stream, until the input
// ends or stopDecode is called. The progress is the decoded time in ms.
package com.iflytek.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class MP3PullDecoder {

    private static final AtomicLong sNextHandle = new AtomicLong();
    private static final Map<Long, DecoderState> sDecoders = new ConcurrentHashMap<>();

    private static class DecoderState {
        InputStream mInput;
        OutputStream mOutput;
        volatile boolean mStopped;
        volatile long mProgress;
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
        Bitstream bitstream = new Bitstream(new ChunkInputStream(state.mInput));
        Decoder decoder = new Decoder();
        float decodedMs = 0;
        try {
            Header header;
            while (!state.mStopped && (header = bitstream.readFrame()) != null) {
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                decodedMs += header.ms_per_frame();
                state.mProgress = (long) decodedMs;
                short[] pcm = samples.getBuffer();
                byte[] out = new byte[samples.getBufferLength() * 2];
                for (int i = 0; i < out.length / 2; i++) {
                    out[2 * i] = (byte) pcm[i];
                    out[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                state.mOutput.write(out);
            }
        } catch (JavaLayerException | IOException e) {
            return BaseAudioDecoder.ERROR_DECODE_ERROR;
        }
        return state.mStopped ? BaseAudioDecoder.ERROR_USER_CANCELED : BaseAudioDecoder.ERROR_NONE;
    }

    public static void stopDecode(long handle) {
        DecoderState state = sDecoders.get(handle);
        if (state != null) {
            state.mStopped = true;
        }
    }

    public static long getDecodeProgress(long handle) {
        DecoderState state = sDecoders.get(handle);
        return state == null ? 0L : state.mProgress;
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

    /**
     * The player's input stream hands out data only through read(byte[]) and gives 0 at its end,
     * so it is read a chunk at a time here.
     */
    static class ChunkInputStream extends InputStream {
        private final InputStream mSource;
        private final byte[] mChunk = new byte[0x800];
        private int mPosition;
        private int mLength;

        ChunkInputStream(InputStream source) {
            mSource = source;
        }

        @Override
        public int read() throws IOException {
            if (mPosition >= mLength && !fill()) {
                return -1;
            }
            return mChunk[mPosition++] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            if (count == 0) {
                return 0;
            }
            if (mPosition >= mLength && !fill()) {
                return -1;
            }
            int n = Math.min(count, mLength - mPosition);
            System.arraycopy(mChunk, mPosition, buffer, offset, n);
            mPosition += n;
            return n;
        }

        private boolean fill() throws IOException {
            mPosition = 0;
            mLength = mSource.read(mChunk);
            return mLength > 0;
        }
    }
}
