package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;

/**************************************************
 * Body Mass Index (BMI) calculator               *
 **************************************************/
public class BMIMainActivity extends Activity {
	App app;

	SharedPreferences prefs;

	View.OnClickListener unitToggleListener;
	TextWatcher inputWatcher;

	// ui references
	MoPubView adView;
	TextView bmiText;
	TextView idealWeightText;
	TextView bodyFatText;
	TextView heightUnitLabel;
	TextView heightUnitAltLabel;
	TextView weightUnitLabel;
	TextView weightUnitAltLabel;
	EditText heightInput;
	EditText heightInchesInput;
	EditText weightInput;
	EditText ageInput;
	RadioGroup genderGroup;
	ProgressBar indexProgress;
	Button calculateButton;
	LinearLayout resultsLayout;

	// input values
	float heightCm = 170; // always in cm internally
	float weightKg = 70; // always in kg internally
	float idealWeightKg = 70; // always in kg internally
	float bmi = 25, idealBmi = 22.4f, bodyFatPercent = 10;
	int age = 30;
	boolean female = false;
	// output formatting
	DecimalFormat formatter = new DecimalFormat("#0.0");
	// update lock
	boolean updatingUi = false;

	/**
	 * Calculate and show results.
	 */
	public void calculate() {
		// calculate
		bmi = (float) ((weightKg) / (Math.pow((heightCm / 100.0), 2)));
		if(female) {
			idealBmi = 21.3f;
			// Body fat is 1.2*BMI + 0.23*age minus a constant, which is 11 points higher for men.
			// A woman with BMI 25 and age 30 gets 30 - 5 + 6.9 = 31.9.
			bodyFatPercent = (float) (1.2 * bmi -5 + 0.23 * age);
		} else {
			idealBmi = 22.4f;
			// A man with BMI 25 and age 30 gets 30 - 16 + 6.9 = 20.9.
			bodyFatPercent = (float) (1.2 * bmi - 16 + 0.23 * age);
		}
		// Low BMI and age can push the estimate below 0. A man with BMI 10 and age 1 gets -3.77,
		// so the value is kept within 0..100.
		if(bodyFatPercent > 100.0f) { bodyFatPercent = 100.0f; }
		else if(bodyFatPercent < 0.0f) { bodyFatPercent = 0.0f; }
		// Maps BMI to the bar so that the ideal BMI sits at 50. Above the ideal the bar reaches
		// 100 at twice the ideal: male 22.4 gives 100 at 44.8, and BMI 28 gives round(62.5) = 63.
		// The result is not clamped here.
		int indexValue = Math.round((bmi - idealBmi) / (idealBmi) * 50 + 50);
		if(bmi < idealBmi) {
			// Below the ideal it divides by bmi instead, so 0 falls at half the ideal. Male 22.4
			// gives 0 at 11.2, and BMI 18 gives round(37.78) = 38. Lower BMIs go negative.
			indexValue = Math.round(50 - ((idealBmi-bmi) / bmi) * 50);
		}
		// This is the weight that gives idealBmi at the current height. 170 cm male: 22.4 * 1.7^2
		// = 64.7 kg.
		idealWeightKg = (float)(idealBmi * Math.pow(heightCm/100.0, 2));
		idealWeightText.setText(formatter.format(
				app.imperialUnits ? (idealWeightKg * 2.20462262) : idealWeightKg
		));
		// update ui
		indexProgress.setProgress(indexValue);
		bmiText.setText(formatter.format(bmi));
		bodyFatText.setText(formatter.format(bodyFatPercent));
		// show results
		resultsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Set up ui based on current unit system.
	 */
	public void updateUnits() {
		// Each setText below fires inputWatcher while the fields are only partly rewritten, and
		// the display values are rounded. This flag stops the watcher from reading them, so the
		// internal cm/kg stay exact and no false wrong-input toast shows.
		updatingUi = true;
		if(app.imperialUnits) {
			heightUnitLabel.setText("ft");
			heightInchesInput.setVisibility(View.VISIBLE);
			heightUnitAltLabel.setVisibility(View.VISIBLE);
			weightUnitLabel.setText("lbs");
			weightUnitAltLabel.setText("lbs");
			// convert from metric
			// 0.032808399 is feet per cm. 170 cm gives 5.577 ft, 66.9 inches that round to 67,
			// so feet is 5 and inches 7; 182.6 cm rounds to 72 inches, 6 ft 0 in.
			int totalInches = (int)Math.round(heightCm * 0.032808399 * 12);
			int feet = totalInches / 12;
			int inches = totalInches % 12;
			heightInput.setText(Integer.toString(feet));
			heightInchesInput.setText(Integer.toString(inches));
			weightInput.setText(Integer.toString((int)Math.round(
					weightKg * 2.20462262)));
			idealWeightText.setText(formatter.format(idealWeightKg * 2.20462262));
		} else {
			heightUnitLabel.setText("cm");
			heightInchesInput.setVisibility(View.GONE);
			heightUnitAltLabel.setVisibility(View.GONE);
			weightUnitLabel.setText("kg");
			weightUnitAltLabel.setText("kg");
			// use metric
			heightInput.setText(Integer.toString((int)heightCm));
			weightInput.setText(Integer.toString((int)weightKg));
			idealWeightText.setText(formatter.format(idealWeightKg));
		}
		ageInput.setText(Integer.toString(age));
		// This fires the gender listener, which writes back the same value.
		genderGroup.check((female) ? R.id.radioFemale : R.id.radioMale);
		updatingUi = false;
	}

	/**
	 * Read input, sanitize and set value fields.
	 * Shows a toast if the input is invalid.
	 * @param store Stores the values if the input is ok and the ui is not being updated.
	 * @returns true if input is ok
	 */
	public boolean readInputs(boolean store) {
		float height = 170;
		float weight = 70;
		int age = 30;
		// try to get values
		try {
			weight = Float.parseFloat(
					weightInput.getText().toString());
			age = Integer.parseInt(ageInput.getText().toString());
			height = Float.parseFloat(heightInput.getText().toString());
			if(app.imperialUnits) {
				// convert to metric
				weight = (float)(weight / 2.20462262);
				// Feet are parsed as a float and inches as an int. 5 ft 7 in gives 152.4 + 17.78 =
				// 170.18 cm.
				height = (float)((float)(height / 0.032808399)
						+ Integer.parseInt(heightInchesInput.getText().toString()) * 2.54);
			}
			// check input
			if(age < 1 || age > 100) {
				// Throwing reuses the catch block's toast. An empty or non-numeric field also ends
				// there, so clearing a field shows the toast.
				throw new Exception();
			}
			if(weight < 1 || weight > 200) {
				throw new Exception();
			}
			if(height < 50 || height > 250) {
				throw new Exception();
			}
		} catch(Exception ex) {
			Toast.makeText(getBaseContext(), R.string.wrong_input,
					Toast.LENGTH_LONG).show();
			return false;
		}
		// store data
		if(store && !updatingUi) {
			this.age = age;
			this.weightKg = weight;
			this.heightCm = height;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.applyLanguage(this);
		setContentView(R.layout.bmi_activity_main);

		app = (App)getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// ad view
		adView = (MoPubView)findViewById(R.id.adView);
		App.loadBanner(this, adView);

		App.showInterstitial(this);
		// load from pref
		age = prefs.getInt("age", 30);
		heightCm = prefs.getFloat("height", 170);
		weightKg = prefs.getFloat("weight", 70);
		female = prefs.getBoolean("female", false);

		// shared listeners
		unitToggleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unit flag lives on App, so other screens see the change. onPause persists
				// it.
				app.imperialUnits = !app.imperialUnits;
				updateUnits();
			}
		};
		inputWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) { if(!updatingUi) readInputs(true); }
		};

		// get references for dynamic ui
		resultsLayout = (LinearLayout)findViewById(R.id.layoutResults);
		bmiText = (TextView)findViewById(R.id.textViewWeightIndex);
		weightUnitLabel = (TextView)findViewById(R.id.textViewWeightUnit);
			weightUnitLabel.setOnClickListener(unitToggleListener);
		weightUnitAltLabel = (TextView)findViewById(R.id.textViewWeightUnit2);
			weightUnitAltLabel.setOnClickListener(unitToggleListener);
		heightUnitLabel = (TextView)findViewById(R.id.textViewHeightUnit);
			heightUnitLabel.setOnClickListener(unitToggleListener);
		heightUnitAltLabel = (TextView)findViewById(R.id.textViewHeightUnit2);
			heightUnitAltLabel.setOnClickListener(unitToggleListener);
		idealWeightText = (TextView)findViewById(R.id.textViewIdealWeight);
		bodyFatText = (TextView)findViewById(R.id.textViewFat);
		heightInput = (EditText)findViewById(R.id.editTextHeight);
			heightInput.addTextChangedListener(inputWatcher);
		heightInchesInput = (EditText)findViewById(R.id.editTextHeight2);
			heightInchesInput.addTextChangedListener(inputWatcher);
		weightInput = (EditText)findViewById(R.id.editTextWeight);
			weightInput.addTextChangedListener(inputWatcher);
		ageInput = (EditText)findViewById(R.id.editTextAge);
			ageInput.addTextChangedListener(inputWatcher);
		genderGroup = (RadioGroup)findViewById(R.id.radioGroupGender);
			genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
						case R.id.radioMale: female = false; break;
						case R.id.radioFemale: female = true; break;
						default: break;
					}
				}
			});
		indexProgress = (ProgressBar)findViewById(R.id.progressBarIndex);
		calculateButton = (Button)findViewById(R.id.buttonCalculate);
			calculateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This only validates the text. calculate() uses the fields the watcher last
					// stored, which match the text whenever it is valid.
					if(readInputs(false)) calculate();
				}
			});
			calculateButton.getBackground().setAlpha(getResources().getInteger(
					R.integer.buttonAlpha));

		// init units and fields
		updateUnits();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The data is persisted in onPause, which always runs before this.
		adView.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
			case R.id.menu_pro:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=com.example.smarttoolkitpro"));
					startActivity(intent);
				break;
			case R.id.menu_settings:
					intent = new Intent(this, PrefsActivity.class);
					startActivity(intent);
				break;
			default: break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = prefs.edit();
		// Units are saved as "I" or "M", the other values under the keys read in onCreate.
		editor.putString("units", (app.imperialUnits) ? "I" : "M");
		editor.putInt("age", age);
		editor.putFloat("height", heightCm);
		editor.putFloat("weight", weightKg);
		editor.putBoolean("female", female);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate too. It refreshes the fields whenever the screen returns, using
		// the current app.imperialUnits.
		updateUnits();
	}
}
