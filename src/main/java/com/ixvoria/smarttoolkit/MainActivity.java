/*
 * Serves as the home screen of a tool launcher: a grid of tile views, each opening one tool
 * activity either directly through startActivity or through PermissionHelper.startWithPermissions
 * with an array of permission group numbers. A tapped tile dims to half opacity, and onResume
 * calls resetButtonAlpha to restore every tile when the user comes back. Shared state sits on App,
 * both static flags (adsDisabled, recreateHome, sdkInitialized, the interstitial objects) and
 * instance fields on the application object (firstPermissionFlow, showRateDialog, showPeaks,
 * skipLevelInterstitial). System permission results come back through onRequestPermissionsResult
 * and are forwarded to PermissionHelper.resumeAfterPermissions. Purchases go through
 * BillingManager, which gets a fresh instance and the pro button in each onStart.
 */
package com.ixvoria.smarttoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;

/**
 * Implementing OnRequestPermissionsResultCallback is what routes runtime permission results into
 * onRequestPermissionsResult below, which passes them on to PermissionHelper.
 */
public class MainActivity extends Activity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Each tile field is assigned in onCreate and read again by resetButtonAlpha from onResume.
	 * Because onCreate always runs before onResume, the fields are set by the time they are reset.
	 * Adding a tile takes four steps: a field, a findViewById call, a click listener, and a line
	 * in resetButtonAlpha. Without that last step the tile stays dimmed after the user returns.
	 */
	LinearLayout lightButton;
	LinearLayout dragButton;
	LinearLayout microphoneButton;
	LinearLayout speedButton;
	LinearLayout soundButton;
	LinearLayout batteryButton;
	LinearLayout tunerButton;
	LinearLayout locationButton;
	LinearLayout compassButton;
	LinearLayout rulerButton;
	LinearLayout levelButton;
	LinearLayout stopwatchButton;
	LinearLayout magnifierButton;
	LinearLayout mirrorButton;
	LinearLayout distanceButton;
	LinearLayout converterButton;
	LinearLayout randomButton;
	LinearLayout thermometerButton;
	LinearLayout scannerButton;
	LinearLayout magneticFieldButton;
	LinearLayout cardiographButton;
	LinearLayout vibrometerButton;
	LinearLayout metronomeButton;
	LinearLayout whistleButton;
	LinearLayout protractorButton;
	LinearLayout luxButton;
	LinearLayout colorButton;
	LinearLayout nfcButton;
	LinearLayout speedGunButton;
	LinearLayout timeButton;
	LinearLayout nightButton;
	LinearLayout calculatorButton;
	LinearLayout counterButton;
	LinearLayout polygraphButton;
	LinearLayout accelerometerButton;
	LinearLayout pedometerButton;
	LinearLayout bmiButton;
	LinearLayout periodButton;
	LinearLayout shortcutsButton;
	LinearLayout notepadButton;
	LinearLayout translatorButton;
	LinearLayout settingsButton;

	/**
	 * Hidden in onCreate when App.adsDisabled is set, and handed to BillingManager.initialize in
	 * every onStart.
	 */
	Button proButton;
	Button feedbackButton;
	/**
	 * Found in onCreate and used only once, as the view passed to
	 * PermissionHelper.startPermissionFlow on the first permission flow.
	 */
	TextView maskView;

	/**
	 * Application object cast to App in onCreate; click listeners read and write its instance
	 * flags through this field.
	 */
	App app;
	Button appWallButton;
	Button facebookButton;

	/**
	 * Builds a three-level dialog tree. The first question leads to a rate dialog on Yes and an
	 * email dialog on No, and Cancel just closes it. Nested builders take MainActivity.this
	 * because inside an anonymous listener "this" is the listener, not a Context. Each follow-up
	 * dialog is created only when its parent's button is pressed.
	 */
	public void showFeedbackDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setMessage(R.string.feedback_question)
				.setCancelable(true)
				.setPositiveButton(
						R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The parent dialog is cancelled before the next one is built, so
								// only one question is on screen at a time.
								dialog.cancel();

								AlertDialog.Builder gotoRateDlg = new AlertDialog.Builder(MainActivity.this);
								gotoRateDlg
										.setMessage(R.string.rate_question)
										.setCancelable(true)
										.setPositiveButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
														// The "rated" flag is stored before the store is
														// opened, so it is written even if neither store
														// intent can start. commit() writes synchronously
														// and returns only after the value is saved.
														final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
														SharedPreferences.Editor editor = prefs.edit();
														editor.putBoolean("rated", true);
														editor.commit();
														// The package name is read at run time, so the store
														// link always matches the package this build is
														// installed under.
														Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
														Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
														// NO_HISTORY keeps the store page out of the back
														// stack once the user leaves it. NEW_DOCUMENT
														// together with MULTIPLE_TASK opens it in a task of
														// its own rather than on top of this app.
														goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
																Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
																Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
														try {
															startActivity(goToMarket);
														} catch (ActivityNotFoundException e) {
															startActivity(new Intent(Intent.ACTION_VIEW,
																	Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
														}
													}
												})
										.setNegativeButton(
												R.string.no,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
								gotoRateDlg.create().show();
							}
						})
				.setNeutralButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(
						R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								AlertDialog.Builder emailDlg = new AlertDialog.Builder(MainActivity.this);
								emailDlg
										.setMessage(R.string.email_question)
										.setCancelable(true)
										.setPositiveButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();

														// ACTION_SENDTO with a mailto: URI limits the
														// candidates to email apps. The subject carries the
														// package name so the message names the build it
														// came from.
														Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
														emailIntent.setData(Uri.parse("mailto:feedback@toolkit.example"));
														emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
																"My feedback: " + getBaseContext().getPackageName());

														// The chooser lets the user pick a mail app each
														// time. Any exception from starting it is caught and
														// dropped, so the dialog simply closes.
														try {
															startActivity(Intent.createChooser(emailIntent, "Send email using..."));
														} catch (Exception e) {
														}
													}
												})
										.setNegativeButton(
												R.string.no,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
								emailDlg.create().show();
							}
						});
		// Only the root question is shown here; the rate and email dialogs are built lazily inside
		// its button listeners.
		alertDialog.create().show();
	}

	/**
	 * Undoes the 0.5 dimming that every tile listener applies, setting each tile back to alpha 1.
	 * View.setAlpha exists only from API 11 (HONEYCOMB) on, so the whole block is skipped below
	 * that level, where no dimming happened either. The pro, feedback, link and app-wall buttons
	 * are not touched here because their listeners never change alpha.
	 */
	public void resetButtonAlpha() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lightButton.setAlpha(1);
			dragButton.setAlpha(1);
			microphoneButton.setAlpha(1);
			speedButton.setAlpha(1);
			soundButton.setAlpha(1);
			batteryButton.setAlpha(1);
			tunerButton.setAlpha(1);
			locationButton.setAlpha(1);
			compassButton.setAlpha(1);
			rulerButton.setAlpha(1);
			levelButton.setAlpha(1);
			stopwatchButton.setAlpha(1);
			magnifierButton.setAlpha(1);
			mirrorButton.setAlpha(1);
			distanceButton.setAlpha(1);
			converterButton.setAlpha(1);
			randomButton.setAlpha(1);
			thermometerButton.setAlpha(1);
			scannerButton.setAlpha(1);
			magneticFieldButton.setAlpha(1);
			cardiographButton.setAlpha(1);
			vibrometerButton.setAlpha(1);
			metronomeButton.setAlpha(1);
			whistleButton.setAlpha(1);
			protractorButton.setAlpha(1);
			luxButton.setAlpha(1);
			colorButton.setAlpha(1);
			nfcButton.setAlpha(1);
			speedGunButton.setAlpha(1);
			timeButton.setAlpha(1);
			nightButton.setAlpha(1);
			calculatorButton.setAlpha(1);
			counterButton.setAlpha(1);
			polygraphButton.setAlpha(1);
			accelerometerButton.setAlpha(1);
			pedometerButton.setAlpha(1);
			bmiButton.setAlpha(1);
			periodButton.setAlpha(1);
			shortcutsButton.setAlpha(1);
			notepadButton.setAlpha(1);
			translatorButton.setAlpha(1);
			settingsButton.setAlpha(1);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so whatever it applies to this activity is already in place
		// when the layout is inflated.
		App.applyLanguage(this);
		setContentView(R.layout.activity_main);

		// The cast assumes the manifest declares App as the application class; with any other
		// class this throws ClassCastException on start.
		app = (App) getApplication();

		maskView = findViewById(R.id.mask);

		// The int arrays name the permission groups PermissionHelper asks for before launching the tool.
		lightButton = findViewById(R.id.buttonLight);
		// Pattern shared by the tiles: dim the tile as tap feedback, build an explicit intent for
		// the tool, then either call startActivity or hand the intent to PermissionHelper along
		// with its group numbers.
		lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The half opacity stays on until onResume calls resetButtonAlpha after the
					// user returns to this screen.
					lightButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), LightMainActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the tool activity to the front
				// instead of stacking a second copy on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this, new int[] {1}, intent);
			}
		});

		dragButton = findViewById(R.id.buttonDrag);
		dragButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					dragButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), DragMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this, new int[] {2}, intent);
			}
		});

		microphoneButton = findViewById(R.id.buttonMicrophone);
		microphoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					microphoneButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), MicrophoneMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {3}, intent);
			}
		});

		speedButton = findViewById(R.id.buttonSpeed);
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					speedButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), SpeedMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {2}, intent);
			}
		});

		soundButton = findViewById(R.id.buttonSound);
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					soundButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), SoundMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {3}, intent);
			}
		});

		batteryButton = findViewById(R.id.buttonBattery);
		batteryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					batteryButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), BatteryMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// An array may list more than one group; this tile passes {1, 2} where most other
				// tiles pass a single number.
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1, 2}, intent);
			}
		});

		tunerButton = findViewById(R.id.buttonTuner);
		tunerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					tunerButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), PitchMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {3}, intent);
			}
		});

		locationButton = findViewById(R.id.buttonLocation);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					locationButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), LocationMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {2}, intent);
			}
		});

		compassButton = findViewById(R.id.buttonCompass);
		compassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					compassButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), CompassMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		rulerButton = findViewById(R.id.buttonRuler);
		rulerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        rulerButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), RulerMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// This tile has no permission step and starts its activity directly. Converter,
				// random, thermometer, counter and several other tiles follow the same path.
				startActivity(intent);
			}
		});

		levelButton = findViewById(R.id.buttonLevel);
		levelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    levelButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), LevelMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		stopwatchButton = findViewById(R.id.buttonStopwatch);
		stopwatchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    stopwatchButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), StopwatchMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		magnifierButton = findViewById(R.id.buttonMagnifier);
		magnifierButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					magnifierButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), MagnifierMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1, 4}, intent);
			}
		});

		mirrorButton = findViewById(R.id.buttonMirror);
		mirrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mirrorButton.setAlpha(0.5f);
				}

				final Intent intent = new Intent(getBaseContext(), MirrorMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1, 4}, intent);
			}
		});

		distanceButton = findViewById(R.id.buttonDistance);
		distanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        distanceButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), DistanceMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		converterButton = findViewById(R.id.buttonConverter);
		converterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    converterButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ConverterMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		randomButton = findViewById(R.id.buttonRandom);
		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    randomButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), RandomMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		thermometerButton = findViewById(R.id.buttonThermometer);
		thermometerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    thermometerButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ThermometerMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		scannerButton = findViewById(R.id.buttonScanner);
		scannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    scannerButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ScannerMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The scanner tile is the only one whose launch is wrapped in try/catch. Any
				// exception thrown from startWithPermissions shows the error_support toast instead
				// of reaching the click handler's caller.
				try {
					PermissionHelper.startWithPermissions(MainActivity.this,
							new int[]{1}, intent);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), R.string.error_support, Toast.LENGTH_LONG).show();
				}
			}
		});

		magneticFieldButton = findViewById(R.id.buttonMagneticField);
		magneticFieldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    magneticFieldButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), MagneticFieldMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		cardiographButton = findViewById(R.id.buttonCardiograph);
		cardiographButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cardiographButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), CardiographMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		vibrometerButton = findViewById(R.id.buttonVibrometer);
		vibrometerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    vibrometerButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), VibrometerMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		metronomeButton = findViewById(R.id.buttonMetronome);
		metronomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    metronomeButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), MetronomeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		whistleButton = findViewById(R.id.buttonWhistle);
		whistleButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    whistleButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), WhistleMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		protractorButton = findViewById(R.id.buttonProtractor);
		protractorButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    protractorButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ProtractorMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		luxButton = findViewById(R.id.buttonLux);
		luxButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    luxButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), LuxMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		colorButton = findViewById(R.id.buttonColor);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    colorButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ColorMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		nfcButton = findViewById(R.id.buttonNfc);
		nfcButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    nfcButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), NfcMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		speedGunButton = findViewById(R.id.buttonSpeedGun);
		speedGunButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    speedGunButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), SpeedGunMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		timeButton = findViewById(R.id.buttonTime);
		timeButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    timeButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), TimeZoneMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {2}, intent);
			}
		});

		nightButton = findViewById(R.id.buttonNight);
		nightButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    nightButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), NightMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1, 4}, intent);
			}
		});

		calculatorButton = findViewById(R.id.buttonCalculator);
		calculatorButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    calculatorButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), CalculatorMainActivity.class);
				// Unlike the other tiles, the calculator also changes shared App state before it
				// launches.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // app.skipLevelInterstitial is cleared on every calculator launch, before the activity
                // starts.
                app.skipLevelInterstitial = false;
				startActivity(intent);
			}
		});

		counterButton = findViewById(R.id.buttonCounter);
		counterButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    counterButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), CounterMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		polygraphButton = findViewById(R.id.buttonPolygraph);
		polygraphButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    polygraphButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), PolygraphMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {1}, intent);
			}
		});

		accelerometerButton = findViewById(R.id.buttonAccelerometer);
		accelerometerButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    accelerometerButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), AccelerometerMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

        pedometerButton = findViewById(R.id.buttonPedometer);
        pedometerButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    pedometerButton.setAlpha(0.5f);
                }

                final Intent intent = new Intent(getBaseContext(), PedometerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

		bmiButton = findViewById(R.id.buttonBMI);
		bmiButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    bmiButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), BMIMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		periodButton = findViewById(R.id.buttonPeriod);
		periodButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    periodButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), PeriodMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		shortcutsButton = findViewById(R.id.buttonShortcuts);
		shortcutsButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        shortcutsButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), ShortcutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Group {5} is used only for ShortcutActivity, both here and in the options menu.
				// The menu path builds its intent without REORDER_TO_FRONT.
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {5}, intent);
			}
		});

		notepadButton = findViewById(R.id.buttonNotepad);
		notepadButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    notepadButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), NotepadMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Notepad is the only tile that asks for group {4} on its own; other users of 4
				// pair it with 1.
				PermissionHelper.startWithPermissions(MainActivity.this,
						new int[] {4}, intent);
			}
		});

		translatorButton = findViewById(R.id.buttonTranslator);
		translatorButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    translatorButton.setAlpha(0.5f);
                }

				final Intent intent = new Intent(getBaseContext(), TranslatorMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		settingsButton = findViewById(R.id.buttonSettings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    settingsButton.setAlpha(0.5f);
                }

				// Opens the same PrefsActivity as the menu_settings item, but with
				// REORDER_TO_FRONT added.
				final Intent intent = new Intent(getBaseContext(), PrefsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				startActivity(intent);
			}
		});

		proButton = findViewById(R.id.buttonPro);
		// Drawable.setAlpha takes a value from 0 to 255, so the buttonAlpha integer resource must
		// stay in that range. getBackground() returns null when the layout gives the button no
		// background, which would make this call throw.
		proButton.getBackground().setAlpha(getResources().getInteger(
				R.integer.buttonAlpha));
		// App.adsDisabled is read only here, when the activity is created. A later change shows
		// only after the activity is rebuilt, for example through the recreateHome path in
		// onResume.
		if (App.adsDisabled) {
            proButton.setVisibility(View.GONE);
		}
		proButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the purchase flow with this activity as host; the menu_pro item calls the
				// same method.
				BillingManager.launchPurchaseFlow(MainActivity.this);
			}
		});

		feedbackButton = findViewById(R.id.buttonFeedback);
		feedbackButton.getBackground().setAlpha(getResources()
				.getInteger(R.integer.buttonAlpha));
		// Visibility is only ever raised to VISIBLE here. When showRateDialog is false, the button
		// keeps whatever visibility the layout declares.
		if (app.showRateDialog) {
		    feedbackButton.setVisibility(View.VISIBLE);
        }
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeedbackDialog();
			}
		});

		facebookButton = findViewById(R.id.buttonFacebook);
		facebookButton.getBackground().setAlpha(getResources()
				.getInteger(R.integer.buttonAlpha));
		// ACTION_VIEW with a fixed short link lets the system choose which installed app opens it.
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/2N8UysR")));
			}
		});

		appWallButton = findViewById(R.id.buttonAppWall);
		appWallButton.getBackground().setAlpha(getResources().getInteger(
				R.integer.buttonAlpha));
		appWallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only sets app.showPeaks to true; no activity or dialog is started from
				// this listener.
				app.showPeaks = true;
			}
		});
		// Hidden under the same adsDisabled rule as the pro button, and likewise read only when
		// the activity is created.
		if (App.adsDisabled) {
            appWallButton.setVisibility(View.GONE);
		}

		// firstPermissionFlow is cleared right after the flow starts, so later recreations of this
		// activity within the same App instance, such as the one triggered by recreateHome, do not
		// start it again.
		if (app.firstPermissionFlow) {
			PermissionHelper.startPermissionFlow(this, maskView);
			app.firstPermissionFlow = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_home, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled case breaks out to the shared return below; ids not listed here fall
		// straight through to it.
		switch (item.getItemId()) {
		case R.id.menu_pro:
			BillingManager.launchPurchaseFlow(this);
			break;
		case R.id.menu_shortcuts:
			PermissionHelper.startWithPermissions(MainActivity.this,
					new int[] {5},
					new Intent(this, ShortcutActivity.class));
			break;
		case R.id.menu_settings:
			Intent intent = new Intent(this, PrefsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_privacy:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.toolkit.example/privacy"));
			startActivity(intent);
			break;
		}

		// Every item, handled or not, ends in super's result, so the method returns whatever the
		// base Activity returns for that id.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only grantResults is forwarded; requestCode and the permission names are not passed to
		// PermissionHelper.
		PermissionHelper.resumeAfterPermissions(grantResults);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before recreate() so that the rebuilt activity's own onResume does
		// not see it and recreate again, which would loop. The rest of this method still runs on
		// the current instance after recreate() is requested.
		if (App.recreateHome) {
			App.recreateHome = false;
			recreate();
		}

		// All ad work is skipped once ads are disabled.
		if (!App.adsDisabled) {
			try {
				// On the first resume the ad SDK is initialized. After that, the primary
				// interstitial is reloaded only when it exists, is not ready, and there is no
				// ready secondary. For example, a primary that is not ready paired with a ready
				// secondary triggers no load, and a null primary triggers nothing at all.
				if (!App.sdkInitialized) {
					App.initMoPub(this);
				} else if (App.primaryInterstitial != null
						&& !App.primaryInterstitial.isReady()
						&& (App.secondaryInterstitial == null
								|| !App.secondaryInterstitial.isReady())) {
					App.primaryInterstitial.load();
				}
			} catch (Exception e) {
			}
		}

		// Restores full opacity on every tile dimmed by the tap that led away from this screen.
		resetButtonAlpha();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs after onCreate, so proButton is already assigned when it is passed in. A
		// new BillingManager is built on every start, including each return from a tool activity.
		BillingManager bManager = new BillingManager();
		bManager.initialize(this, proButton);
	}
}
