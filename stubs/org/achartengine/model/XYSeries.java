// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points, kept in the order they were added, plus text annotations. */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();
    private final List<String> annotationTexts = new ArrayList<>();
    private final List<double[]> annotationPoints = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public void clear() {
        points.clear();
        annotationTexts.clear();
        annotationPoints.clear();
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    /** The largest y value, or -Double.MAX_VALUE when the series holds no points. */
    public double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            max = Math.max(max, point[1]);
        }
        return max;
    }

    public void addAnnotation(String text, double x, double y) {
        annotationTexts.add(text);
        annotationPoints.add(new double[] { x, y });
    }

    public int getAnnotationCount() {
        return annotationTexts.size();
    }

    public String getAnnotationAt(int index) {
        return annotationTexts.get(index);
    }

    public double getAnnotationX(int index) {
        return annotationPoints.get(index)[0];
    }

    public double getAnnotationY(int index) {
        return annotationPoints.get(index)[1];
    }
}
