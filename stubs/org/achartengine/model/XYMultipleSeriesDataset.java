// Stand-in for the AChartEngine charting library (not available from a package registry).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series shown together in one chart, in the order they were added. */
public class XYMultipleSeriesDataset {
    public final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public void clear() {
        series.clear();
    }
}
