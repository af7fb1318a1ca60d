package com.ixvoria.smarttoolkit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvoria.supertoolbox.R;

import java.text.DecimalFormat;

/**
 * Plots brakingSpeedSeries together with a copy of brakingDistanceSeries rescaled into the same vertical
 * range, so both share one y axis.
 */
public class DragBrakingChart extends Activity {

    App app;
    RelativeLayout imageLayout;
    LinearLayout chartContainer;
    int densityDpi;
    DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.applyLanguage(this);
        app = ((App) getApplication());
        setContentView(R.layout.drag_braking_chart);

        imageLayout = ((RelativeLayout) findViewById(R.id.layoutImage));
        imageLayout.getBackground().setAlpha(25);

        chartContainer = (LinearLayout) findViewById(R.id.brakingChart);

        densityDpi = getResources().getDisplayMetrics().densityDpi;

        org.achartengine.model.XYSeries relativeSeries = new org.achartengine.model.XYSeries(getString(R.string.distance));
        for (int i = 0; i < app.brakingDistanceSeries.getItemCount(); i++) {
            // Each value is divided by brakingDistanceSeries.getMaxY() and multiplied by brakingSpeedSeries.getMaxY().
            // With getMaxY() values of 5 and 200, a value of 2 is plotted at 80.
            relativeSeries.add(app.brakingDistanceSeries.getX(i), app.brakingDistanceSeries.getY(i) / app.brakingDistanceSeries.getMaxY() * app.brakingSpeedSeries.getMaxY());
        }

        // Create a dataset to hold each series
        org.achartengine.model.XYMultipleSeriesDataset dataSet = new org.achartengine.model.XYMultipleSeriesDataset();
        // Keep the series, the renderers and the types array in the same order and count.
        dataSet.addSeries(app.brakingSpeedSeries);
        dataSet.addSeries(relativeSeries);

        org.achartengine.renderer.SimpleSeriesRenderer speedSeriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
        speedSeriesRenderer.setColor(Color.YELLOW);
        org.achartengine.renderer.SimpleSeriesRenderer relativeSeriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
        relativeSeriesRenderer.setColor(Color.GREEN);

        // Create and set a renderer to hold each series
        // renderer properties can be changed later - see below
        org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        chartRenderer.addSeriesRenderer(speedSeriesRenderer);
        chartRenderer.addSeriesRenderer(relativeSeriesRenderer);
        chartRenderer.setYAxisMin(0.0);
        chartRenderer.setYAxisMax(app.brakingSpeedSeries.getMaxY());
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        chartRenderer.setXLabels(10);
        chartRenderer.setYLabels(0);
        chartRenderer.setXTitle(getString(R.string.time_axis));
        if (app.imperialUnits) {
            chartRenderer.setYTitle(getString(R.string.speed) + " [mph] + " + getString(R.string.distance) + " [m]");
        } else {
            chartRenderer.setYTitle(getString(R.string.speed) + " [km/h] + " + getString(R.string.distance) + " [km]");
        }

        chartRenderer.setShowLegend(true);
        // Sizes follow screen density using integer division. At 480 dpi this gives 32, and the
        // array below gives 96, 160, 48, 96.
        chartRenderer.setLegendTextSize(densityDpi / 15);
        chartRenderer.setShowGrid(true);
        chartRenderer.setShowCustomTextGrid(true);
        chartRenderer.setMargins(new int[]{densityDpi / 5, densityDpi / 3, densityDpi / 10, densityDpi / 5});
        chartRenderer.setLabelsTextSize(densityDpi / 15);
        chartRenderer.setAxisTitleTextSize(densityDpi / 15);
        chartRenderer.setPanEnabled(true, true);
        chartRenderer.setZoomEnabled(true);

        // Even labels show values of the first series, odd labels values of the second series
        for (int i = 0; i < 10; i++) {
            // Ten labels sit at 0.0 to 0.9 of brakingSpeedSeries.getMaxY(). No label is placed at the full
            // value.
            double value = ((double) i) / 10;
            if (i % 2 == 0) {
                chartRenderer.addYTextLabel(app.brakingSpeedSeries.getMaxY() * value, Integer.toString((int) Math.round(app.brakingSpeedSeries.getMaxY() * value)));
            } else {
                // DecimalFormat uses the default locale, so a comma separator is turned into a
                // point. With brakingDistanceSeries.getMaxY() of 5 and i of 3 the text is "1.50".
                chartRenderer.addYTextLabel(app.brakingSpeedSeries.getMaxY() * value, decimalFormat.format(value * app.brakingDistanceSeries.getMaxY()).replace(',', '.'));
            }
        }

        String[] types = new String[]{"Line", "Line"};
        org.achartengine.GraphicalView chartView = org.achartengine.ChartFactory.getCombinedXYChartView(getBaseContext(), dataSet, chartRenderer, types);
        chartContainer.addView(chartView);
    }
}
