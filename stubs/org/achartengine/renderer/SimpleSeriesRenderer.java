// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.renderer;

/** Drawing settings of one series. */
public class SimpleSeriesRenderer {
    public int color = 0xFF0000FF;
    public boolean gradientEnabled;
    public double gradientStartValue;
    public int gradientStartColor;
    public double gradientStopValue;
    public int gradientStopColor;

    public void setColor(int color) {
        this.color = color;
    }

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
    }

    public void setGradientStart(double value, int color) {
        gradientStartValue = value;
        gradientStartColor = color;
    }

    public void setGradientStop(double value, int color) {
        gradientStopValue = value;
        gradientStopColor = color;
    }
}
