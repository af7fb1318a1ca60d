package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Keypad for Calculator. The number being typed is kept here; it becomes the calculator's display
 * when any other key is pressed, and that key goes to Calculator.onKey.
 */
public class CalculatorMainActivity extends Activity {
    Calculator calculator;
    TextView displayText;
    /** Digits typed since the last other key; empty while the display shows a result. */
    StringBuilder entry = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.calculator_main);
        calculator = new Calculator();
        displayText = (TextView) findViewById(R.id.textViewDisplay);
        show(calculator.getDisplay());
    }

    /** Click handler of every key of the layout. */
    public void onKeyClick(View v) {
        String key = ((Button) v).getText().toString();
        if (v.getId() == R.id.buttonSquareRoot || v.getId() == R.id.buttonSquared) {
            key = Integer.toString(v.getId());
        } else if (key.length() == 1 && (key.equals(".") || Character.isDigit(key.charAt(0)))) {
            if (key.equals(".")) {
                if (entry.indexOf(".") >= 0) {
                    return;
                }
                if (entry.length() == 0) {
                    entry.append('0');
                }
            }
            entry.append(key);
            displayText.setText(entry);
            return;
        }
        if (entry.length() > 0) {
            calculator.setDisplay(Double.parseDouble(entry.toString()));
            entry.setLength(0);
        }
        show(calculator.onKey(key));
    }

    /** Shows the value to 12 significant digits, so that sin 30 reads 0.5. */
    void show(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            displayText.setText(Double.toString(value));
        } else {
            displayText.setText(new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros().toPlainString());
        }
    }
}
