// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.renderer;

import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

/** Drawing settings of one series on an x/y chart. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    public float lineWidth = 1f;
    public PointStyle pointStyle;
    public float pointStrokeWidth = 1f;
    public int annotationsColor;
    public Paint.Align annotationsTextAlign = Paint.Align.CENTER;
    public float annotationsTextSize = 10f;

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public void setAnnotationsColor(int color) {
        annotationsColor = color;
    }

    public void setAnnotationsTextAlign(Paint.Align align) {
        annotationsTextAlign = align;
    }

    public void setAnnotationsTextSize(float size) {
        annotationsTextSize = size;
    }
}
