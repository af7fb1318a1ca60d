package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.supertoolbox.R;
import com.mopub.mobileads.MoPubView;

import java.text.DecimalFormat;

/**
 * Shows live accelerometer readings as text and as a rolling chart of the last historySize samples
 * per axis.
 */
public class AccelerometerMainActivity extends Activity implements SensorEventListener
{
	TextView textViewX;
	TextView textViewY;
	TextView textViewZ;
	LinearLayout chartContainer;
	private SensorManager sensorManager;
	g.a.b_2 chartView;

	g.a.g.d_2 xSeries;
	g.a.g.d_2 ySeries;
	g.a.g.d_2 zSeries;

	g.a.g.c_2 chartData;
	g.a.h.d_2 chartRenderer;
	g.a.h.e_2 xSeriesStyle;
	g.a.h.e_2 ySeriesStyle;
	g.a.h.e_2 zSeriesStyle;
	Context context; 

	float[] values;
	HistoryThread historyThread;
	float[][] history;
	MoPubView adView;
	int historySize = 100;
	/**
	 * Chart values are clamped to lowerLimit..upperLimit, so a reading of 25.3 is drawn as 20.
	 */
	int upperLimit = 20;
	int lowerLimit = -20;
	/**
	 * Formats 9.81 as "9.8" and 0.04 as "0.0".
	 */
	DecimalFormat valueFormat = new DecimalFormat("#0.0");
	Handler handler = new Handler();
	
	private Runnable valueUpdater = new Runnable(){
		@Override
		public void run() {
			textViewX.setText(valueFormat.format(values[0]));
			textViewY.setText(valueFormat.format(values[1]));
			textViewZ.setText(valueFormat.format(values[2]));
			// Reposts itself, so the text refreshes every 150 ms until onPause removes it.
			handler.postDelayed(this,150);
		}
	};
	
	// Starts a new chart update as soon as the previous one has finished
	private Runnable threadRestarter = new Runnable(){
		@Override
		public void run() {
			if((historyThread!=null)&&(!historyThread.isAlive())){
				historyThread = new HistoryThread();
				historyThread.start();
			}
			// Rechecked every 50 ms, so a new chart update can start no sooner than 50 ms after
			// the previous one ends.
			handler.postDelayed(this,50);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.accelerometer_activity_main);
		App app=(App)getApplication();
		adView = (MoPubView)findViewById(R.id.adView);
		App.loadBanner(this, adView);
		App.showInterstitial(this);
		textViewX = (TextView)findViewById(R.id.textViewX);
		textViewY = (TextView)findViewById(R.id.textViewY);
		textViewZ = (TextView)findViewById(R.id.textViewZ);
		chartContainer = (LinearLayout)findViewById(R.id.chart);
		context = this;

		// Created but not started; the first threadRestarter pass sees it not alive and starts a
		// fresh thread.
		historyThread = new HistoryThread();

		// Must run after chartContainer is found, because the chart view is added to it.
		setupChart();
		history = new float[historySize][3];
		for(int i = 0; i<historySize; i++){
			for(int j = 0; j< 3 ; j++){
				history[i][j] = 0.0f;
			}
		}
		// Zeros give valueUpdater something to show before the first sensor event arrives.
		values = new float[3];

		for(int i = 0; i< 3 ; i++){
			values[i] = 0.0f;
		}
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.pro_only,menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==R.id.menu_pro)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.proversion")));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops both self-reposting loops and the sensor; onResume starts all three again.
		handler.removeCallbacks(valueUpdater);
		handler.removeCallbacks(threadRestarter);
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		handler.postDelayed(valueUpdater, 0);
		handler.postDelayed(threadRestarter,0);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Copied because the event's array may be reused by the system; swapping the whole
		// reference keeps the three axes together.
		values=event.values.clone();
	}

	// Shifts the history by one sample and redraws the chart with clamped values
	private class HistoryThread extends Thread
	{
		public void run()
		{
			super.run();
			
			// Drops the oldest sample at index 0 and puts the newest at index historySize - 1, so
			// history[99] is always the latest.
			for(int j = 0; j < 3; j++)
			{
				for(int i = 0; i < historySize - 1; i++)
				{
					history[i][j] = history[i + 1][j];
				}
				history[historySize-1][j] = values[j];
			}

			xSeries.c();
			for(int i = 0; i < historySize; i++)
			{
				if(history[i][0] > upperLimit)
					xSeries.a(i, upperLimit);
				else if(history[i][0] < lowerLimit)
					xSeries.a(i, lowerLimit);
				else
					xSeries.a(i, history[i][0]);
			}

			ySeries.c();
			for( int i = 0; i < historySize; i++)
			{
				if(history[i][1] > upperLimit)
					ySeries.a(i, upperLimit);
				else if(history[i][1] < lowerLimit)
					ySeries.a(i, lowerLimit);
				else
					ySeries.a(i, history[i][1]);
			}

			zSeries.c();
			for(int i = 0; i < historySize; i++)
			{
				if(history[i][2] > upperLimit)
					zSeries.a(i, upperLimit);
				else if(history[i][2] < lowerLimit)
					zSeries.a(i, lowerLimit);
				else
					zSeries.a(i, history[i][2]);
			}

			chartData.b();
			chartData.a(xSeries);
			chartData.a(ySeries);
			chartData.a(zSeries);
			try{
				// Views may only be changed on the UI thread, so the new chart view is swapped in
				// there.
				runOnUiThread(new Runnable(){
					public void run() {
						chartView = g.a.a.c(context, chartData, chartRenderer);
						chartContainer.removeAllViews();
						chartContainer.addView(chartView);
					}
				});
			}
			catch(Exception ex){}
		}
	}
	
	private void setupChart()
	{
		xSeries = new g.a.g.d_2("");
		ySeries = new g.a.g.d_2("");
		zSeries = new g.a.g.d_2("");
		
		for(int i = 0; i < historySize; i++){
			xSeries.a(i,0.0);
			ySeries.a(i,0.0);
			zSeries.a(i,0.0);
		}

		chartData = new g.a.g.c_2();
		chartData.a(xSeries);
		chartData.a(ySeries);
		chartData.a(zSeries);

		xSeriesStyle = new g.a.h.e_2();
		// Passes 2 times the display density: at density 3.0 this is 6.
		xSeriesStyle.E(2*getResources().getDisplayMetrics().density);
		xSeriesStyle.k(Color.CYAN);

		ySeriesStyle = new g.a.h.e_2();
		ySeriesStyle.E(2*getResources().getDisplayMetrics().density);
		ySeriesStyle.k(Color.GREEN);

		zSeriesStyle = new g.a.h.e_2();
		zSeriesStyle.E(2*getResources().getDisplayMetrics().density);
		zSeriesStyle.k(Color.RED);
		
		chartRenderer = new g.a.h.d_2();

		chartRenderer.a(xSeriesStyle);
		chartRenderer.a(ySeriesStyle);
		chartRenderer.a(zSeriesStyle);

		// Receives the same limits that HistoryThread clamps to.
		chartRenderer.r1(lowerLimit);
		chartRenderer.p1(upperLimit);
		chartRenderer.P(true);
		chartRenderer.Y(false);
		chartRenderer.f1(false);
		chartRenderer.T(true);
		chartRenderer.W(true);
		chartRenderer.X(false);
		chartRenderer.u1(Paint.Align.RIGHT);
		int density= getResources().getDisplayMetrics().densityDpi;
		// Integer division: at 480 dpi this passes 32.
		chartRenderer.L((int)(density/15));
		chartView = g.a.a.c(context,chartData,chartRenderer);

		chartContainer.addView(chartView);

	}
}
