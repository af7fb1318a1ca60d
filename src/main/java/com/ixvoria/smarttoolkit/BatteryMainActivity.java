/*
 * Creating the screen starts a fresh series and registers for battery changes. Each change adds a
 * point and updates the level text. The chart button opens a screen that reads the same series
 * from App, and the receiver is removed when the screen is destroyed.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;

/**
 * Shows the battery level and keeps it over time in App.cachedSeries (seconds since this screen
 * opened, percent), which BatteryChart draws.
 */
public class BatteryMainActivity extends Activity {
    App app;
    TextView levelText;
    Button chartButton;
    long startTime;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A missing extra gives -1. A scale of 0 or less would break the division, so such
            // broadcasts add nothing.
            if (level < 0 || scale <= 0) {
                return;
            }
            // For example, level 45 with scale 50 gives 90.0. The point is stored at full
            // precision, while the text is rounded to "90 %".
            double percent = 100.0 * level / scale;
            app.cachedSeries.add((SystemClock.elapsedRealtime() - startTime) / 1000.0, percent);
            levelText.setText(Math.round(percent) + " %");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        setContentView(R.layout.battery_main);
        app = (App) getApplication();
        // Each opening replaces the shared series, so the chart shows only readings taken since
        // this screen opened.
        app.cachedSeries = new org.achartengine.model.XYSeries(getString(R.string.battery));
        startTime = SystemClock.elapsedRealtime();

        levelText = (TextView) findViewById(R.id.textViewBatteryLevel);
        chartButton = (Button) findViewById(R.id.buttonBatteryChart);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), BatteryChart.class));
            }
        });

        // The battery broadcast is sticky: the current level arrives at once, later ones on change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        // Without unregistering, the destroyed screen would keep receiving battery changes.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
