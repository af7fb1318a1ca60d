/*
 * Draws the series cached on the App object as a single yellow line chart. onCreate wraps that
 * series in a dataset, styles it through one series renderer inside a multiple-series renderer,
 * and adds the resulting chart view to the layout. The Y axis is fixed to 0–100 while panning and
 * zoom are allowed, and sizes scale with screen density.
 */
package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixvoria.supertoolbox.R;

/**************************************************
 *   Battery chart                                 *
 **************************************************/
public class BatteryChart extends Activity {
	App app;
	LinearLayout chartLayout;
	int densityDpi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (App)getApplication();
		setContentView(R.layout.battery_chart);
		chartLayout = (LinearLayout)findViewById(R.id.dragingChart);
		densityDpi = getResources().getDisplayMetrics().densityDpi;

		org.achartengine.renderer.SimpleSeriesRenderer style;
		org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
		org.achartengine.model.XYMultipleSeriesDataset seriesSet = new org.achartengine.model.XYMultipleSeriesDataset();

		// app.cachedSeries must already be filled before this activity starts, since it is the
		// only series in the chart.
		seriesSet.addSeries(app.cachedSeries);

		// series style
		style = new org.achartengine.renderer.XYSeriesRenderer();
		style.setColor(Color.YELLOW);

		// renderer
		renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
		// Renderers are matched to series by index, so this one style applies to the single
		// series.
		renderer.addSeriesRenderer(style);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(100.0);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabels(10);
		renderer.setYLabels(5);
		renderer.setXTitle(getString(R.string.time_axis));
		renderer.setYTitle(getString(
				R.string.batteryToolBody_time)
		);
		renderer.setShowLegend(false);
		renderer.setShowGrid(true);
		// Margins scale with density; at 320 dpi they are 64, 64, 32 and 64 pixels.
		renderer.setMargins(new int[]{
			densityDpi / 5, densityDpi / 5, densityDpi / 10, densityDpi / 5
		});
		// Integer division: at 320 dpi, 320 / 15 gives 21-pixel text.
		renderer.setLabelsTextSize(densityDpi / 15);
		renderer.setAxisTitleTextSize(densityDpi / 15);
		renderer.setPanEnabled(true, true);
		renderer.setZoomEnabled(true);

		// build chart view
		String[] types = new String[] { "Line" };
		// The types array needs one entry per series; "Line" draws the only series as a line.
		org.achartengine.GraphicalView chartView = org.achartengine.ChartFactory.getCombinedXYChartView(
				getBaseContext(), seriesSet, renderer, types
		);

		chartLayout.addView(chartView);
	}

}
