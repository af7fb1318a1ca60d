package com.ixvoria.smarttoolkit;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class TonePlayer {
	boolean playing = false;
	ToneThread thread;
	AudioTrack track = null;
	
	public TonePlayer(Context context) {
	}
	
	/**
	 * Ignored while already playing, and stop() resets the flag.
	 */
	public void start(int sampleRate, short[] samples) {
        if (!playing) {
            thread = new ToneThread(sampleRate, samples);
            thread.start();
            playing = true;
        }

    }

	public void stop() { 
		// The thread is waited for, so a track it is still building is stopped below too.
		try {
			if (thread != null)
				thread.join();
		} catch (InterruptedException e) {}
		if (track != null) {
			try {
				track.stop();
				track.release();
				track = null;
			} catch(Exception error) {} 
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
			playing = false;
		}
	}


    private class ToneThread extends Thread {

        short[] samples;
        int sampleRate = 16000;

        public ToneThread(int sampleRate, short[] samples) {
            this.sampleRate = sampleRate;
            this.samples = samples;
        }

        @Override
        public void run() {
            try {
                int startLoopPoint = 0;
                int endLoopPoint = 0;

                if(samples == null) {
                	samples = new short[16384];
                    float lowestAmp = Float.MAX_VALUE;
                    float lowestEndAmp = Float.MAX_VALUE;

                    // fill out the array with a 440 Hz tone
                    for (int i = 0; i < samples.length; ++i) {
                        // A 440 Hz sine over 16384 samples. At 16000 Hz that is about 36.4 samples
                        // per cycle and just over one second.
                        double sample = Math.sin(2 * Math.PI * i * 440 / sampleRate);
	                    samples[i] = (short) (Math.round(32767 * sample));
                        // The loop start is searched on even indices in the first 10%, and the
                        // loop end on odd indices in the last 10%. Each is the sample closest to
                        // zero.
                        if(i < (samples.length / 10.0) && i % 2 == 0 && Math.abs(samples[i]) < lowestAmp) {
                            lowestAmp = Math.abs(samples[i]);
                            startLoopPoint = i;
                        }

                        if(i > (samples.length * 9.0 / 10.0) && i % 2 == 1 && Math.abs(samples[i]) < lowestEndAmp) {
                            lowestEndAmp = Math.abs(samples[i]);
                            endLoopPoint = i;
                        }

                    }
                } else {
                    short maxAmplitude = 0;
                    for(int i = 0; i < samples.length; i++) {
                        if(Math.abs(samples[i]) > maxAmplitude) {
                            maxAmplitude = (short) Math.abs(samples[i]);
                        }
                    }
                    // amplify, then fade in the first and fade out the last 100 samples
                    for(int i = 0; i < samples.length; i++) {
                        // The gain brings the peak to 32767/1.5, two thirds of full scale. For
                        // example, a peak of 10000 gives 3.2767/1.5, about 2.18, and a peak of 20000
                        // about 1.09. An all-zero input gives an infinite gain and NaN samples, which
                        // the cast turns into 0, so silence plays.
                        double gain = (32767d/maxAmplitude)/1.5d;
                        samples[i] = (short) (samples[i] * gain);
                        
                        // A linear ramp over 100 samples: i = 50 halves the sample. At the tail
                        // the factor is (length - i)/100, so the last sample keeps 1/100 of its
                        // level.
                        if (i < 100) {
                        	samples[i] = (short) (samples[i] * (((double)(i)/100d)));
                        } else if (i > samples.length - 100) {
                        	samples[i] = (short) (samples[i] * (((double)(samples.length - i)/100d)));
                        }
                    }
                    endLoopPoint = samples.length-1;
                }

                // convert to 16 bit pcm sound array
                byte[] bytes = new byte[samples.length * 2];

                // The size is in bytes, two per 16-bit mono sample. MODE_STATIC needs the write
                // below before play.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STATIC);

                int idx = 0;
                for (short sample : samples) {
                    // in 16 bit wav PCM, first byte is the low order byte
                    bytes[idx++] = (byte) (sample & 0x00ff);
                    bytes[idx++] = (byte) ((sample & 0xff00) >>> 8);
                }

                track.write(bytes, 0, bytes.length);

                track.setLoopPoints(startLoopPoint, endLoopPoint, -1);     // -1 loops forever

                track.play();
                        
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
