/*
 * Activity with two tabs: one draws random integers from a typed range, the other builds random
 * letter passwords. The tab callback sets passwordMode and swaps which input layout is visible,
 * and the generate click handler branches on that flag. With repeats off, generatedNumbers
 * remembers drawn values so each appears once until the range is used up and the button is
 * disabled; reset or turning repeats on clears it. Inputs and checkbox states go to default shared
 * preferences on pause and come back on resume.
 */
package com.ixvoria.smarttoolkit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RandomMainActivity extends Activity implements ActionBar.TabListener {
    Button generateButton;
    CheckBox includeNumbersCheckBox;
    LinearLayout numberLayout;
    LinearLayout passwordLayout;
    /**
     * Set only by onTabSelected and read on every generate click to pick the password or number
     * branch.
     */
    boolean passwordMode = false;
    EditText lengthEdit;
    EditText rangeFromEdit;
    EditText rangeToEdit;
    TextView resultText;
    Button resetButton;
    CheckBox repeatCheckBox;
    SharedPreferences preferences;
    MoPubView adView;

    /**
     * Values already drawn while repeats are off; its size compared with the range width decides
     * when the generate button is disabled.
     */
    ArrayList<Integer> generatedNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.random_activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        adView = (MoPubView) findViewById(R.id.adView);
        App.loadBanner(this, adView);
        App.showInterstitial(this);

        rangeFromEdit = (EditText) findViewById(R.id.editTextFrom);
        rangeToEdit = (EditText) findViewById(R.id.editTextTo);
        lengthEdit=(EditText)findViewById(R.id.editTextLength);
        resultText = (TextView) findViewById(R.id.textViewResult);
        numberLayout=(LinearLayout)findViewById(R.id.layoutNumber);
        passwordLayout=(LinearLayout)findViewById(R.id.layoutPassword);
        repeatCheckBox = (CheckBox) findViewById(R.id.checkBoxRepeat);
        // Turning repeats on drops the drawn history and re-enables a button that an exhausted
        // range had disabled; turning repeats off changes nothing, so tracking starts from an
        // empty list.
        repeatCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    generatedNumbers.clear();
                    generateButton.setClickable(true);
                    generateButton.setTextColor(Color.WHITE);
                }
            }
        });
        includeNumbersCheckBox=(CheckBox)findViewById(R.id.checkBoxIncludeNumbers);
        generateButton = (Button) findViewById(R.id.buttonGenerate);
        // Background transparency comes from an integer resource, also applied to the reset
        // button.
        generateButton.getBackground().setAlpha(
                getResources().getInteger(R.integer.buttonAlpha));
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordMode) {
                    // Stays -1 when the text does not parse, which fails the 1 to 16 check and
                    // shows the error toast.
                    int length=-1;
                    try{
                        length= Integer.parseInt(lengthEdit.getText().toString());
                    } catch (Exception e){
                    }
                    if ((length>=1)&&(length<=16)) {
                        // Alphabet is 52 letters, upper case then lower case, or 62 characters
                        // once digits are added.
                        List<Character> possibleLetters=new Vector<Character>();
                        for (char c='A';c<='Z';c++) {
                            possibleLetters.add(c);
                        }
                        for (char c='a';c<='z';c++) {
                            possibleLetters.add(c);
                        }
                        if (includeNumbersCheckBox.isChecked()) {
                            for (char c='0';c<='9';c++) {
                                possibleLetters.add(c);
                            }
                        }
                        SecureRandom secureRandom = new SecureRandom();
                        String result="";
                        for (int i=0;i<length;i++) {
                            // Each position is an independent uniform pick from the alphabet, so
                            // characters may repeat.
                            int index=secureRandom.nextInt(possibleLetters.size());
                            char c=possibleLetters.get(index);
                            result+=c;
                        }
                        resultText.setText(result);
                    } else {
                        Toast.makeText(getBaseContext(),
                                R.string.wrong_input,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // If from fails to parse, to is never read; either way a -1 left here fails
                    // the check below.
                    int from = -1;
                    int to = -1;
                    try {
                        from = Integer
                                .parseInt(rangeFromEdit.getText().toString());
                        to = Integer.parseInt(rangeToEdit.getText().toString());
                    } catch (Exception e) {

                    }
                    // Accepts a non-negative start and a span of 1 to 9999, so 2 to 10000 possible
                    // values; 1 to 6 passes, while 5 to 5 or 6 to 1 is rejected.
                    if ((from >= 0) && (to > 0) && (to - from >= 1)
                            && (to - from <= 9999)) {
                        // generate random number
                        int rand = (int) (from + Math.random()
                                * (to - from + 1));
                        // Math.random() is below 1, so the value truncates into from..to; with 1
                        // to 6 and 0.99 it gives 6.94, then 6. Redraws repeat only while the value
                        // was drawn before and some value is still unused, since the range holds
                        // to - from + 1 values. With repeats on the list stays empty, so this
                        // never loops.
                        while ((generatedNumbers.contains(rand)) && (generatedNumbers.size() <= (to - from))) {
                            rand = (int) (from + Math.random()
                                    * (to - from + 1));
                        }
                        if (!repeatCheckBox.isChecked()) {
                            generatedNumbers.add(rand);
                        }
                        resultText.setText(Integer.toString(rand));
                        // For 1 to 6, the sixth stored value makes the size 6, above the width 5,
                        // so the button turns gray and ignores clicks until reset or repeats are
                        // turned on.
                        if (generatedNumbers.size() > (to - from)) {
                            generateButton.setClickable(false);
                            generateButton.setTextColor(Color.GRAY);
                        }
                    } else {
                        Toast.makeText(getBaseContext(),
                                R.string.error_range,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        resetButton = (Button) findViewById(R.id.buttonReset);
        resetButton.getBackground().setAlpha(
                getResources().getInteger(R.integer.buttonAlpha));
        resetButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears both the history and the shown result, undoing any disabled state left by
                // an exhausted range.
                generatedNumbers.clear();
                generateButton.setClickable(true);
                generateButton.setTextColor(Color.WHITE);
                resultText.setText("");
            }
        });

        generatedNumbers = new ArrayList<Integer>();

        ActionBar actionBar=getActionBar();
        // Selecting a tab calls onTabSelected, which switches the visible layout and the mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.number).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.password).setTabListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pro_only, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the pro item is handled here, opening a store page through an ACTION_VIEW intent;
        // every item is still passed on to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_pro:
            Intent launchPro = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.proapp"));
            startActivity(launchPro);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the raw field texts, invalid ones included, for onResume to restore; commit writes
        // synchronously.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("randomFrom", rangeFromEdit.getText().toString());
        ed.putString("randomTo", rangeToEdit.getText().toString());
        ed.putString("randomLength",lengthEdit.getText().toString());
        ed.putBoolean("randomRepeat", repeatCheckBox.isChecked());
        ed.putBoolean("randomNumbers",includeNumbersCheckBox.isChecked());
        ed.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to a 1 to 6 range, length 8, repeats on and digits on. If setting the repeat
        // box changes it to checked, its listener fires and clears the drawn history.
        rangeFromEdit.setText(preferences.getString("randomFrom", "1"));
        rangeToEdit.setText(preferences.getString("randomTo", "6"));
        lengthEdit.setText(preferences.getString("randomLength","8"));
        repeatCheckBox.setChecked(preferences.getBoolean("randomRepeat", true));
        includeNumbersCheckBox.setChecked(preferences.getBoolean("randomNumbers",true));
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
        // Matches on the tab's displayed text: the number tab shows the range inputs, and any
        // other tab counts as the password tab.
        if (tab.getText().toString().equals(getString(R.string.number))) {
            passwordLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
            passwordMode =false;
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            passwordMode =true;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

}
