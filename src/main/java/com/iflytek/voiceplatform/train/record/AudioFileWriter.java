/*
 * Writes one PCM WAV file at a time. open creates a time-stamped path under the given directory
 * and writes a 44-byte header with zero sizes; write appends raw sample bytes and counts them;
 * close patches the two size fields and closes the file. delete instead discards the file. The
 * public methods are synchronized, so appends from the recording thread and a close or delete from
 * another thread do not interleave.
 */
package com.iflytek.voiceplatform.train.record;

import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.ys.core.util.file.FileUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class AudioFileWriter {
    private static final String TAG = "AudioFileWriter";
    private static final String FILE_PREFIX = "audio_";
    private static final String FILE_SUFFIX = ".wav";
    private AudioFile audioFile;
    private RandomAccessFile file = null;
    /**
     * Bytes appended since open; on close it becomes both size fields of the header.
     */
    private int dataLength = 0;

    AudioFileWriter() {
    }

    private static AudioFile createAudioFile(String filePath) {
        AudioFile audioFile = new AudioFile();
        String path = null;
        if (filePath != null) {
            try {
                // Produces <dir>/audio_<current millis>.wav, so two opens in the same millisecond
                // get the same name.
                path = filePath + File.separator + "audio_" + System.currentTimeMillis() + ".wav";
            } catch (Exception e) {
                Logging.e("AudioFileWriter", "", e);
            }
        }

        if (path == null) {
            // A null directory ends here with an unchecked exception instead of a null result.
            throw new RuntimeException("No file path can be established");
        } else {
            audioFile.setFilePath(path);
            File file = new File(path);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // A leftover file of that name is removed so the header starts a fresh file.
            if (file.exists()) {
                file.delete();
            }

            return audioFile;
        }
    }

    // Writes a PCM WAV header; the size fields are filled in by refreshHeader()
    private void writeHeader() {
        if (this.audioFile == null) {
            Logging.d("AudioFileWriter", "writeHead()| audio file is null");
        } else if (this.isStorageMounted()) {
            short nCHA = this.audioFile.getChannels();
            int nSampleRate = this.audioFile.getSampleRate();
            short nBITS = this.audioFile.getBitsPerSample();

            // RandomAccessFile writes big-endian, so every numeric WAV field is byte-reversed to
            // little-endian; the tags are single-byte ASCII.
            try {
                this.file = new RandomAccessFile(this.audioFile.getFilePath(), "rw");
                this.file.writeBytes("RIFF");
                // RIFF chunk size at offset 4, a placeholder until refreshHeader.
                this.file.writeInt(0);
                this.file.writeBytes("WAVE");
                this.file.writeBytes("fmt ");
                // fmt chunk length 16 and format 1 mark plain PCM.
                this.file.writeInt(Integer.reverseBytes(16));
                this.file.writeShort(Short.reverseBytes((short)1));
                this.file.writeShort(Short.reverseBytes(nCHA));
                this.file.writeInt(Integer.reverseBytes(nSampleRate));
                // Byte rate and block align: at 16000 Hz, 16 bits and 1 channel this gives 16000 *
                // 16 * 1 / 8 = 32000 bytes per second and 1 * 16 / 8 = 2 bytes per frame.
                this.file.writeInt(Integer.reverseBytes(nSampleRate * nBITS * nCHA / 8));
                this.file.writeShort(Short.reverseBytes((short)(nCHA * nBITS / 8)));
                this.file.writeShort(Short.reverseBytes(nBITS));
                this.file.writeBytes("data");
                // Data chunk size at offset 40; the header ends at byte 44.
                this.file.writeInt(0);
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    Logging.d("AudioFileWriter", "writeHead exception happened", e);
                }
            }

        }
    }

    // Patches the RIFF and data chunk sizes, then closes the file
    private void refreshHeader() {
        if (this.file != null && this.isStorageMounted()) {
            try {
                // The RIFF size counts everything after its own 8 bytes: the 36 remaining header
                // bytes plus the data. So 3200 data bytes give 3236 at offset 4 and 3200 at offset
                // 40; with no data both stay 0.
                if (this.dataLength != 0) {
                    this.file.seek(4L);
                    this.file.writeInt(Integer.reverseBytes(36 + this.dataLength));
                    this.file.seek(40L);
                    this.file.writeInt(Integer.reverseBytes(this.dataLength));
                    // The finally block still closes the file after this return, as it does on the
                    // empty and failing paths.
                    return;
                }
            } catch (IOException e) {
                if (Logging.isDebugLogging()) {
                    Logging.d("AudioDataRecord", "refreshHead IOException", e);
                }

                return;
            } finally {
                try {
                    this.file.close();
                } catch (Exception e) {
                    Logging.d("AudioDataRecord", "refreshHead exception finally", e);
                }

            }

        }
    }

    private boolean isStorageMounted() {
        // Checks the external storage state, whatever directory the path is in.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public synchronized AudioFile open(String path, int nSampleRate) {
        this.audioFile = createAudioFile(path);
        this.dataLength = 0;
        AudioFile af = null;
        if (TextUtils.isEmpty(this.audioFile.getFilePath())) {
            Logging.i("AudioFileWriter", "open but file path is empty");
        } else {
            // The sample rate must be set before writeHeader, which reads it for three header
            // fields.
            this.audioFile.setSampleRate(nSampleRate);
            this.writeHeader();
            this.audioFile.setStartTime(System.currentTimeMillis());
            af = this.audioFile;
        }

        return af;
    }

    public synchronized void close() {
        if (this.audioFile == null) {
            Logging.d("AudioFileWriter", "close()| audio file is null");
        } else {
            this.refreshHeader();
            // refreshHeader has closed the stream; clearing file makes later write() calls no-ops.
            this.file = null;
            // The end time lands on the AudioFile the caller got from open, which keeps it after
            // this writer drops its reference.
            this.audioFile.setEndTime(System.currentTimeMillis());
            this.audioFile = null;
            this.dataLength = 0;
        }
    }

    public synchronized void write(byte[] data) {
        if (this.file != null && this.isStorageMounted()) {
            try {
                this.file.write(data);
                // Counted only after a successful write, so a failed chunk stays out of the header
                // sizes.
                this.dataLength += data.length;
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    Logging.d("AudioDataRecord", "appendDate Exception", e);
                }
            }

        }
    }

    /**
     * Deletes the file from disk and closes the open RandomAccessFile but, unlike close(), keeps
     * dataLength.
     */
    public synchronized void delete() {
        if (this.audioFile == null) {
            Logging.d("AudioFileWriter", "delete()| audio file is null");
        } else {
            String filePath = this.audioFile.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                Logging.i("AudioFileWriter", "delete but file path is empty");
            } else {
                if (this.file != null) {
                    try {
                        this.file.close();
                    } catch (Exception e) {
                        Logging.d("AudioFileWriter", "delete close exception", e);
                    }
                    this.file = null;
                }
                // The header is never patched because the file is removed; with audioFile cleared,
                // a later close() only logs.
                FileUtils.deleteFileFromPath(filePath);
                this.audioFile = null;
            }
        }
    }
}
