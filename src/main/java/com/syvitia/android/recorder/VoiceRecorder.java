package com.syvitia.android.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone with AudioRecord (16-bit mono PCM) on its own thread. Every chunk is
 * passed to the callback (for streaming recognition and the wave) and written to a WAV file,
 * whose path is reported when the recording ends.
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private static final int[] SAMPLE_RATE_CANDIDATES = new int[]{16000, 11025, 22050, 44100};
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * A 16-bit sample louder than this counts as voice.
     */
    private static final int AMPLITUDE_THRESHOLD = 1500;

    /**
     * Longest recording in record type 0 (speech to text), in ms.
     */
    private static int maxSpeechLengthMs = 30 * 1000;
    /**
     * In record type 0, a recording ends after this much silence following speech, in ms.
     */
    private static int speechTimeoutMs = 2000;

    public interface RecordCallback {
        /**
         * Called on the record thread when the recording starts.
         */
        void onVoiceStart();

        /**
         * Called on the record thread for every chunk read; isMaxAmp tells whether the chunk
         * holds voice (a loud sample).
         */
        void onAudioData(byte[] data, int size, boolean isMaxAmp);

        /**
         * Called on the thread of {@link #stop()} when the recording was stopped from outside.
         * The path is null when nothing was recorded.
         */
        void onRecordStopped(String pcmFile);

        /**
         * Called on the record thread when the recording ended by itself (length limit or
         * silence). The path is null when nothing was recorded.
         */
        void onRecordFinished(String pcmFile);

        /**
         * 0 = speech to text (limits apply), 1 = record only.
         */
        int getRecordType();
    }

    private final RecordCallback callback;
    private final Context context;
    public AudioRecord audioRecord;
    public volatile boolean recording;
    public Thread thread;
    private byte[] buffer;
    private String filePath;
    private long dataLength;
    private boolean reported;

    public VoiceRecorder(RecordCallback callback, Context context) {
        this.callback = callback;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the length limit and the silence timeout of record type 0, both in ms.
     */
    public static void setTimeouts(int maxLengthMs, int silenceTimeoutMs) {
        maxSpeechLengthMs = maxLengthMs;
        speechTimeoutMs = silenceTimeoutMs;
    }

    /**
     * Creates an initialized AudioRecord at the first sample rate the device takes, or returns
     * null when none works.
     */
    public AudioRecord createAudioRecord() {
        for (int sampleRate : SAMPLE_RATE_CANDIDATES) {
            int sizeInBytes = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING);
            if (sizeInBytes <= 0) {
                continue;
            }
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL, ENCODING, sizeInBytes);
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                buffer = new byte[sizeInBytes];
                return record;
            }
            record.release();
        }
        return null;
    }

    /**
     * Stops the recording and frees the microphone. A recording that has not ended by itself yet
     * is reported through onRecordStopped. Calling it again does nothing more.
     */
    public void stop() {
        recording = false;
        Thread recordThread = thread;
        if (recordThread != null && recordThread != Thread.currentThread()) {
            try {
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        String path;
        synchronized (this) {
            if (reported || filePath == null) {
                return;
            }
            reported = true;
            path = dataLength > 0 ? filePath : null;
        }
        callback.onRecordStopped(path);
    }

    private static File voiceDir(Context context) {
        File dir = context.getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "voice");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Whether any 16-bit little-endian sample of the chunk is louder than the threshold.
     */
    private static boolean isHearingVoice(byte[] data, int size) {
        for (int i = 0; i < size - 1; i += 2) {
            int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            if (Math.abs(s) > AMPLITUDE_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 44-byte header of a PCM WAV file.
     */
    private static byte[] wavHeader(long dataLength, int sampleRate) {
        int channels = 1;
        int bitsPerSample = 16;
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        putInt(h, 4, riffLength);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putInt(byte[] b, int off, long v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
        b[off + 2] = (byte) ((v >> 16) & 0xff);
        b[off + 3] = (byte) ((v >> 24) & 0xff);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
    }

    /**
     * The record loop: reads the AudioRecord until recording is cleared or, in record type 0,
     * the length limit or the silence timeout is reached, and writes a WAV file.
     */
    public class RecordRunnable implements Runnable {

        @Override
        public void run() {
            AudioRecord record = audioRecord;
            if (record == null) {
                return;
            }
            int sampleRate = record.getSampleRate();
            File file = new File(voiceDir(context), "voice_" + System.currentTimeMillis() + ".wav");
            RandomAccessFile out = null;
            boolean finishedByItself = false;
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(wavHeader(0, sampleRate));
                synchronized (VoiceRecorder.this) {
                    filePath = file.getAbsolutePath();
                }
                callback.onVoiceStart();
                byte[] data = buffer != null ? buffer : new byte[2048];
                // Lengths are measured in recorded audio, 2 bytes per sample.
                long bytesPerSecond = sampleRate * 2L;
                long lastVoiceHeardBytes = -1;
                while (recording) {
                    int size = record.read(data, 0, data.length);
                    if (size < 0) {
                        Log.w(TAG, "AudioRecord.read failed: " + size);
                        break;
                    }
                    if (size == 0) {
                        continue;
                    }
                    boolean voice = isHearingVoice(data, size);
                    out.write(data, 0, size);
                    synchronized (VoiceRecorder.this) {
                        dataLength += size;
                    }
                    callback.onAudioData(data, size, voice);
                    if (callback.getRecordType() == 0) {
                        if (voice) {
                            lastVoiceHeardBytes = dataLength;
                        }
                        long lengthMs = dataLength * 1000 / bytesPerSecond;
                        boolean tooLong = lengthMs >= maxSpeechLengthMs;
                        boolean silent = lastVoiceHeardBytes >= 0
                                && (dataLength - lastVoiceHeardBytes) * 1000 / bytesPerSecond > speechTimeoutMs;
                        if (tooLong || silent) {
                            finishedByItself = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "can't write " + file, e);
                finishedByItself = true;
            } finally {
                if (out != null) {
                    try {
                        out.seek(0);
                        out.write(wavHeader(dataLength, sampleRate));
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "can't finish " + file, e);
                    }
                }
            }
            if (dataLength == 0) {
                file.delete();
            }
            if (finishedByItself) {
                recording = false;
                String path;
                synchronized (VoiceRecorder.this) {
                    if (reported) {
                        return;
                    }
                    reported = true;
                    path = dataLength > 0 ? filePath : null;
                }
                callback.onRecordFinished(path);
            }
        }
    }
}
