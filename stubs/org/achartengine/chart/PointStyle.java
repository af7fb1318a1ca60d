// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.chart;

/** Marker shape drawn at each point of a series. */
public enum PointStyle {
    CIRCLE
}
