/*
 * Keeps two independent integer tallies that the user raises or lowers with on-screen buttons; the
 * volume keys also drive the first tally. All four change methods share one step: 1 by default, or
 * the number typed in a custom field when the checkbox is ticked, accepted only from 1 to 1000.
 * The tallies and the step live in fields, are reloaded from default shared preferences in
 * onResume and written back in onPause, so onCreate must look up the views and preferences before
 * the first resume. A banner and an interstitial are shown on creation.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

public class CounterMainActivity extends Activity {
	
	Button minusButton;
	Button plusButton;
	Button minus2Button;
	Button plus2Button;
	Button resetButton;
	
	MoPubView adView;
	TextView countView;
	TextView countView2;
	/**
	 * Both tallies start at 0 but are overwritten from preferences on every resume.
	 */
	int count = 0;
	int count2 = 0;
	/**
	 * Step shared by all four change methods; it stays 1 unless a custom value from 1 to 1000 has
	 * been accepted.
	 */
	int increment = 1;
	
	SharedPreferences preferences;
	
	CheckBox customIncrementCheckBox;
	LinearLayout customIncrementLayout;
	EditText incrementEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		App.applyLanguage(this);
		setContentView(R.layout.counter_activity_main);
		
		// Banner Ad (MoPub)
		adView = (MoPubView) findViewById(R.id.adView);
		App.loadBanner(this, adView);
		
		// Interstitial Ad
		App.showInterstitial(this);
		
		countView = (TextView)findViewById(R.id.textViewCount);
		countView2 = (TextView)findViewById(R.id.textViewCount2);
		
		minusButton = (Button)findViewById(R.id.buttonMinus);
		// Each button's background is made partly transparent with the alpha stored as an integer
		// resource.
		minusButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		minusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				decrementCount();
			}
		});
		
		plusButton = (Button)findViewById(R.id.buttonPlus);
		plusButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		plusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				incrementCount();
			}
		});
		
		minus2Button = (Button)findViewById(R.id.buttonMinus2);
		minus2Button.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		minus2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				decrementCount2();
			}
		});
		
		plus2Button = (Button)findViewById(R.id.buttonPlus2);
		plus2Button.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		plus2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				incrementCount2();
			}
		});
		
		resetButton = (Button)findViewById(R.id.buttonReset);
		resetButton.getBackground().setAlpha(
				getResources().getInteger(R.integer.buttonAlpha));
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reset zeroes both tallies but leaves the step alone; the zeros reach storage
				// only at the next onPause.
				count = 0;
				count2 = 0;
				countView.setText(Integer.toString(count));
				countView2.setText(Integer.toString(count2));
			}
		});
		
		customIncrementCheckBox = (CheckBox)findViewById(R.id.checkBoxCustomIncrement);
		// Ticking the box shows the custom field and tries to adopt its number at once; a bad or
		// out-of-range value keeps the previous step and shows a toast. Unticking hides the field
		// and goes back to a step of 1.
		customIncrementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					customIncrementLayout.setVisibility(View.VISIBLE);
					try {
						int inc = Integer.parseInt(incrementEditText.getText().toString());
						if (inc < 1 || inc > 1000) {
							throw new Exception();
						} else {
							increment = inc;
						}
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), 
								R.string.wrong_input, Toast.LENGTH_LONG).show();
					}
				} else {
					customIncrementLayout.setVisibility(View.GONE);
					increment = 1;
				}
			}
		});
		
		// These are looked up after the listener is attached, which works because the listener
		// only runs later, on a check change.
		customIncrementLayout = (LinearLayout)findViewById(R.id.layoutCustomIncrement);
		incrementEditText = (EditText)findViewById(R.id.editTextIncrement);
		
		// onResume reads from this on every resume, so it must be set here.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}
	
	/**
	 * When the box is ticked, the custom field is re-read on every press, so edits take effect
	 * without re-ticking. Example: tally 3 and field "5" give tally 8 and step 5; field "0" or
	 * "abc" lands in the catch, so the tally stays 3 and a toast appears.
	 */
	public void incrementCount() {
		try {
			if (customIncrementCheckBox.isChecked()) {
				int inc = Integer.parseInt(incrementEditText.getText().toString());
				if (inc < 1 || inc > 1000) {
					throw new Exception();
				} else {
					increment = inc;
				}
			}
			count += increment;
			countView.setText(Integer.toString(count));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), 
					R.string.wrong_input, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same validation as incrementCount, then subtracts; the tally can go below zero.
	 */
	public void decrementCount() {
		try {
			if (customIncrementCheckBox.isChecked()) {
				int inc = Integer.parseInt(incrementEditText.getText().toString());
				if (inc < 1 || inc > 1000) {
					throw new Exception();
				} else {
					increment = inc;
				}
			}
			count -= increment;
			countView.setText(Integer.toString(count));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), 
					R.string.wrong_input, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Mirror of incrementCount for the second tally and its view.
	 */
	public void incrementCount2() {
		try {
			if (customIncrementCheckBox.isChecked()) {
				int inc = Integer.parseInt(incrementEditText.getText().toString());
				if (inc < 1 || inc > 1000) {
					throw new Exception();
				} else {
					increment = inc;
				}
			}
			count2 += increment;
			countView2.setText(Integer.toString(count2));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), 
					R.string.wrong_input, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Mirror of decrementCount for the second tally and its view.
	 */
	public void decrementCount2() {
		try {
			if (customIncrementCheckBox.isChecked()) {
				int inc = Integer.parseInt(incrementEditText.getText().toString());
				if (inc  < 1 || inc > 1000) {
					throw new Exception();
				} else {
					increment = inc;
				}
			}
			count2 -= increment;
			countView2.setText(Integer.toString(count2));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), 
					R.string.wrong_input, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first tally is driven by the volume keys; returning true consumes the event, so
	    // the key press is not passed on.
	    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
	    	decrementCount();
	        return true;           
	    }           
	    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
	    	incrementCount();
	        return true;          
	    }        
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pro_only, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		   case R.id.menu_pro:
			   Intent proIntent = new Intent(Intent.ACTION_VIEW, 
					   Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
			   startActivity(proIntent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		// The banner view is destroyed before the superclass teardown.
		adView.destroy();
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {	
		// Persisted data
		count = preferences.getInt("count", 0);
		count2 = preferences.getInt("count2", 0);
		increment = preferences.getInt("increment", 1);
		countView.setText(Integer.toString(count));
		countView2.setText(Integer.toString(count2));
		incrementEditText.setText(Integer.toString(increment));
		// The field is filled before the box is ticked because setChecked fires the listener,
		// which parses that field; a stored step of 1 leaves the box as it is.
		if (increment != 1) {customIncrementCheckBox.setChecked(true);}
		
		super.onResume();
	}	
	
	@Override
	protected void onPause() {
		// Persisted data
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt("count", count);
		prefEditor.putInt("count2", count2);
		prefEditor.putInt("increment", increment);
		// commit writes synchronously, so the values are stored before the superclass pause runs.
		prefEditor.commit();
		
		super.onPause();
	}
	
}
