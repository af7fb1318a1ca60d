// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A view showing a dataset with its renderer: one plain polyline per series, coloured by the
 * series' renderer, inside the renderer's margins, with the series' annotations as text at their
 * points. No axes, labels or legend are drawn.
 */
public class GraphicalView extends View {
    public final XYMultipleSeriesDataset dataset;
    public final XYMultipleSeriesRenderer renderer;
    /** Chart type of each series ("Line", "Bar", "Scatter"); null for a plain line chart. */
    public final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        // types is stored but never read in onDraw: every series, even one marked "Bar" or
        // "Scatter", is drawn as a connected line. AChartEngine's combined chart draws bars and
        // point markers for those types.
        this.types = types;
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Asks for the chart to be drawn again; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double xMin = renderer.xAxisMin, xMax = renderer.xAxisMax;
        double yMin = renderer.yAxisMin, yMax = renderer.yAxisMax;
        double dataXMin = Double.MAX_VALUE, dataXMax = -Double.MAX_VALUE;
        double dataYMin = Double.MAX_VALUE, dataYMax = -Double.MAX_VALUE;
        for (XYSeries s : dataset.series) {
            for (int i = 0; i < s.getItemCount(); i++) {
                dataXMin = Math.min(dataXMin, s.getX(i));
                dataXMax = Math.max(dataXMax, s.getX(i));
                dataYMin = Math.min(dataYMin, s.getY(i));
                dataYMax = Math.max(dataYMax, s.getY(i));
            }
        }
        if (Double.isNaN(xMin)) xMin = dataXMin;
        if (Double.isNaN(xMax)) xMax = dataXMax;
        if (Double.isNaN(yMin)) yMin = dataYMin;
        if (Double.isNaN(yMax)) yMax = dataYMax;
        if (!(xMax > xMin)) xMax = xMin + 1;
        if (!(yMax > yMin)) yMax = yMin + 1;

        int[] m = renderer.margins;
        float left = m[1];
        float top = m[0];
        float width = getWidth() - m[1] - m[3];
        float height = getHeight() - m[0] - m[2];

        for (int n = 0; n < dataset.series.size(); n++) {
            XYSeries s = dataset.series.get(n);
            if (s.getItemCount() == 0) {
                continue;
            }
            // Point styles and gradient settings are never read here, so they change nothing on
            // screen, whereas AChartEngine draws markers and gradients from them.
            SimpleSeriesRenderer style = n < renderer.seriesRenderers.size()
                    ? renderer.seriesRenderers.get(n) : new SimpleSeriesRenderer();
            paint.setColor(style.color);
            paint.setStrokeWidth(style instanceof XYSeriesRenderer
                    ? ((XYSeriesRenderer) style).lineWidth : 1f);
            Path path = new Path();
            for (int i = 0; i < s.getItemCount(); i++) {
                float px = left + (float) ((s.getX(i) - xMin) / (xMax - xMin) * width);
                float py = top + height - (float) ((s.getY(i) - yMin) / (yMax - yMin) * height);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, paint);
            if (style instanceof XYSeriesRenderer) {
                XYSeriesRenderer xy = (XYSeriesRenderer) style;
                text.setColor(xy.annotationsColor);
                text.setTextAlign(xy.annotationsTextAlign);
                text.setTextSize(xy.annotationsTextSize);
            }
            for (int i = 0; i < s.getAnnotationCount(); i++) {
                float px = left + (float) ((s.getAnnotationX(i) - xMin) / (xMax - xMin) * width);
                float py = top + height - (float) ((s.getAnnotationY(i) - yMin) / (yMax - yMin) * height);
                canvas.drawText(s.getAnnotationAt(i), px, py, text);
            }
        }
    }
}
