package ifi.dbtg.ldbe.swt;

import static org.junit.Assert.*;

import ifi.dbtg.ldbe.SampleData;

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

public class DisplayCompositeTest {
	/**
	 * @return the widgets of the given type in c and below
	 */
	static <T> List<T> find(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	static JFreeChart chart(Shell shell) {
		return find(shell, ChartComposite.class).get(0).getChart();
	}

	@After
	public void close() {
		for (Shell shell : Display.getDefault().getShells())
			shell.dispose();
	}

	@Test
	public void displaysTheChosenSeries() throws Exception {
		SampleData.load();
		Shell shell = new Shell(Display.getDefault());
		new DisplayComposite(shell, SWT.NONE);
		Button display = find(shell, Button.class).get(0);
		Label message = find(shell, Label.class).get(2);
		org.eclipse.swt.widgets.List sets = find(shell, org.eclipse.swt.widgets.List.class).get(0);
		org.eclipse.swt.widgets.List series = find(shell, org.eclipse.swt.widgets.List.class).get(1);

		display.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Choose the Set and the Time Series", message.getText());
		assertEquals(new RGB(255, 0, 0), message.getForeground().getRGB());
		assertEquals(1, Display.getDefault().getShells().length);
		sets.notifyListeners(SWT.MouseUp, new Event());
		assertEquals("", message.getText());

		sets.select(0);
		sets.notifyListeners(SWT.Selection, new Event());
		series.select(new int[] { 0, 1 });
		display.notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Loaded.", message.getText());
		Shell chart = Display.getDefault().getShells()[1];
		XYSeriesCollection data = (XYSeriesCollection) chart(chart).getXYPlot().getDataset();
		assertEquals(Arrays.asList("Target CD (1)", "Target SVD (2)"),
			Arrays.asList(data.getSeriesKey(0), data.getSeriesKey(1)));
		assertNull(data.getSeries(0).getY(20));

		// a new Display replaces the window
		display.notifyListeners(SWT.MouseDown, new Event());
		assertTrue(chart.isDisposed());
		assertEquals(2, Display.getDefault().getShells().length);
	}
}
