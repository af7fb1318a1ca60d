/*
 * Listens to the microphone on a background thread and turns each frame of samples into a spectrum
 * with an FFT. It then shows the nearest note, and how far the heard pitch lies from it, on a
 * gauge. The start/stop button creates or interrupts a PitchDetector thread, which shares
 * listening, detector, lastPower, currentNote, playSamples and playSampleRate with the UI thread
 * and posts gauge and button updates back through runOnUiThread. After a frame is accepted, the
 * play button hands the stored frame and a corrected sample rate to the TonePlayer. The note
 * tables are filled in onCreate before any button can start the detector.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

public class PitchMainActivity extends Activity {
	/**
	 * Parallel tables of 108 entries, twelve per octave from C0 to H8. Index i in noteNames names
	 * the pitch at the same index in noteFrequencies, so index 57 is A4 at 440 Hz.
	 */
	String[] noteNames = new String[108];
	Float[] noteFrequencies = new Float[108];
	
	/**
	 * Nearest note index and the signed distance in Hz from it, written by the detector thread on
	 * each accepted frame.
	 */
	int noteIndex;
	double frequencyOffset;	
	
	MoPubView adView;
	Gauge gauge;	
	/**
	 * Set by createRecorder to the byte size it last tried, raised to at least 2 * bufferSize
	 * before a recorder is built.
	 */
	int minBufferSize;
	/**
	 * Toggled on the UI thread; the detector loop reads it together with detector to decide when
	 * to end.
	 */
	boolean listening = false;
	/**
	 * True while the TonePlayer is sounding; while it is set, start/stop is disabled.
	 */
	boolean playing = false;
	
	// Number of samples read per analysis frame
	int bufferSize = 16384;
	
	// Buttons
	Button startStopButton;
	Button playButton;
	Button resetButton;
	
	/**
	 * Rates createRecorder tries in this order; the first one that yields a non-silent test read
	 * wins.
	 */
	int[] sampleRates = {16000, 22050, 44100, 8000};
	/**
	 * Makes the detector loop read into the byte buffer and scale by 128 instead of 32768;
	 * createRecorder sets it from the encoding it tries.
	 */
	boolean use8Bit = false;

	/**
	 * Note name shown on the play button; reset puts it back to A4.
	 */
	String currentNote = "A4";
	PitchDetector detector;
	TonePlayer player = new TonePlayer(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.applyLanguage(this);
		setContentView(R.layout.pitch_activity_main);
		
	    // Load the banner ad into the layout's ad view.
	    adView = (MoPubView) findViewById(R.id.adView);
	    App.loadBanner(this, adView);
	    App.showInterstitial(this);
	    
		// Initialize note names and frequencies
		noteNames[0] = "C0";
		noteNames[1] = "C#0";
		noteNames[2] = "D0";
		noteNames[3] = "D#0";
		noteNames[4] = "E0";
		noteNames[5] = "F0";
		noteNames[6] = "F#0";
		noteNames[7] = "G0";
		noteNames[8] = "G#0";
		noteNames[9] = "A0";
		noteNames[10] = "A#0";
		noteNames[11] = "H0";
		noteNames[12] = "C1";
		noteNames[13] = "C#1";
		noteNames[14] = "D1";
		noteNames[15] = "D#1";
		noteNames[16] = "E1";
		noteNames[17] = "F1";
		noteNames[18] = "F#1";
		noteNames[19] = "G1";
		noteNames[20] = "G#1";
		noteNames[21] = "A1";
		noteNames[22] = "A#1";
		noteNames[23] = "H1";
		noteNames[24] = "C2";
		noteNames[25] = "C#2";
		noteNames[26] = "D2";
		noteNames[27] = "D#2";
		noteNames[28] = "E2";
		noteNames[29] = "F2";
		noteNames[30] = "F#2";
		noteNames[31] = "G2";
		noteNames[32] = "G#2";
		noteNames[33] = "A2";
		noteNames[34] = "A#2";
		noteNames[35] = "H2";
		noteNames[36] = "C3";
		noteNames[37] = "C#3";
		noteNames[38] = "D3";
		noteNames[39] = "D#3";
		noteNames[40] = "E3";
		noteNames[41] = "F3";
		noteNames[42] = "F#3";
		noteNames[43] = "G3";
		noteNames[44] = "G#3";
		noteNames[45] = "A3";
		noteNames[46] = "A#3";
		noteNames[47] = "H3";
		noteNames[48] = "C4";
		noteNames[49] = "C#4";
		noteNames[50] = "D4";
		noteNames[51] = "D#4";
		noteNames[52] = "E4";
		noteNames[53] = "F4";
		noteNames[54] = "F#4";
		noteNames[55] = "G4";
		noteNames[56] = "G#4";
		noteNames[57] = "A4";
		noteNames[58] = "A#4";
		noteNames[59] = "H4";
		noteNames[60] = "C5";
		noteNames[61] = "C#5";
		noteNames[62] = "D5";
		noteNames[63] = "D#5";
		noteNames[64] = "E5";
		noteNames[65] = "F5";
		noteNames[66] = "F#5";
		noteNames[67] = "G5";
		noteNames[68] = "G#5";
		noteNames[69] = "A5";
		noteNames[70] = "A#5";
		noteNames[71] = "H5";
		noteNames[72] = "C6";
		noteNames[73] = "C#6";
		noteNames[74] = "D6";
		noteNames[75] = "D#6";
		noteNames[76] = "E6";
		noteNames[77] = "F6";
		noteNames[78] = "F#6";
		noteNames[79] = "G6";
		noteNames[80] = "G#6";
		noteNames[81] = "A6";
		noteNames[82] = "A#6";
		noteNames[83] = "H6";
		noteNames[84] = "C7";
		noteNames[85] = "C#7";
		noteNames[86] = "D7";
		noteNames[87] = "D#7";
		noteNames[88] = "E7";
		noteNames[89] = "F7";
		noteNames[90] = "F#7";
		noteNames[91] = "G7";
		noteNames[92] = "G#7";
		noteNames[93] = "A7";
		noteNames[94] = "A#7";
		noteNames[95] = "H7";
		noteNames[96] = "C8";
		noteNames[97] = "C#8";
		noteNames[98] = "D8";
		noteNames[99] = "D#8";
		noteNames[100] = "E8";
		noteNames[101] = "F8";
		noteNames[102] = "F#8";
		noteNames[103] = "G8";
		noteNames[104] = "G#8";
		noteNames[105] = "A8";
		noteNames[106] = "A#8";
		noteNames[107] = "H8";
		
		// Frequencies in Hz, each close to the one before times the twelfth root of two, e.g. 440
		// to 466.16; the float casts let them box into the Float table.
		noteFrequencies[0] = (float) 16.35;
		noteFrequencies[1] = (float) 17.32;
		noteFrequencies[2] = (float) 18.35;
		noteFrequencies[3] = (float) 19.45;
		noteFrequencies[4] = (float) 20.6;
		noteFrequencies[5] = (float) 21.83;
		noteFrequencies[6] = (float) 23.13;
		noteFrequencies[7] = (float) 24.5;
		noteFrequencies[8] = (float) 25.96;
		noteFrequencies[9] = (float) 27.5;
		noteFrequencies[10] = (float) 29.14;
		noteFrequencies[11] = (float) 30.87;
		noteFrequencies[12] = (float) 32.7;
		noteFrequencies[13] = (float) 34.65;
		noteFrequencies[14] = (float) 36.71;
		noteFrequencies[15] = (float) 38.89;
		noteFrequencies[16] = (float) 41.2;
		noteFrequencies[17] = (float) 43.65;
		noteFrequencies[18] = (float) 46.25;
		noteFrequencies[19] = (float) 49.0;
		noteFrequencies[20] = (float) 51.91;
		noteFrequencies[21] = (float) 55.0;
		noteFrequencies[22] = (float) 58.27;
		noteFrequencies[23] = (float) 61.74;
		noteFrequencies[24] = (float) 65.41;
		noteFrequencies[25] = (float) 69.3;
		noteFrequencies[26] = (float) 73.42;
		noteFrequencies[27] = (float) 77.78;
		noteFrequencies[28] = (float) 82.41;
		noteFrequencies[29] = (float) 87.31;
		noteFrequencies[30] = (float) 92.5;
		noteFrequencies[31] = (float) 98.0;
		noteFrequencies[32] = (float) 103.83;
		noteFrequencies[33] = (float) 110.0;
		noteFrequencies[34] = (float) 116.54;
		noteFrequencies[35] = (float) 123.47;
		noteFrequencies[36] = (float) 130.81;
		noteFrequencies[37] = (float) 138.59;
		noteFrequencies[38] = (float) 146.83;
		noteFrequencies[39] = (float) 155.56;
		noteFrequencies[40] = (float) 164.81;
		noteFrequencies[41] = (float) 174.61;
		noteFrequencies[42] = (float) 185.0;
		noteFrequencies[43] = (float) 196.0;
		noteFrequencies[44] = (float) 207.65;
		noteFrequencies[45] = (float) 220.0;
		noteFrequencies[46] = (float) 233.08;
		noteFrequencies[47] = (float) 246.94;
		noteFrequencies[48] = (float) 261.63;
		noteFrequencies[49] = (float) 277.18;
		noteFrequencies[50] = (float) 293.66;
		noteFrequencies[51] = (float) 311.13;
		noteFrequencies[52] = (float) 329.63;
		noteFrequencies[53] = (float) 349.23;
		noteFrequencies[54] = (float) 369.99;
		noteFrequencies[55] = (float) 392.0;
		noteFrequencies[56] = (float) 415.3;
		noteFrequencies[57] = (float) 440.0;
		noteFrequencies[58] = (float) 466.16;
		noteFrequencies[59] = (float) 493.88;
		noteFrequencies[60] = (float) 523.25;
		noteFrequencies[61] = (float) 554.37;
		noteFrequencies[62] = (float) 587.33;
		noteFrequencies[63] = (float) 622.25;
		noteFrequencies[64] = (float) 659.25;
		noteFrequencies[65] = (float) 698.46;
		noteFrequencies[66] = (float) 739.99;
		noteFrequencies[67] = (float) 783.99;
		noteFrequencies[68] = (float) 830.61;
		noteFrequencies[69] = (float) 880.0;
		noteFrequencies[70] = (float) 932.33;
		noteFrequencies[71] = (float) 987.77;
		noteFrequencies[72] = (float) 1046.5;
		noteFrequencies[73] = (float) 1108.73;
		noteFrequencies[74] = (float) 1174.66;
		noteFrequencies[75] = (float) 1244.51;
		noteFrequencies[76] = (float) 1318.51;
		noteFrequencies[77] = (float) 1396.91;
		noteFrequencies[78] = (float) 1479.98;
		noteFrequencies[79] = (float) 1567.98;
		noteFrequencies[80] = (float) 1661.22;
		noteFrequencies[81] = (float) 1760.0;
		noteFrequencies[82] = (float) 1864.66;
		noteFrequencies[83] = (float) 1975.53;
		noteFrequencies[84] = (float) 2093.0;
		noteFrequencies[85] = (float) 2217.46;
		noteFrequencies[86] = (float) 2349.32;
		noteFrequencies[87] = (float) 2489.02;
		noteFrequencies[88] = (float) 2637.02;
		noteFrequencies[89] = (float) 2793.83;
		noteFrequencies[90] = (float) 2959.96;
		noteFrequencies[91] = (float) 3135.96;
		noteFrequencies[92] = (float) 3322.44;
		noteFrequencies[93] = (float) 3520.0;
		noteFrequencies[94] = (float) 3729.31;
		noteFrequencies[95] = (float) 3951.07;
		noteFrequencies[96] = (float) 4186.01;
		noteFrequencies[97] = (float) 4434.92;
		noteFrequencies[98] = (float) 4698.63;
		noteFrequencies[99] = (float) 4978.03;
		noteFrequencies[100] = (float) 5274.04;
		noteFrequencies[101] = (float) 5587.65;
		noteFrequencies[102] = (float) 5919.91;
		noteFrequencies[103] = (float) 6271.93;
		noteFrequencies[104] = (float) 6644.88;
		noteFrequencies[105] = (float) 7040.0;
		noteFrequencies[106] = (float) 7458.62;
		noteFrequencies[107] = (float) 7902.13;
		// Find the proper place to position the gauge
		gauge = (Gauge) findViewById(R.id.gauge);
		// Start-up display: A4 in the centre with its neighbours and value 130, which the
		// detector's formula also gives for zero offset.
		gauge.setLeft("G#4");
		gauge.setCenter("A4");
		gauge.setRight("A#4");
		gauge.setValue(130.0);
		
		// Shifts the view along its longer side by half the difference between width and height;
		// e.g. width 600 and height 800 move it down by 100.
		gauge.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (v.getWidth() < v.getHeight())
					v.setTranslationY((v.getHeight() - v.getWidth()) / (float) 2);
				else if (v.getWidth() > v.getHeight())
					v.setTranslationX((v.getWidth() - v.getHeight()) / (float) 2);				
			}						
		});
		
		startStopButton = (Button)findViewById(R.id.buttonStartStop);
		startStopButton.getBackground().setAlpha(getResources().getInteger(
				R.integer.buttonAlpha));
		startStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stopping clears detector, so the running thread fails its detector == this
				// check, and re-enables play. Starting builds a fresh thread each time, because a
				// Thread can run only once, and disables play so recording and playback do not
				// overlap.
				if (listening) {
					listening = false;
					startStopButton.setText(R.string.start);
					detector.interrupt();
					detector = null;
					playButton.setClickable(true);
					playButton.setTextColor(Color.WHITE);
				} else {
					listening = true;
					startStopButton.setText(R.string.stop);
					detector = new PitchDetector();
					detector.start();
					playButton.setClickable(false);
					playButton.setTextColor(Color.GRAY);
				}
			}
		});
		
		playButton = (Button)findViewById(R.id.buttonPlay);	
		playButton.getBackground().setAlpha(getResources().getInteger(
				R.integer.buttonAlpha));		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Plays the frame and rate stored by the last accepted detector frame. Start/stop
				// stays disabled until playback is stopped here, by reset or by onPause.
				if (!playing) {
					playing = true;
					player.start(playSampleRate, playSamples);
					playButton.setText(getString(R.string.stop) + " " + currentNote);
					startStopButton.setClickable(false);
					startStopButton.setTextColor(Color.GRAY);
				} else {
					playing = false;
					player.stop();
					playButton.setText(getString(R.string.play) + " " + currentNote);
					startStopButton.setClickable(true);
					startStopButton.setTextColor(Color.WHITE);
				}
			}
		});
		
		// Reset
		resetButton = (Button)findViewById(R.id.buttonReset);
		resetButton.getBackground().setAlpha(getResources().getInteger(
				R.integer.buttonAlpha));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing lastPower lets the next frame with any positive power pass the power
				// check. The rest restores the start-up gauge and the A4 label.
				playSamples = null;
				lastPower = 0;
				gauge.setLeft("G#4");
				gauge.setCenter("A4");
				gauge.setRight("A#4");
				gauge.setValue(130.0);
				playButton.setText(R.string.play_a4);
				player.stop();
				startStopButton.setClickable(true);
				startStopButton.setTextColor(Color.WHITE);
				currentNote = "A4";
				playing = false;
			}
		});
	}
	
	
	/**
	 * Reads frames of bufferSize samples until stopped. For each frame it windows and transforms
	 * the samples, picks a peak bin, maps it to a note and posts the result. It owns its
	 * AudioRecord and releases it on exit.
	 */
	private class PitchDetector extends Thread {
		public void run() {
			super.run();
			
			// The complex FFT takes interleaved real and imaginary parts, so each 16384-sample
			// frame becomes 2 * 16384 doubles.
			short[] audioData = new short[bufferSize];
			byte[] audioData8 = new byte[bufferSize];
			double[] toBeFFTed =  new double[2 * bufferSize];
			DoubleFFT_1D fft = new DoubleFFT_1D(bufferSize);
			double[] fftData = new double[2 * bufferSize];
			// Only the first half of the bins is kept: those below half the sample rate.
			double[] fftRealPower = new double[bufferSize / 2];			
			
			// Initialize audioData and audioData8
			for (int i = 0; i < bufferSize; i++) {
				audioData[i] = 0;
				audioData8[i] = 0;
			}

			// createRecorder returns null when no configuration works. The read below then throws
			// inside the try, the toast is shown, and the loop exits at its null check. The recorder
			// is this thread's own, so a thread started after a quick stop never shares it.
			AudioRecord audioRecord = createRecorder();
			// Fallback used only when the first read throws.
			int sampleRate = 16000;
			try {
				audioRecord.read(audioData, 0, bufferSize);	
				// The rate createRecorder got working, one of sampleRates. Bin width is sampleRate
				// / bufferSize, about 2.69 Hz at 44100.
				sampleRate = audioRecord.getSampleRate();
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), getString(R.string.error_recorder), Toast.LENGTH_LONG).show();						
					}
				});				
			}	
			
			// Strongest bin; kept from the previous frame when no bin stands out
			int max_index = 0;
			// A stop clears detector, so this thread ends even if a new start sets listening again.
			while (listening && detector == this){
				// Ends the loop when no recorder exists or the recorder is no longer recording.
				if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
					break; 
				int status = 0;
				// status is the number of samples read, or a negative error code, and bounds the
				// loops below.
				if (!use8Bit)
					status = audioRecord.read(audioData, 0, bufferSize);
				else 
					status = audioRecord.read(audioData8, 0, bufferSize);
				
				// Normalize the samples, apply a Hann window and interleave with zero imaginary parts
				for (int l = 0, n = 0; l < (2 * bufferSize); n++) {
					// Stops at the samples actually read; a short read leaves the tail for the
					// zero fill.
					if (n >= status)
						break;

					// Scales 16-bit samples into -1 to 32767 / 32768; 8-bit samples are scaled the
					// same way by 128.
					if (!use8Bit)
						toBeFFTed[l] = audioData[n] / 32768.0;
					else
						toBeFFTed[l] = audioData8[n] / 128.0;

					// The Hann weight rises from 0 at n = 0 to 1 at mid-frame and falls back to 0
					// at n = bufferSize - 1. This reduces leakage between bins so the peak stands
					// out.
					toBeFFTed[l] *= (0.5 * (1 - Math.cos((2 * Math.PI * n)	/ (bufferSize - 1))));
					toBeFFTed[l + 1] = 0;
					l += 2;
				}				
				
				// Fill the rest of the FFT input with 0s
				if (status >= 0)
					for (int l = 2 * status; l < (2 * bufferSize); l++)
						toBeFFTed[l] = 0;

				// Actual FFT...
				for (int l = 0; l < (2 * bufferSize); l++)
					fftData[l] = toBeFFTed[l];

				// Transforms in place, which is why the input is first copied into fftData and
				// toBeFFTed is left untouched.
				fft.complexForward(fftData);

				// Magnitude spectrum in dB; track the strongest bin and the total power
				double totalPower = 0;
				double max_value = 0;
				// l walks the interleaved pairs up to bufferSize, so n covers bins 0 to bufferSize
				// / 2 - 1. Each level is the magnitude in dB relative to 0.05; a magnitude of 0.5
				// gives 20 dB.
				for (int l = 0, n = 0; l < bufferSize; n++, l += 2) {
					fftRealPower[n] = 20 * Math.log10(Math.sqrt(Math.pow(fftData[l], 2)	+ 
							Math.pow(fftData[l + 1], 2)) / 0.05);					
					// A bin replaces the current peak only if it is more than 25 dB above it.
					// Since max_value starts at 0, a frame with no bin above 25 dB keeps max_index
					// from an earlier frame.
					if (fftRealPower[n] > max_value + 25) {
						max_value = fftRealPower[n];
						max_index = n;
					}					
							
					// Turns the dB value back into a plain magnitude, so totalPower is the sum of
					// bin magnitudes; 20 dB adds back 0.5.
					totalPower += (Math.pow(10, fftRealPower[n] / 20) * 0.05);
				}
	
				// Only update when the power is not far below the last accepted frame
				if (totalPower > lastPower / 100) {				
					// An accepted frame stores its power. After a frame of 500 the next one needs
					// more than 5, so near-silent frames after a loud one leave the display as it
					// was.
					lastPower = totalPower;
					
					// The 25 dB rule above usually stops one bin short of the tone, hence the + 1.
					// Example: bin 163 at 44100 with 16384 samples gives 164 * 44100 / 16384 =
					// 441.43.
					double frequency = (max_index + 1) * sampleRate / (double) bufferSize;	
					
					// The search skips the first and last entries so the neighbour lookups at
					// shownIndex - 1 and + 1 stay in range. A frequency below C#0 maps to C#0 and
					// one above A#8 maps to A#8; ties keep the lower index because the test is
					// strict.
					double freqsDiff = Double.MAX_VALUE;
					noteIndex = 0;
					for (int i = 1; i < noteNames.length - 1; i++) {													
						if (Math.abs(frequency - noteFrequencies[i]) < freqsDiff) {											
							freqsDiff = Math.abs(frequency - noteFrequencies[i]);
							noteIndex = i;											
						}
					}											
					// Positive when the heard pitch is sharp of the note; 441.43 Hz against A4
					// gives +1.43.
					frequencyOffset = frequency - noteFrequencies[noteIndex];
					
					// The runnable shows this frame's note and offset, not the fields, which the
					// next frame's search resets while the runnable waits.
					final int shownIndex = noteIndex;
					final double shownOffset = frequencyOffset;
					runOnUiThread(new Runnable() {
					     public void run() {
							gauge.setLeft(noteNames[shownIndex - 1]);
							gauge.setCenter(noteNames[shownIndex]);
							gauge.setRight(noteNames[shownIndex + 1]);
							// The offset is divided by the note's own frequency, so a given
							// fraction of a note reads the same in every octave. Zero offset gives
							// 130, the value used at start-up and reset.
							gauge.setValue((shownOffset * 44) / (noteFrequencies[shownIndex] * 0.059475) + 130);
					     }
					});	
					
					// The play-button runnable below reads this field, and shows whatever value it
					// holds when that runnable runs.
					currentNote = noteNames[noteIndex];
					
					// Rate that shifts the recorded frame onto the note: rate * (1 - offset /
					// note). With 44100, 441.43 Hz and A4: 44100 * (1 - 1.43 / 440) ≈ 43957, and
					// 441.43 * 43957 / 44100 ≈ 440.
					double d = Math.round(-1 * frequencyOffset * sampleRate / (double) noteFrequencies[noteIndex] + 
							sampleRate);	
					playSampleRate = (int) d;
					// A new array is made each frame, so an array already handed to the player is
					// not rewritten by later frames.
					playSamples = new short[bufferSize];
					
					for (int i = 0; i < bufferSize; i++)
						playSamples[i] = audioData[i];

					runOnUiThread(new Runnable() {
						public void run() {
							playButton.setText(getString(R.string.play) + " " + currentNote);
						}
					});	
				}
			}			
			
			// Runs however the loop ended. Errors from stop or release are ignored so the thread
			// still finishes.
			if (audioRecord != null) {
				try {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				} catch (Exception e) {}				
			}
		}
	}
	
	/**
	 * Power of the last accepted frame; written by the detector thread and set to 0 by reset.
	 */
	double lastPower = 0;

	/**
	 * Tries rate, encoding, channel and buffer-size combinations. It returns the first started
	 * recorder whose test read does not sum to zero, or null if none qualifies. The recorder comes
	 * back already recording, which the detector loop's RECORDSTATE_RECORDING check requires.
	 */
	public AudioRecord createRecorder() {
		short[] tempaudioData = new short[bufferSize];
		for (int i = 0; i < bufferSize; i++)
			tempaudioData[i] = 0;

		AudioRecord record = null;

		short[] encodings = { AudioFormat.ENCODING_PCM_16BIT };
		short[] channels = { AudioFormat.CHANNEL_IN_MONO };
		// Multiples of the minimum buffer size, tried in turn when a smaller one fails to
		// construct, start or read.
		int[] sizeMultiplication = { 1, 2, 4, 8 };

		// The order of sampleRates decides which rate wins when several work.
		for (int rate : sampleRates) {
			for (short encoding : encodings) {
				if (encoding == AudioFormat.ENCODING_PCM_8BIT)
					use8Bit = true;
				else
					use8Bit = false;
				for (short channelConfig : channels) {
					for (int multiplication : sizeMultiplication) {
						try {
							minBufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, encoding);

							// Raise a valid minimum so the buffer holds at least one full frame
							if (minBufferSize != AudioRecord.ERROR_BAD_VALUE && minBufferSize < (2 * bufferSize)) {
								minBufferSize = 2 * bufferSize;
							}

							if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize < (2 * bufferSize)) {
								continue;
							}

							// Releases the recorder from the previous failed attempt before
							// building another, so only one is held at a time.
							if (record != null) {
								try {
									record.release();
								} catch (Exception e) {}
							}

							int buffersizetemp = minBufferSize
									* multiplication;
							record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
									channelConfig, encoding, buffersizetemp);

							// Starting and reading here surfaces failures as exceptions, which the
							// catch below absorbs before moving on to the next combination.
							record.startRecording();
							record.read(tempaudioData, 0,
									bufferSize);

							// Check quality of input
							double totalAudio = 0;
							for (int l = 0; l < bufferSize; l++) {
								totalAudio = totalAudio + tempaudioData[l];
							}

							// A zero sum is treated as no input and sends the search on to the
							// next combination.
							if (totalAudio == 0) {
								throw new Exception();
							}

							return record;

						} catch (Exception e) {
						}
					}
				}
			}
		}

		// No working recorder configuration found
		return null;
	}
		
	/**
	 * Stops the detector and playback when the activity leaves the foreground, making the same
	 * button changes as pressing stop on each. The start label is restored either way.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Handle pause
		if (detector != null) {
			listening = false;
			detector.interrupt();
			detector = null;
			playButton.setClickable(true);
			playButton.setTextColor(Color.WHITE);
		}
		if (playing) {
			playing = false;
			player.stop();
			startStopButton.setClickable(true);
			startStopButton.setTextColor(Color.WHITE);
			playButton.setText(getString(R.string.play) + " " + currentNote);
		}
		startStopButton.setText(R.string.start);
	}

	// PRO
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Inflates the menu whose item is handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.pro_only, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
	  // Destroys the banner view before the activity is torn down.
	  adView.destroy();
	  super.onDestroy();
	}	
	
	@Override 
	  public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) {
	      case R.id.menu_pro:	    	
	    	// Opens the store listing with an ACTION_VIEW intent, in whatever app handles the
	    	// link.
	    	Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro"));
	    	startActivity(browser);
	        break;
	    }
	    
	    // Calls super for every item, including the one handled above.
	    return super.onOptionsItemSelected(item); 
	  }

	/**
	 * Written by the detector thread on each accepted frame and read when play is pressed; 44100
	 * holds only until the first accepted frame.
	 */
	int playSampleRate = 44100;
	/**
	 * Null until a frame is accepted, and again after reset.
	 */
	short[] playSamples = null;
}
