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
		// Paddings and sizes below are derived from densityDpi, so they keep a similar physical
		// size on every screen.
		densityDpi = getResources().getDisplayMetrics().densityDpi;

		g.a.h.c_2 style;
		g.a.h.d_2 renderer;
		g.a.g.c_2 seriesSet = new g.a.g.c_2();

		seriesSet.a(app.cachedSeries);

		// series style
		style = new g.a.h.e_2();
		style.k(Color.YELLOW);

		// renderer
		renderer = new g.a.h.d_2();
		renderer.a(style);
		renderer.r1(0.0);
		renderer.p1(100.0);
		renderer.u1(Paint.Align.RIGHT);
		renderer.n1(10);
		renderer.t1(5);
		renderer.o1(getString(R.string.time_axis));
		renderer.w1(getString(
				R.string.batteryToolBody_time)
		);
		renderer.X(false);
		renderer.T(true);
		// Integer division truncates. At 320 dpi, densityDpi / 5 is 64 px and densityDpi / 10 is
		// 32 px.
		renderer.N(new int[]{
			densityDpi / 5, densityDpi / 5, densityDpi / 10, densityDpi / 5
		});
		// At 320 dpi, densityDpi / 15 is 21 px, with the remainder dropped.
		renderer.L(densityDpi / 15);
		renderer.c1(densityDpi / 15);
		renderer.g1(true, true);
		renderer.Y(true);

		// build chart view
		String[] types = new String[] { "Line" };
		g.a.b_2 chartView = g.a.a.b(
				getBaseContext(), seriesSet, renderer, types
		);

		chartLayout.addView(chartView);
	}

}
