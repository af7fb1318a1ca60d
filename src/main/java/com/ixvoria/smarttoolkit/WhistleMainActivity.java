/*
 * Plays a looping high tone at 12, 14, 16, 18, 20 or 22 kHz while one of six buttons is held.
 * onResume saves the music stream volume, raises it to maximum and builds a static AudioTrack
 * through createTrack, which also sets sampleRate and bufferFrames. Each press calls
 * writeToneBuffer to rebuild the track and fill it with a sine of the chosen frequency, then plays
 * it at the seek bar volume; a release or cancel pauses it. onPause releases the track and
 * restores the saved volume, and the shared playing flag lets only one tone start at a time.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class WhistleMainActivity extends Activity {
	
	ImageView whistleImage;
	Button button12kHz, button14kHz, button16kHz, button18kHz, button20kHz, button22kHz;
	SeekBar volumeBar;
	
	private double bufferSeconds = 0.1;
	/**
	 * Each button writes this value before writeToneBuffer reads it.
	 */
	private double frequency = 12000.0;//12kHz
	int[] sampleRates = { 44100, 22050, 16000, 11025, 8000 };
	int streamType = AudioManager.STREAM_MUSIC;
	int bufferFrames;
	int sampleRate;
	/**
	 * Static, so every instance of the activity shares one track; onResume and writeToneBuffer
	 * both store into it.
	 */
	private static AudioTrack track;
	int bufferSize;
	/**
	 * True from a press that started a tone until a release, a cancel or onPause.
	 */
	boolean playing = false;
	
	AudioManager audioManager;
	/**
	 * Music stream level read in onResume and put back in onPause.
	 */
	int savedVolume;
	
	MoPubView adView;
	
	/**
	 * Tries each rate with 16-bit mono and returns the first track the device accepts. As a side
	 * effect it leaves bufferFrames and sampleRate set for the rate it tried last. writeToneBuffer
	 * reads those fields to size and shape its sine, so this method must run first.
	 */
	public AudioTrack createTrack() {
		AudioTrack tempTrack = null;
		for (int rate : sampleRates) {
			// The field bufferSeconds sets the buffer length in seconds, not loudness. At 44100
			// Hz, 0.1 * 44100 = 4410 frames, which is 8820 bytes of 16-bit mono.
			bufferFrames = (int) (bufferSeconds * rate);
            sampleRate = rate;
            
			short[] encodings = new short[] { AudioFormat.ENCODING_PCM_16BIT };
			
			for (int audioEncoding : encodings) {
				short[] channelMasks = new short[] { AudioFormat.CHANNEL_OUT_MONO };
				
				for (short channelMask : channelMasks) {
					try {
						// The minimum size only screens the rate: an error code or a value of zero
						// or less skips it. The track itself is sized from bufferFrames.
						bufferSize = AudioTrack.getMinBufferSize(rate, channelMask, audioEncoding);
                        if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize <= 0) {
                            continue;
                        }
                        
                        // drop the track left over from the previous attempt
                        if (tempTrack != null) {
                        	try {
                        		tempTrack.release();
                        		track.release();
                        	} catch(Exception ee) {}
                        }
                      
                        // The size is in bytes, two per 16-bit mono frame. MODE_STATIC means the
                        // tone is written once and then looped, not streamed.
                        tempTrack = new AudioTrack(streamType, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferFrames * 2, AudioTrack.MODE_STATIC);
                        // A new static track reports STATE_NO_STATIC_DATA until data is written.
                        // That is not STATE_UNINITIALIZED, so it counts as a success here.
                        if (tempTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                            return tempTrack;
                        }
					} catch (Exception e) {}
				}
				
			}
		}
		// No rate worked. writeToneBuffer then writes nothing, and the touch handlers fail inside
		// their catch blocks.
		return null;
	}
	
	/**
	 * Before each tone, this releases the current track and builds a new one, so the static buffer
	 * can take the new frequency. If track is already null, it stays null and nothing is written.
	 */
	void writeToneBuffer() {
		if(track != null) {
			track.release();
			track = createTrack();
		}
		if(track != null) {
			double samples[] = new double[bufferFrames];
			byte bytes[] = new byte[bufferFrames * 2];

			int startLoopPoint = 0;
			// These defaults apply when no sample qualifies in the searches below.
			int endLoopPoint = bufferFrames-1;
			double lowestAmp = Double.MAX_VALUE;
			double lowestEndAmp = Double.MAX_VALUE;
			
			for (int i = 0; i < bufferFrames; i++) {
				// One period lasts sampleRate / frequency samples. At 44100 Hz and 12000 Hz that
				// is 3.675 samples, so the wave does not repeat on whole samples. The 0.2 factor
				// gives a peak of 0.2 * 32767, about 6553.
				samples[i] = Math.sin(2 * Math.PI * i / (sampleRate / frequency)) * 0.2;	// fill out the array
				// The loop starts at the sample nearest zero in the first third and ends at the
				// one nearest zero past seven tenths, to soften the jump where the loop wraps.
				// With 4410 frames the windows are i < 1470 and i > 3087.
				if (i < (bufferFrames / 3.0) && Math.abs(samples[i]) < lowestAmp) {
                    lowestAmp = Math.abs(samples[i]);
                    startLoopPoint = i;
				}
				if (i > (bufferFrames * 7.0 / 10.0) && Math.abs(samples[i]) < lowestEndAmp) {
                    lowestEndAmp = Math.abs(samples[i]);
                    endLoopPoint = i;
				}
			}

			int idx = 0;
			for (double d : samples) {
				// scale to maximum amplitude
				short val = (short) ((d * 32767));
				// in 16 bit wav PCM, first byte is the low order byte
				bytes[idx++] = (byte) (val & 0x00ff);
				bytes[idx++] = (byte) ((val & 0xff00) >>> 8);
			}
			track.write(bytes, 0, bytes.length);
			// Loop points count frames. A loop count of -1 repeats the section until pause or
			// release.
			track.setLoopPoints(startLoopPoint, endLoopPoint, -1);
		}
	}
	
	/**
	 * Maps seek bar progress p to 1 / (3^(100/p) - 2). At p = 100 this is 1 / (3 - 2) = 1; at p =
	 * 50 it is 1 / 7, about 0.14; at p = 25 it is 1 / 79, about 0.013. At p = 0 the exponent is
	 * infinite, so the result is 0.
	 */
	float getVolume() {
		return (float) Math.pow(Math.pow(3, (100d / volumeBar.getProgress())) - 2, -1);
	}
		
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.applyLanguage(this);
		
		setContentView(R.layout.whistle_activity_main);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		adView = (MoPubView) findViewById(R.id.adView);
		App.loadBanner(this, adView);
		
		App.showInterstitial(this);
		
		whistleImage = (ImageView) findViewById(R.id.imageViewWhistle);
		
		volumeBar = (SeekBar) findViewById(R.id.seekBarVolume);
	    volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	 
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	 
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	if (track != null) {
	        		// Moving the bar changes the volume of a tone already playing; each press sets
	        		// the volume again before play.
	        		track.setStereoVolume(getVolume(), getVolume());
	        	}
	        }
	    });
		
		
		button12kHz = (Button) findViewById(R.id.button12kHz);
		// The transparency of the button background comes from an integer resource.
		button12kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button12kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    // Only a down while idle starts the tone and only an up or a cancel stops it.
                    // Moves and other actions fall through the empty branch. Returning false lets the
                    // button's own touch handling run as well.
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    // playing is shared by all six buttons, so pressing a second button while one
                    // sounds is ignored. An up or a cancel on any of them pauses the shared track.
                    // If no rate worked, track is null here and the catch swallows the failure, so
                    // nothing plays.
                    if (downWard && !playing) {
                    	frequency = 12000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	// ImageView.setAlpha(float) exists from Honeycomb on, hence this check and
                    	// the TargetApi annotation on onCreate. Full opacity marks the whistle as
                    	// sounding; 0.1 in the release branch marks it as silent.
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	playing = false;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    }
            	} catch(Exception e) {}
                return false;
            }
        });

		// Same handler as the 12 kHz button, at 14000 Hz. Here playing is cleared after the image
		// is dimmed, which has the same effect because both happen in one call.
		button14kHz = (Button) findViewById(R.id.button14kHz);
		button14kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button14kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    if (downWard && !playing) {
                    	frequency = 14000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    	playing = false;
                    }
            	} catch(Exception e){}
                return false;
            }
        });

		// Same handler as the 14 kHz button, at 16000 Hz.
		button16kHz = (Button) findViewById(R.id.button16kHz);
		button16kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button16kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    if (downWard && !playing) {
                    	frequency = 16000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    	playing = false;
                    }
            	} catch(Exception e){}
                return false;
            }
        });

		// Same handler as the 14 kHz button, at 18000 Hz.
		button18kHz = (Button) findViewById(R.id.button18kHz);
		button18kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button18kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    if (downWard && !playing) {
                    	frequency = 18000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    	playing = false;
                    }
            	} catch(Exception e){}
                return false;
            }
        });

		// Same handler as the 14 kHz button, at 20000 Hz.
		button20kHz = (Button) findViewById(R.id.button20kHz);
		button20kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button20kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    if (downWard && !playing) {
                    	frequency = 20000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    	playing = false;
                    }
            	} catch(Exception e){}
                return false;
            }
        });
		
		// Same handler as the 14 kHz button, at 22000 Hz.
		button22kHz = (Button) findViewById(R.id.button22kHz);
		button22kHz.getBackground().setAlpha(getResources().getInteger(R.integer.buttonAlpha));
		button22kHz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	try {
                    boolean downWard = event.getAction() == MotionEvent.ACTION_DOWN,
                                    upWard = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                    if (downWard && !playing) {
                    	frequency = 22000d;
                    	writeToneBuffer();
                    	track.setStereoVolume(getVolume(), getVolume());
                    	track.play();
                    	playing = true;
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(1.0f);
                        }
                    } else if (downWard || !upWard) {
                    } else {
                    	track.pause();
                    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            whistleImage.setAlpha(0.1f);
                        }
                    	playing = false;
                    }
            	} catch(Exception e){}
                return false;
            }
        });
	}

	// Mark: Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pro_only, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity itself.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Opens the store page given by the URI in whatever app handles that link.
		if (id == R.id.menu_pro) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro")));
		}
		// Every item, including the one handled above, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
		
	@Override
    protected void onPause() {
        super.onPause();
		
		// The track is paused before it is released so the tone stops. Failures are swallowed so
		// the volume below is still restored.
		try {
			if (track != null) {
				track.pause();
	            track.release();
	        }
		} catch(Exception e) {}
		// The next press after resume starts a tone again.
		playing = false;
		
		try {
			// Puts the music stream back to the level saved in onResume; flag 0 shows no volume
			// UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		} catch(Exception e) {}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
		try {
			// The current level is read before it is raised, so onPause can restore it.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Raising the stream to its maximum leaves loudness to the track volume set from the
			// seek bar.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
		} catch(Exception e) {}
        
        // Builds the track that the first press will release and rebuild; this also sets
        // bufferFrames and sampleRate.
        track = createTrack();
    }
}
