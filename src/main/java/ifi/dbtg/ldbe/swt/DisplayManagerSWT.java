package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartColor;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Opens one window that plots the original data of several series together, on an axis as long as
 * the longest of them.
 */
public class DisplayManagerSWT {
	/**
	 * entry point for logging facility
	 */
	static final Logger logger = Logger.getLogger(DisplayManagerSWT.class);

	/**
	 * the main window of this widget
	 */
	private ScrollableXYPlotComposite wdg;
	
	// the last time stamp available
	private long lastTs=Long.MIN_VALUE;

	/**
	 * Generate the XY collection for the original series of several time
	 * series and record the last time stamp among them.
	 * 
	 * @param tsarray
	 * @return
	 * @throws SQLException
	 * @throws NotMatchingSizeException
	 * @throws InterpolationException 
	 * @throws IndexOutOfMatrixBoundariesException 
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries[] tsarray) throws SQLException,
		NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();
		
		// lastTs keeps the largest length times granularity over all series. For example, 100×10
		// and 80×15 give 1200. With an empty array it stays Long.MIN_VALUE.
		for (TimeSeries series : tsarray) {
			// compare current length of series with global one
			if ((series.getLength()*series.getGranularity())>lastTs) {
				lastTs=series.getLength()*series.getGranularity();
			}
			collection.addSeries(series.getXYSeriesOriginal(0L));
		}

		return collection;
	}

	/**
	 * Constructs the display module for the given time series.
	 * 
	 * @param ts
	 *            series to display
	 * @throws SQLException
	 * @throws NotMatchingSizeException
	 * @throws InterpolationException
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	public DisplayManagerSWT(TimeSeries[] ts)
		throws SQLException, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		// transform row axis to column axes
		NumberAxis xAxis = new NumberAxis3D("Value");
		NumberAxis yAxis = new NumberAxis3D("Relative timestamp");

		TickUnitSource units = NumberAxis.createIntegerTickUnits();
		yAxis.setStandardTickUnits(units);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);

		// Series colours follow the order of the array, for the first six series.
		renderer.setSeriesPaint(0, ChartColor.RED);
		renderer.setSeriesPaint(1, ChartColor.BLUE);
		renderer.setSeriesPaint(2, ChartColor.DARK_GREEN);
		renderer.setSeriesPaint(3, ChartColor.DARK_MAGENTA);
		renderer.setSeriesPaint(4, ChartColor.DARK_CYAN);
		renderer.setSeriesPaint(5, ChartColor.DARK_GRAY);
		
		// getXYSeriesCollection sets lastTs. It reads the series before the shell is made, so a
		// failed read leaves no window behind.
		XYSeriesCollection collection = getXYSeriesCollection(ts);
		// main display
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// The empty list means there are no side charts.
		wdg = new ScrollableXYPlotComposite(shell, SWT.NONE,
				collection, yAxis, xAxis, renderer, lastTs,
				new ArrayList<>());

		shell.setSize(wdg.getSize().x, wdg.getSize().y);

		shell.open();
	}

	/**
	 * Clears the resources
	 */
	public void dispose() {
		// Disposing the shell also disposes wdg. The check keeps a repeated call harmless.
		if (!wdg.isDisposed())
			wdg.getShell().dispose();
	}
}
