package ifi.dbtg.ldbe.swt;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * XY plot of series over the time axis 0..lastTs (domain axis yAxis, range
 * axis xAxis).
 */
public class XYPlotComposite extends XYPlot {
	private static final long serialVersionUID = 1L;

	public XYPlotComposite(XYDataset dataset, NumberAxis yAxis, NumberAxis xAxis,
			XYItemRenderer renderer, long lastTs) {
		super(dataset, yAxis, xAxis, renderer);
		yAxis.setRange(0, lastTs);
	}
}
