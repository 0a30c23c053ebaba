package ifi.dbtg.ldbe.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * A chart of series with a slider that moves a window of the time axis over
 * 0..lastTs, on this chart and on every chart of <code>plots</code>.
 */
public class ScrollableXYPlotComposite extends Composite {
	/**
	 * the charts moved with this one
	 */
	protected List<ChartComposite> plots;

	/**
	 * width of the visible part of the time axis
	 */
	protected long window;

	private ChartComposite chart;

	private Slider slider;

	public ScrollableXYPlotComposite(Composite parent, int style,
			XYSeriesCollection dataset, NumberAxis yAxis, NumberAxis xAxis,
			XYLineAndShapeRenderer renderer, long lastTs,
			List<ChartComposite> plots) {
		super(parent, style);
		this.plots = plots;
		setLayout(new GridLayout());
		chart = new ChartComposite(this, SWT.NONE, new JFreeChart(
				new XYPlotComposite(dataset, yAxis, xAxis, renderer, lastTs)), true);
		chart.setLayoutData(new GridData(GridData.FILL_BOTH));

		window = Math.max(1, lastTs / 4);
		slider = new Slider(this, SWT.HORIZONTAL);
		slider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		slider.setValues(0, 0, (int) lastTs, (int) window, 1, (int) window);
		slider.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				moveTo(slider.getSelection());
			}
		});
		moveTo(0);
		setSize(900, 560);
	}

	/**
	 * @return the first timestamp shown
	 */
	public long getStart() {
		return slider.getSelection();
	}

	/**
	 * Shows the time axis from start on, on this chart and on every chart of
	 * <code>plots</code>.
	 */
	public void moveTo(long start) {
		slider.setSelection((int) start);
		chart.getChart().getXYPlot().getDomainAxis()
				.setRange(getStart(), getStart() + window);
		for (ChartComposite plot : plots)
			plot.getChart().getXYPlot().getDomainAxis()
					.setRange(getStart(), getStart() + window);
	}
}
