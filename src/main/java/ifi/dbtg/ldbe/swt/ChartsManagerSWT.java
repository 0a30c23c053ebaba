package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.cd.IterativeCD;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IterativeSVD;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.ChartColor;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

/**
 * Displays the series to recover and its recovered versions, each in a
 * separate SWT <code>Shell</code>
 * 
 * @see ScrollableXYPlotMVBrowseComposite
 * @see XYPlotComposite
 */
public class ChartsManagerSWT {
	/**
	 * entry point for logging facility
	 */
	static final Logger logger = Logger.getLogger(ChartsManagerSWT.class);

	/** force serial code */
	private static final long serialVersionUID = 1L;

	/**
	 * List containing the sub-window plots
	 */
	private List<ChartComposite> plots;

	// the size of all child windows
	static int sideWindowsSizeWidth = 625, sideWindowsSizeHeight = 510;

	/**
	 * the main window of this widget
	 */
	private ScrollableXYPlotMVBrowseComposite wdg;

	
	/**
	 * Creates a <code>Shell</code> with a XY Line&Shape plot
	 * The shell is visible
	 * 
	 * @param mthd 
	 * @param ts
	 * @param yAxis
	 * @param xAxis
	 * @param renderer
	 * @param displayCorrelated
	 * @throws Exception
	 */
	private Shell newChart(RecoveryMethod mthd, TimeSeries ts,
			NumberAxis yAxis, NumberAxis xAxis,
			XYLineAndShapeRenderer renderer, boolean displayCorrelated)
			throws Exception {
		// Recovery runs only when the series is not yet aligned for this method. Its results are
		// saved to the database, where the collection built below reads them.
		if (mthd == RecoveryMethod.SVD && !ts.isAligned(mthd))
			new IterativeSVD(ts);
		if (mthd == RecoveryMethod.CENTROID && !ts.isAligned(mthd))
			new IterativeCD(ts);
		// Correlated series are shown only for SVD and CENTROID, and only when displayCorrelated
		// is set.
		XYSeriesCollection dataset = getXYSeriesCollection(ts, mthd,
				((mthd == RecoveryMethod.SVD) || (mthd == RecoveryMethod.CENTROID))
						&& displayCorrelated);

		// transform row axis to column axes
		xAxis = new NumberAxis3D("Value");
		// The axes passed in are not used; each chart gets its own new axis objects.
		yAxis = new NumberAxis3D("Relative timestamp");

		// Integer ticks on the timestamp axis.
		TickUnitSource units = NumberAxis.createIntegerTickUnits();
		yAxis.setStandardTickUnits(units);

		// create the plot; a renderer draws the legend of the last plot it is
		// given, so each chart gets its own copy
		XYPlotComposite xyPlot = new XYPlotComposite(dataset, yAxis, xAxis,
				(XYLineAndShapeRenderer) renderer.clone(), ts.getLength() * ts.getGranularity());

		JFreeChart chart = new JFreeChart(RecoveryMethod.toString(mthd),
				JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
		chart.setPadding(new RectangleInsets(10, 10, 10, 10));

		// disable panning on both axes
		xyPlot.setRangePannable(false);
		xyPlot.setDomainPannable(false);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		shell.setSize(sideWindowsSizeWidth, sideWindowsSizeHeight);

		// Each chart composite is stored in plots, which the constructor hands to the main browse
		// window.
		ChartComposite cc = new ChartComposite(shell, SWT.NONE, chart, true);

		plots.add(cc);
		shell.open();

		return shell;
	}

	/**
	 * Generate the XY collection for both original and RMV series belonging to
	 * a time series. Allows optional display of the most correlated time series
	 * 
	 * @param ts
	 * @param withMostCorrelated
	 * @return
	 * @throws SQLException
	 * @throws NotMatchingSizeException
	 * @throws InterpolationException 
	 * @throws IndexOutOfMatrixBoundariesException 
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts,
			boolean withMostCorrelated) throws SQLException,
			NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();
		// The target series is added first, so it gets series index 0 and the first paint.
		collection.addSeries(ts.getXYSeriesOriginal(0L));

		// add the most correl ts if wanted
		if (withMostCorrelated) {
			for (TimeSeries ts_cor : ts.getMostCorrel(
					RecoveryMethod.SVD,
					RecoveryMethod.LIN_INTERP_EVENTS))
				collection.addSeries(ts_cor
						.getXYSeriesOriginal(0L));
		}

		// if there's a rmv then add it
		// no need get it aligned,the mv are positive infinity
		if (ts.hasRMV())
			collection.addSeries(ts.getXYRVSeries(0L));

		return collection;
	}

	/**
	 * Generate the XY collection for both original and aligned time series.
	 * If mthd is either {@link RecoveryMethod.SVD} or
	 * {@link RecoveryMethod.CENTROID} then display the most correlated time
	 * series too, if withMostCorrelated is true
	 * Note: the most correlated series are aligned using
	 * linear interpolation, so have all the time stamps
	 * 
	 * @param ts
	 * @param mthd 
	 * @param withMostCorrelated
	 * @return
	 * @throws SQLException
	 * @throws NotMatchingSizeException
	 * @throws InterpolationException 
	 * @throws IndexOutOfMatrixBoundariesException 
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts,
			RecoveryMethod mthd, boolean withMostCorrelated) throws SQLException,
			NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();
		// The target comes first, then the correlated series, then the recovered series, if any.
		// Renderer paints follow this order.
		collection.addSeries(ts.getXYSeries(0L, mthd));

		// add the most correl ts if wanted
		if (mthd == RecoveryMethod.SVD && withMostCorrelated) {
			// as alignment method where used imputation; must display them
			// aligned too
			for (TimeSeries ts_cor : ts.getMostCorrel(
					RecoveryMethod.SVD,
					RecoveryMethod.LIN_INTERP_EVENTS))
				collection.addSeries(ts_cor
						.getXYSeries(0L,
								RecoveryMethod.LIN_INTERP_EVENTS));
		}

		// add the most correl ts if wanted
		if (mthd == RecoveryMethod.CENTROID && withMostCorrelated) {
			// as alignment method where used imputation; must display them
			// aligned too
			for (TimeSeries ts_cor : ts.getMostCorrel(
					RecoveryMethod.CENTROID,
					RecoveryMethod.LIN_INTERP_EVENTS))
				collection.addSeries(ts_cor
						.getXYSeries(0L,
								RecoveryMethod.LIN_INTERP_EVENTS));
		}

		// if there's a rmv then add it
		// no need get it aligned,the mv are positive infinity
		if (ts.hasRMV())
			collection.addSeries(ts.getXYRVSeries(0L));

		return collection;
	}

	/**
	 * Constructs the Recovery Display module.
	 * 
	 * @param ts
	 *            don't use <code>cat04 != 0</code> time series
	 * @throws Exception
	 */
	public ChartsManagerSWT(TimeSeries ts,
			List<RecoveryMethod> align_mthds, boolean displayCorrelated)
			throws Exception {
		// transform row axis to column axes
		NumberAxis xAxis = new NumberAxis3D("Value");
		NumberAxis yAxis = new NumberAxis3D("Relative timestamp");

		TickUnitSource units = NumberAxis.createIntegerTickUnits();
		yAxis.setStandardTickUnits(units);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);

		XYLineAndShapeRenderer smallRenderer = new XYLineAndShapeRenderer(true,
				false);

		// Paints are assigned by series index in the order series are added. Indices 0 to 5 have
		// fixed colours.
		smallRenderer.setSeriesPaint(0, ChartColor.RED);
		smallRenderer.setSeriesPaint(1, ChartColor.BLUE);
		smallRenderer.setSeriesPaint(2, ChartColor.DARK_GREEN);
		smallRenderer.setSeriesPaint(3, ChartColor.DARK_MAGENTA);
		smallRenderer.setSeriesPaint(4, ChartColor.DARK_CYAN);
		smallRenderer.setSeriesPaint(5, ChartColor.DARK_GRAY);

		// plots must exist before newChart runs, since every call adds to it.
		plots = new ArrayList<ChartComposite>();

		// first generate all the plots based on specified algorithms
		for (RecoveryMethod mthd : align_mthds) {
			// All method charts open before the main window, which receives the filled plots list.
			newChart(mthd, ts, yAxis, xAxis, smallRenderer, displayCorrelated);
		}

		// The main window's data is read before its shell is made, so a failed read leaves no
		// hidden window behind.
		XYSeriesCollection collection = getXYSeriesCollection(ts, false);
		List<Integer[]> blocks = ts.getMVBlocks();
		// main display
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// The main window uses the renderer with shapes and leaves out the correlated series.
		wdg = new ScrollableXYPlotMVBrowseComposite(shell, SWT.NONE,
				collection, yAxis, xAxis, renderer, ts
						.getLength() * ts.getGranularity(), plots, blocks);

		// The shell takes the size computed by the browse composite.
		shell.setSize(wdg.getSize().x, wdg.getSize().y);

		shell.open();
	}

	/**
	 * Stand-alone entry: <code>&lt;series id&gt; &lt;set id&gt; &lt;METHOD&gt;...</code>
	 */
	public static void main(String[] args) throws Exception {
		List<RecoveryMethod> mthds = new ArrayList<RecoveryMethod>();
		for (int i = 2; i < args.length; i++)
			mthds.add(RecoveryMethod.valueOf(args[i]));
		new ChartsManagerSWT(new TimeSeries(Integer.parseInt(args[0]),
				new TSSet(Integer.parseInt(args[1]))), mthds, true);
		Display display = Display.getDefault();
		while (display.getShells().length > 0) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	/**
	 * Clears the resources
	 */
	public void dispose() {
		// Disposing the shell also disposes wdg. The check keeps a second call from acting on a
		// disposed widget.
		if (!wdg.isDisposed())
			wdg.getShell().dispose();
	}
}
