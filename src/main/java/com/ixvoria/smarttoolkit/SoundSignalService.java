package com.ixvoria.smarttoolkit;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.IBinder;

/**
 * Generates one second of signal and loops it on a static AudioTrack. app.signalPlaying prevents a
 * second playback thread from being created.
 */
public class SoundSignalService extends Service {

	AudioTrack audioTrack;
	PlaybackThread playbackThread;
	
	App app;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Cleared first, so the next onStartCommand builds a new thread with the current settings.
		app.signalPlaying = false;
		
		if (playbackThread != null) { 
			// The thread has no interruption check. It is waited for, so the track it is still
			// building is the one stopped below, and sound ends there.
			playbackThread.interrupt();
			try {
				playbackThread.join();
			} catch (InterruptedException e) {}
			playbackThread = null;
		}
		if (audioTrack != null) {
            try {
            	audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            } 
            catch (Exception e) {}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		app = (App) getApplication();
		// A start while already playing changes nothing. New settings take effect only after a
		// stop and a fresh start.
		if (!app.signalPlaying) {
			app.signalPlaying = true;
			playbackThread = new PlaybackThread();
			playbackThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private class PlaybackThread extends Thread {
		
		int bufferSize,streamType;
		/**
		 * Tried from highest down. The first rate that yields an initialized track is used.
		 */
		int[] sampleRates = {44100, 22050, 16000, 11025, 8000};
		int sampleRate;
		int sampleCount;    
	    int channelCount = 1;

		public PlaybackThread() {
		}
		
		public AudioTrack createAudioTrack() {
			//Finding valid sample rate
			AudioTrack tempAudioTrack = null;
			for (int k : sampleRates) {
				// With one channel this is one second of samples. For example, 44100 Hz gives
				// 44100 samples and a buffer of sampleCount*2 = 88200 bytes at 16 bits.
				sampleCount = k * channelCount;
				sampleRate = k;
				for (short s : new short[] {AudioFormat.ENCODING_PCM_16BIT}) {
	                for (short c : new short[] {AudioFormat.CHANNEL_OUT_MONO}) {
	                	try {
	                		bufferSize = AudioTrack.getMinBufferSize(
	                				k, 
	                				c, 
	                				s);
	                		if (bufferSize == AudioRecord.ERROR_BAD_VALUE)
	                			continue;
	                		if (bufferSize != AudioTrack.ERROR && bufferSize > 0) {
	                        	try {
	                        		if (tempAudioTrack != null) {
	                        			try {
	                        				tempAudioTrack.release();
	                        				audioTrack.release();
	                        			}
	                        			catch (Exception e) {}
	                        		}

	                        		tempAudioTrack = new AudioTrack(streamType, k, AudioFormat.CHANNEL_OUT_MONO,
	        							s, sampleCount*2, AudioTrack.MODE_STATIC);
	                            	
	                        		// A rejected configuration can leave the track uninitialized
	                        		// instead of throwing. The loop then goes on to the next rate.
	                        		if (tempAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
	                        			// Found parameters are good, stop looking for other options
	                        			return tempAudioTrack;
	                        		}
	                        	}
	                        	catch (Exception e) {
	                        		continue;
	                        	}
	                        }
	                	}
	                	catch (Exception e) {
	                		continue;
	                	}
	                }
	            }
			}
			
			// No rate worked, so run plays nothing.
			return null;
		}
		
		/**
		 * Order matters: fill the buffer, write all of it to the static track, set loop points,
		 * then play. Loop points count frames, which equal sample indices for mono 16-bit, and -1
		 * loops until stopped.
		 */
		public void run() {
			super.run();
			
			// Create new audio track
			audioTrack = createAudioTrack();
			
			if (audioTrack != null) {
				double[] samples = new double[sampleCount];
				
				byte[] bytes = new byte[2*sampleCount];
				
				int start = 0, end = sampleCount-1;
				
				// Fill array with white noise
				if (app.signalMode == 0) {
					for (int i = 0; i < sampleCount; ++i) {
						samples[i] = Math.random();
						if (Math.random() < 0.5) {
							samples[i] *= -1;
						}
					}
				}
				
				// Fill array with sin wave
				else if (app.signalMode == 2) {
					double startFreq = app.signalFrequency;
					double endZeroDistance = Double.MAX_VALUE;
					double startZeroDistance = Double.MAX_VALUE;
					// Loop start is the even index in the first 10% nearest zero, and loop end is
					// the odd index in the last 10% nearest zero, so the loop joins near a zero
					// crossing. For 44100 samples, start is searched below 4410 and end above
					// 39690.
					for (int i = 0; i < sampleCount; ++i) {
						// At 1000 Hz and a 44100 Hz rate, one cycle is about 44.1 samples.
						samples[i] = Math.sin(2 * Math.PI * i * startFreq / sampleRate);
						
						// Find zero-crossings for cyclic looping
							// Zero crossing in first 10% of sample set
							if ((i < sampleCount/10.0)&&(i%2==0)&&(Math.abs(samples[i])<startZeroDistance)) {
								startZeroDistance = Math.abs(samples[i]);
								start = i;
							}
							
							// Zero crossing in last 10% of sample set
							if ((i > sampleCount*9.0/10.0)&&(i%2==1)&&(Math.abs(samples[i])<endZeroDistance)) {
								endZeroDistance = Math.abs(samples[i]);
								end = i;
							}
					}
				}
				
				// Fill array with square wave
				else if (app.signalMode == 3) {
					double startFreq = app.signalFrequency;
					double endZeroDistance = Double.MAX_VALUE;
					double startZeroDistance = Double.MAX_VALUE;
					for (int i = 0; i < sampleCount; ++i) {
						// Same phase as the sine, then clipped to ±1. Every magnitude is 1, so the
						// search keeps the first candidates: start 0 and, for 44100 samples, end
						// 39691.
						samples[i] = Math.sin(2 * Math.PI * i / (sampleRate / startFreq));
						if (samples[i] > 0) samples[i] = 1;
						else samples[i] = -1;
						
						// Find zero-crossings for cyclic looping
							// Zero crossing in first 10% of sample set
							if ((i < sampleCount/10.0)&&(i%2==0)&&(Math.abs(samples[i])<startZeroDistance)) {
								startZeroDistance = Math.abs(samples[i]);
								start = i;
							}
							
							// Zero crossing in last 10% of sample set
							if ((i > sampleCount*9.0/10.0)&&(i%2==1)&&(Math.abs(samples[i])<endZeroDistance)) {
								endZeroDistance = Math.abs(samples[i]);
								end = i;
							}
					}
				}
				
				// Save bytes to buffer
			    int idx = 0;
			    // For example, sample 0.5 at volume 50 gives 8191. Volumes above 100 can exceed
			    // the short range and wrap.
			    for (int i = 0; i < sampleCount; ++i) {
			        // Scale to maximum amplitude
			        short val = (short) ((samples[i] * Short.MAX_VALUE)*app.signalVolume/100);
			        // in 16 bit wav PCM, first byte is the low order byte
			        bytes[idx++] = (byte) (val & 0x00ff);
			        bytes[idx++] = (byte) ((val & 0xff00) >>> 8);
			    }
			    
			    // Write buffer to audio track
			    audioTrack.write(bytes, 0, 2*sampleCount);
			    
			    // Set loop points
			    audioTrack.setLoopPoints(start, end, -1);
			    
				// Start playback
			    audioTrack.play();
			}
		}
	}
}
