// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Settings of a whole x/y chart: one renderer per series (same order as the dataset), axis
 * ranges, titles, labels, sizes and what is shown. An axis limit left at NaN follows the data.
 */
public class XYMultipleSeriesRenderer {
    public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    public double xAxisMin = Double.NaN;
    public double xAxisMax = Double.NaN;
    public double yAxisMin = Double.NaN;
    public double yAxisMax = Double.NaN;
    /**
     * Titles, labels, text sizes, bar spacing and the show flags are only stored. This stub's
     * GraphicalView never reads them, unlike AChartEngine, which draws from them.
     */
    public String xTitle = "";
    public String yTitle = "";
    public int xLabels = 5;
    public int yLabels = 5;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    public final TreeMap<Double, String> yTextLabels = new TreeMap<>();
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public float labelsTextSize = 10f;
    public float legendTextSize = 12f;
    public float axisTitleTextSize = 12f;
    public int[] margins = { 20, 30, 10, 20 };
    public double barSpacing;
    public boolean showAxes = true;
    public boolean showLabels = true;
    public boolean showLegend = true;
    public boolean showGrid;
    public boolean showCustomTextGrid;
    /**
     * The zoom and pan flags are only stored, because this stub's view takes no touch input; in
     * AChartEngine they turn zooming and panning on or off.
     */
    public boolean zoomEnabled = true;
    public boolean zoomXEnabled = true;
    public boolean zoomYEnabled = true;
    public boolean panEnabled = true;
    public boolean panXEnabled = true;
    public boolean panYEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setXAxisMin(double value) {
        xAxisMin = value;
    }

    public void setXAxisMax(double value) {
        xAxisMax = value;
    }

    public void setYAxisMin(double value) {
        yAxisMin = value;
    }

    public void setYAxisMax(double value) {
        yAxisMax = value;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }
}
