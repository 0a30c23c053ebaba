package ifi.dbtg.ldbe.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * A {@link ScrollableXYPlotComposite} with buttons that move the window to
 * the previous / next block of missing values.
 */
public class ScrollableXYPlotMVBrowseComposite extends ScrollableXYPlotComposite {

	public ScrollableXYPlotMVBrowseComposite(Composite parent, int style,
			XYSeriesCollection dataset, NumberAxis yAxis, NumberAxis xAxis,
			XYLineAndShapeRenderer renderer, long lastTs,
			List<ChartComposite> plots, final List<Integer[]> mvBlocks) {
		super(parent, style, dataset, yAxis, xAxis, renderer, lastTs, plots);
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new RowLayout());

		Button previous = new Button(buttons, SWT.NONE);
		previous.setText("Previous MV block");
		previous.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// the last block that starts before the window
				for (int i = mvBlocks.size() - 1; i >= 0; i--)
					if (mvBlocks.get(i)[0] < getStart()) {
						moveTo(mvBlocks.get(i)[0]);
						return;
					}
			}
		});

		Button next = new Button(buttons, SWT.NONE);
		next.setText("Next MV block");
		next.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// the first block that starts after the window start
				for (Integer[] block : mvBlocks)
					if (block[0] > getStart()) {
						moveTo(block[0]);
						return;
					}
			}
		});
	}
}
