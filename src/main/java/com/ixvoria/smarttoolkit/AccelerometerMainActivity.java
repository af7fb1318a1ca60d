/*
 * Shows live accelerometer readings as numbers and as a scrolling three-line chart.
 * onSensorChanged stores each event's x, y and z in values. valueUpdater copies them to the text
 * views every 150 ms, and threadRestarter starts a HistoryThread whenever the last one has ended;
 * that thread appends the reading to the history and rebuilds the chart on the UI thread. onResume
 * starts the sensor and both loops and onPause stops them, while setupChart, run once in onCreate,
 * builds the chartRenderer that every redraw reuses.
 */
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

public class AccelerometerMainActivity extends Activity implements SensorEventListener
{
	TextView textViewX;
	TextView textViewY;
	TextView textViewZ;
	LinearLayout chartContainer;
	private SensorManager sensorManager;
	org.achartengine.GraphicalView chartView;

	org.achartengine.model.XYSeries xSeries;
	org.achartengine.model.XYSeries ySeries;
	org.achartengine.model.XYSeries zSeries;

	org.achartengine.model.XYMultipleSeriesDataset chartData;
	org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
	org.achartengine.renderer.XYSeriesRenderer xSeriesStyle;
	org.achartengine.renderer.XYSeriesRenderer ySeriesStyle;
	org.achartengine.renderer.XYSeriesRenderer zSeriesStyle;
	Context context; 

	/**
	 * The latest x, y, z reading; onSensorChanged replaces the whole array rather than writing
	 * into it.
	 */
	float[] values;
	HistoryThread historyThread;
	/**
	 * Rolling samples, one row per tick, with the oldest at index 0 and the newest at historySize
	 * - 1; the columns are x, y and z.
	 */
	float[][] history;
	MoPubView adView;
	int historySize = 100;
	/**
	 * Readings above upperLimit or below lowerLimit are clamped before plotting, and setupChart
	 * uses the same pair as the fixed y-axis bounds.
	 */
	int upperLimit = 20;
	int lowerLimit = -20;
	DecimalFormat valueFormat = new DecimalFormat("#0.0");
	Handler handler = new Handler();
	
	/**
	 * Reposts itself every 150 ms, however often sensor events arrive; only removeCallbacks in
	 * onPause stops it.
	 */
	private Runnable valueUpdater = new Runnable(){
		@Override
		public void run() {
			textViewX.setText(valueFormat.format(values[0]));
			textViewY.setText(valueFormat.format(values[1]));
			textViewZ.setText(valueFormat.format(values[2]));
			handler.postDelayed(this,150);
		}
	};
	
	// Starts a new chart update as soon as the previous one has finished
	private Runnable threadRestarter = new Runnable(){
		@Override
		public void run() {
			// The thread made in onCreate is never started and so is not alive, which means the
			// first run replaces it; after that, a new thread starts only once the previous redraw
			// has ended.
			if((historyThread!=null)&&(!historyThread.isAlive())){
				historyThread = new HistoryThread();
				historyThread.start();
			}
			// Polls every 50 ms, so the chart advances by at most one sample per 50 ms, and more
			// slowly when a redraw takes longer.
			handler.postDelayed(this,50);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.applyLanguage(this);
		setContentView(R.layout.accelerometer_activity_main);
		adView = (MoPubView)findViewById(R.id.adView);
		App.loadBanner(this, adView);
		App.showInterstitial(this);
		textViewX = (TextView)findViewById(R.id.textViewX);
		textViewY = (TextView)findViewById(R.id.textViewY);
		textViewZ = (TextView)findViewById(R.id.textViewZ);
		chartContainer = (LinearLayout)findViewById(R.id.chart);
		context = this;

		historyThread = new HistoryThread();

		// context and chartContainer must be set first, because setupChart builds a chart view
		// with context and adds it to chartContainer.
		setupChart();
		history = new float[historySize][3];
		for(int i = 0; i<historySize; i++){
			for(int j = 0; j< 3 ; j++){
				history[i][j] = 0.0f;
			}
		}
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
		// Stops both loops and the sensor; a HistoryThread that is already running still finishes
		// and may post one last redraw.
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
		// Copies the array so a later event cannot change values while another thread is reading
		// it.
		values=event.values.clone();
	}

	// Shifts the history by one sample and redraws the chart with clamped values
	private class HistoryThread extends Thread
	{
		public void run()
		{
			super.run();
			
			// Takes one reference before the loop, so all three columns come from the same event
			// even if onSensorChanged replaces values in the meantime.
			float[] reading = values;
			for(int j = 0; j < 3; j++)
			{
				// Shifts each column down by one slot: index 0 is dropped, index 1 moves to 0, and
				// so on, which frees index 99 for the new reading.
				for(int i = 0; i < historySize - 1; i++)
				{
					history[i][j] = history[i + 1][j];
				}
				history[historySize-1][j] = reading[j];
			}

			xSeries = new org.achartengine.model.XYSeries("");
			for(int i = 0; i < historySize; i++)
			{
				// Clamps to the y range, e.g. 25 plots as 20, -30 as -20 and 9.8 as 9.8; the
				// stored history keeps the unclamped value.
				if(history[i][0] > upperLimit)
					xSeries.add(i, upperLimit);
				else if(history[i][0] < lowerLimit)
					xSeries.add(i, lowerLimit);
				else
					xSeries.add(i, history[i][0]);
			}

			ySeries = new org.achartengine.model.XYSeries("");
			for( int i = 0; i < historySize; i++)
			{
				if(history[i][1] > upperLimit)
					ySeries.add(i, upperLimit);
				else if(history[i][1] < lowerLimit)
					ySeries.add(i, lowerLimit);
				else
					ySeries.add(i, history[i][1]);
			}

			zSeries = new org.achartengine.model.XYSeries("");
			for(int i = 0; i < historySize; i++)
			{
				if(history[i][2] > upperLimit)
					zSeries.add(i, upperLimit);
				else if(history[i][2] < lowerLimit)
					zSeries.add(i, lowerLimit);
				else
					zSeries.add(i, history[i][2]);
			}

			chartData = new org.achartengine.model.XYMultipleSeriesDataset();
			chartData.addSeries(xSeries);
			chartData.addSeries(ySeries);
			chartData.addSeries(zSeries);
			final org.achartengine.model.XYMultipleSeriesDataset shownData = chartData;
			try{
				// View changes must happen on the UI thread; each update builds a new chart view
				// and swaps it in for the old one.
				runOnUiThread(new Runnable(){
					public void run() {
						chartView = org.achartengine.ChartFactory.getLineChartView(context, shownData, chartRenderer);
						chartContainer.removeAllViews();
						chartContainer.addView(chartView);
					}
				});
			}
			catch(Exception ex){}
		}
	}
	
	/**
	 * Builds the flat all-zero chart shown before the first update, and the renderer that every
	 * redraw reuses. Series renderers are added in the same x, y, z order as the series, so x is
	 * cyan, y green and z red.
	 */
	private void setupChart()
	{
		xSeries = new org.achartengine.model.XYSeries("");
		ySeries = new org.achartengine.model.XYSeries("");
		zSeries = new org.achartengine.model.XYSeries("");
		
		for(int i = 0; i < historySize; i++){
			xSeries.add(i,0.0);
			ySeries.add(i,0.0);
			zSeries.add(i,0.0);
		}

		chartData = new org.achartengine.model.XYMultipleSeriesDataset();
		chartData.addSeries(xSeries);
		chartData.addSeries(ySeries);
		chartData.addSeries(zSeries);

		xSeriesStyle = new org.achartengine.renderer.XYSeriesRenderer();
		xSeriesStyle.setLineWidth(2*getResources().getDisplayMetrics().density);
		xSeriesStyle.setColor(Color.CYAN);

		ySeriesStyle = new org.achartengine.renderer.XYSeriesRenderer();
		ySeriesStyle.setLineWidth(2*getResources().getDisplayMetrics().density);
		ySeriesStyle.setColor(Color.GREEN);

		zSeriesStyle = new org.achartengine.renderer.XYSeriesRenderer();
		zSeriesStyle.setLineWidth(2*getResources().getDisplayMetrics().density);
		zSeriesStyle.setColor(Color.RED);
		
		chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();

		chartRenderer.addSeriesRenderer(xSeriesStyle);
		chartRenderer.addSeriesRenderer(ySeriesStyle);
		chartRenderer.addSeriesRenderer(zSeriesStyle);

		chartRenderer.setYAxisMin(lowerLimit);
		chartRenderer.setYAxisMax(upperLimit);
		chartRenderer.setShowAxes(true);
		chartRenderer.setZoomEnabled(false);
		chartRenderer.setPanEnabled(false);
		chartRenderer.setShowGrid(true);
		chartRenderer.setShowLabels(true);
		chartRenderer.setShowLegend(false);
		chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		int density= getResources().getDisplayMetrics().densityDpi;
		// Label size scales with screen density through integer division, e.g. 480 dpi gives 32
		// and 160 dpi gives 10.
		chartRenderer.setLabelsTextSize(density/15);
		chartView = org.achartengine.ChartFactory.getLineChartView(context,chartData,chartRenderer);

		chartContainer.addView(chartView);

	}
}
