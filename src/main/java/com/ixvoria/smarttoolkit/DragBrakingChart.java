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
 * Plots measuredSeries together with a copy of smoothedSeries rescaled into the same vertical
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

        g.a.g.d_2 relativeSeries = new g.a.g.d_2(getString(com.facebook.R.style.Base_Widget_AppCompat_ListView));
        for (int i = 0; i < app.smoothedSeries.k(); i++) {
            // Each value is divided by smoothedSeries.m() and multiplied by measuredSeries.m().
            // With m() values of 5 and 200, a value of 2 is plotted at 80.
            relativeSeries.a(app.smoothedSeries.t(i), app.smoothedSeries.u(i) / app.smoothedSeries.m() * app.measuredSeries.m());
        }

        // Create a dataset to hold each series
        g.a.g.c_2 dataSet = new g.a.g.c_2();
        // Keep the series, the renderers and the types array in the same order and count.
        dataSet.a(app.measuredSeries);
        dataSet.a(relativeSeries);

        g.a.h.c_2 measuredSeriesRenderer = new g.a.h.e_2();
        measuredSeriesRenderer.k(Color.YELLOW);
        g.a.h.c_2 relativeSeriesRenderer = new g.a.h.e_2();
        relativeSeriesRenderer.k(Color.GREEN);

        // Create and set a renderer to hold each series
        // renderer properties can be changed later - see below
        g.a.h.d_2 chartRenderer = new g.a.h.d_2();
        chartRenderer.a(measuredSeriesRenderer);
        chartRenderer.a(relativeSeriesRenderer);
        chartRenderer.r1(0.0);
        chartRenderer.p1(app.measuredSeries.m());
        chartRenderer.u1(Paint.Align.RIGHT);
        chartRenderer.n1(10);
        chartRenderer.t1(0);
        chartRenderer.o1(getString(R.string.time_axis));
        if (app.imperialUnits) {
            chartRenderer.w1(getString(R.string.speed) + " [mph] + " + getString(com.facebook.R.style.Base_Widget_AppCompat_ListView) + " [m]");
        } else {
            chartRenderer.w1(getString(R.string.speed) + " [km/h] + " + getString(com.facebook.R.style.Base_Widget_AppCompat_ListView) + " [km]");
        }

        chartRenderer.X(true);
        // Sizes follow screen density using integer division. At 480 dpi this gives 32, and the
        // array below gives 96, 160, 48, 96.
        chartRenderer.M(densityDpi / 15);
        chartRenderer.T(true);
        chartRenderer.Q(true);
        chartRenderer.N(new int[]{densityDpi / 5, densityDpi / 3, densityDpi / 10, densityDpi / 5});
        chartRenderer.L(densityDpi / 15);
        chartRenderer.c1(densityDpi / 15);
        chartRenderer.g1(true, true);
        chartRenderer.Y(true);

        // Even labels show values of the first series, odd labels values of the second series
        for (int i = 0; i < 10; i++) {
            // Ten labels sit at 0.0 to 0.9 of measuredSeries.m(). No label is placed at the full
            // value.
            double value = ((double) i) / 10;
            if (i % 2 == 0) {
                chartRenderer.a0(app.measuredSeries.m() * value, Integer.toString((int) Math.round(app.measuredSeries.m() * value)));
            } else {
                // DecimalFormat uses the default locale, so a comma separator is turned into a
                // point. With smoothedSeries.m() of 5 and i of 3 the text is "1.50".
                chartRenderer.a0(app.measuredSeries.m() * value, decimalFormat.format(value * app.smoothedSeries.m()).replace(',', '.'));
            }
        }

        String[] types = new String[]{"Line", "Line"};
        g.a.b_2 chartView = g.a.a.b(getBaseContext(), dataSet, chartRenderer, types);
        chartContainer.addView(chartView);
    }
}
