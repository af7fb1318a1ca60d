package com.ixvoria.smarttoolkit;

import org.robolectric.shadows.ShadowAudioRecord;

/** Microphone input for the sound tests: a sine at each recorder's own sample rate; amplitude 0 is silence. */
class SineSource {
    volatile double frequency;
    volatile double amplitude;

    /** Makes every AudioRecord the app opens read this tone; the test may change it between reads. */
    static SineSource install(double frequency, double amplitude) {
        final SineSource tone = new SineSource();
        tone.frequency = frequency;
        tone.amplitude = amplitude;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            final int sampleRate = record.getSampleRate();
            long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                double amplitude = tone.amplitude, frequency = tone.frequency;
                for (int i = 0; i < size; i++, position++)
                    data[offset + i] = (short) Math.round(32767 * amplitude * Math.sin(2 * Math.PI * frequency * position / sampleRate));
                return size;
            }
        });
        return tone;
    }

    /** Little-endian 16-bit PCM as AudioTrack receives it. */
    static short[] pcm(byte[] bytes) {
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        return samples;
    }

    /** Frequency of a tone from its sign changes. */
    static double frequencyOf(short[] samples, int sampleRate) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++)
            if ((samples[i - 1] < 0) != (samples[i] < 0))
                crossings++;
        return crossings / 2.0 * sampleRate / samples.length;
    }

    static int peak(short[] samples) {
        int peak = 0;
        for (short s : samples)
            peak = Math.max(peak, Math.abs(s));
        return peak;
    }

    /** Waits up to 10 s of real time for the app's worker threads, then runs what they posted to the main thread. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
