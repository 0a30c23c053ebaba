package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

/**
 * Two labelled lists: the sets, and the series of the chosen set. Clicks on
 * the lists reach the listeners of this composite.
 */
public class SeriesSelectionComposite extends Composite {
	private Label seriesLabel;

	private List setList, seriesList;

	// ids of the sets, in the order of setList
	private ArrayList<Integer> setIds = new ArrayList<Integer>();

	// the chosen set
	private TSSet set = null;

	/**
	 * @param mode
	 *            1: several series may be chosen
	 * @throws SQLException
	 */
	public SeriesSelectionComposite(Composite parent, int style, int mode)
			throws SQLException {
		super(parent, style);
		setLayout(new GridLayout(2, true));
		new Label(this, SWT.NONE).setText("Sets");
		seriesLabel = new Label(this, SWT.NONE);
		seriesLabel.setText("Time Series");
		setList = new List(this, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		setList.setLayoutData(new GridData(GridData.FILL_BOTH));
		seriesList = new List(this, SWT.BORDER | SWT.V_SCROLL
				| (mode == 1 ? SWT.MULTI : SWT.SINGLE));
		seriesList.setLayoutData(new GridData(GridData.FILL_BOTH));

		ResultSet rs = DBConnection.getConnection().createStatement()
				.executeQuery("SELECT id,name FROM sets ORDER BY id");
		while (rs.next()) {
			setIds.add(rs.getInt(1));
			setList.add(rs.getString(2));
		}
		rs.close();

		setList.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				seriesList.removeAll();
				try {
					set = new TSSet(setIds.get(setList.getSelectionIndex()));
					for (TimeSeries ts : set.getSeries())
						seriesList.add(ts.toString());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		Listener click = new Listener() {
			public void handleEvent(Event event) {
				notifyListeners(SWT.MouseUp, new Event());
			}
		};
		setList.addListener(SWT.MouseUp, click);
		seriesList.addListener(SWT.MouseUp, click);
	}

	/**
	 * Appends text to the label of the series list.
	 */
	public void extendSeriesLabel(String text) {
		seriesLabel.setText(seriesLabel.getText() + " " + text);
	}

	/**
	 * @return the chosen series; empty when none is chosen
	 */
	public TimeSeries[] getChosenMultipleSeries() {
		int[] chosen = seriesList.getSelectionIndices();
		TimeSeries[] series = new TimeSeries[chosen.length];
		for (int i = 0; i < chosen.length; i++)
			series[i] = set.getSeries().get(chosen[i]);
		return series;
	}
}
