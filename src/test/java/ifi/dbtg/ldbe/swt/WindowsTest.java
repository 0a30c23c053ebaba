/*
 * Drives the series display and the recovery display with synthetic SWT events on the default
 * Display. Widgets are located by walking the widget tree, and the tests check message texts,
 * colours, chart datasets, shell counts and database contents. After each test every open shell is
 * disposed, so shell counts start fresh.
 */
package ifi.dbtg.ldbe.swt;

import static ifi.dbtg.ldbe.SampleData.rows;
import static org.junit.Assert.*;

import ifi.dbtg.ldbe.SampleData;
import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.junit.After;
import org.junit.Test;

/**
 * The series display (DisplayComposite) and the recovery display (ChartsManagerSWT).
 */
public class WindowsTest {
	/**
	 * @return the widgets of the given type in c and below
	 */
	private static <T> List<T> find(Control c, Class<T> type) {
		// Walks depth-first, parent before children, so list positions follow widget creation
		// order, and adding or reordering widgets shifts the indexes the tests use.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	private static JFreeChart chart(Shell shell) {
		// Takes the first chart composite met in the walk.
		return find(shell, ChartComposite.class).get(0).getChart();
	}

	@After
	public void close() {
		// Disposes every shell, so the next test can count shells from a clean state.
		for (Shell shell : Display.getDefault().getShells())
			shell.dispose();
	}

	@Test
	public void displaysTheChosenSeries() throws Exception {
		SampleData.load();
		Shell shell = new Shell(Display.getDefault());
		new DisplayComposite(shell, SWT.NONE);
		Button display = find(shell, Button.class).get(0);
		// In tree order the third label is the status message.
		Label message = find(shell, Label.class).get(2);
		org.eclipse.swt.widgets.List sets = find(shell, org.eclipse.swt.widgets.List.class).get(0);
		org.eclipse.swt.widgets.List series = find(shell, org.eclipse.swt.widgets.List.class).get(1);

		// Pressing Display with nothing chosen must show a red prompt and open no chart shell.
		display.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Choose the Set and the Time Series", message.getText());
		assertEquals(new RGB(255, 0, 0), message.getForeground().getRGB());
		assertEquals(1, Display.getDefault().getShells().length);
		// SeriesSelectionComposite forwards MouseUp from its lists to its own listeners, and that
		// forwarded click clears the message.
		sets.notifyListeners(SWT.MouseUp, new Event());
		assertEquals("", message.getText());

		sets.select(0);
		sets.notifyListeners(SWT.Selection, new Event());
		// Choosing two series needs the multi-select series list.
		series.select(new int[] { 0, 1 });
		display.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Loaded.", message.getText());
		Shell[] shells = Display.getDefault().getShells();
		// The chart shell is whichever of the two shells is not the display's own.
		Shell chart = shells[0] == shell ? shells[1] : shells[0];
		XYSeriesCollection data = (XYSeriesCollection) chart(chart).getXYPlot().getDataset();
		assertEquals(Arrays.asList("Target CD (1)", "Target SVD (2)"),
			Arrays.asList(data.getSeriesKey(0), data.getSeriesKey(1)));
		// Item 20 of the first series has no value, so a missing value stays a gap in the plot.
		assertNull(data.getSeries(0).getY(20));

		// a new Display replaces the window
		display.notifyListeners(SWT.MouseDown, new Event());
		// Pressing Display again disposes the previous chart shell, which keeps the total at two.
		assertTrue(chart.isDisposed());
		assertEquals(2, Display.getDefault().getShells().length);

		// a failed read leaves no window behind
		DBConnection.getConnection().createStatement().execute("DROP TABLE series_value");
		// With series_value dropped, reading fails, the message reports it, and only the display
		// shell remains.
		display.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Connection problem", message.getText());
		assertEquals(1, Display.getDefault().getShells().length);
	}

	@Test
	public void recoversAndBrowsesTheMissingValues() throws Exception {
		SampleData.load();
		new ChartsManagerSWT(new TimeSeries(2, new TSSet(1)),
			Arrays.asList(RecoveryMethod.SVD, RecoveryMethod.CENTROID), true);
		for (Object[] row : rows("SELECT real_val,val05,val06,info05_02 FROM missing_value WHERE series_id=2")) {
			// Both stored recoveries must lie within 0.25 of the real values.
			assertEquals((Double) row[0], (Double) row[1], 0.25);
			assertEquals((Double) row[0], (Double) row[2], 0.25);
			assertEquals("2", row[3]);
		}
		// Series 2 starts at 30; adding SVD's 1 << 5 = 32 and CENTROID's 64 gives 126.
		assertEquals(126, rows("SELECT align FROM series WHERE id=2").get(0)[0]);

		// two chart windows, each with the recovered series, its 3 correlated series and the
		// real values, and the browse window
		Shell[] shells = Display.getDefault().getShells();
		List<String> titles = new ArrayList<String>();
		Shell browse = null;
		for (Shell shell : shells) {
			// The browse shell's chart has no title, which tells it apart from the recovery
			// charts.
			if (chart(shell).getTitle() == null) {
				browse = shell;
				continue;
			}
			titles.add(chart(shell).getTitle().getText());
			// The five series are the recovered one, three correlated series and the real values.
			assertEquals(5, chart(shell).getXYPlot().getDataset().getSeriesCount());
			assertEquals(7.0, chart(shell).getXYPlot().getDataset().getYValue(0, 44), 0.25);
			assertEquals(chart(shell).getXYPlot().getDataset().getSeriesKey(0),
				chart(shell).getXYPlot().getLegendItems().get(0).getLabel());
		}
		titles.sort(null);
		assertEquals(Arrays.asList("Centroid decomposition", "SVD"), titles);

		// Button 1 is "Next MV block". From start 0 it moves to the first block after 0, and
		// moveTo sets every listed chart to the same range, so every lower bound becomes 400.
		find(browse, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
		for (Shell shell : shells)
			assertEquals(400, chart(shell).getXYPlot().getDomainAxis().getLowerBound(), 0);

		// aligned: a second display reads what is stored
		rows("UPDATE missing_value SET val05=0 WHERE series_id=2 RETURNING 1");
		// Series 2 is now aligned, so a second SVD display must leave the zeroed val05 as stored.
		new ChartsManagerSWT(new TimeSeries(2, new TSSet(1)), Arrays.asList(RecoveryMethod.SVD), true);
		assertEquals(0.0, rows("SELECT max(abs(val05)) FROM missing_value").get(0)[0]);
	}
}
