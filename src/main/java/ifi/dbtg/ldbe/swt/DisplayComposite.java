package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows the user to choose a time series and display it. There is no functionality
 * for method choose and time series recovered.
 * 
 * Only SWT.
 */
public class DisplayComposite extends Composite {

	
	// display series widget
	SeriesSelectionComposite selectWidg = null;
	
	// button 
	private Button buttonAlign = null;
	
	// to show messages
	private Label label = null;
	
	// the display manager class
	private DisplayManagerSWT display = null;
	
	/**
	 * Stand-alone entry that shows this composite in its own shell.
	 */
	public static void main(String[] args) throws SQLException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(877, 344));
		new DisplayComposite(shell, SWT.NONE);
		shell.open();
		while (!shell.isDisposed()) {
			// Standard SWT event loop: it runs until the shell is closed, then frees the display.
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	/**
	 * This is the default constructor
	 * @throws SQLException 
	 */
	public DisplayComposite(Composite parent, int style) throws SQLException {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @throws SQLException 
	 */
	private void initialize() throws SQLException {
		// gridData4 right-aligns the button. gridData lets the selection widget fill and span both
		// columns.
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.END;
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		gridData.horizontalSpan = 2;
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
		
		// display sets and time series
		selectWidg = new SeriesSelectionComposite(this, SWT.BORDER, 1);
		selectWidg.setLayoutData(gridData);
		selectWidg.extendSeriesLabel("(multiple choise)");
		
		// Any click on the selection area clears the last message.
		selectWidg.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				// clear the text
				label.setText("");
			}
		});

		// add button
		buttonAlign = new Button(this, SWT.NONE);
		buttonAlign.setText("Display");
		buttonAlign.setLayoutData(gridData4);
		buttonAlign.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// check whether an item is selected or not
				TimeSeries ts[]=selectWidg.getChosenMultipleSeries();
				// With nothing chosen, a red prompt is shown and no window is opened.
				if (ts.length==0) {
					label.setForeground(DisplayComposite.this.getDisplay().getSystemColor(SWT.COLOR_RED));
					label.setText("Choose the Set and the Time Series");
					label.setVisible(true);
				}
				else {
					label.setForeground(DisplayComposite.this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					label.setVisible(true);
					label.setText("Loading...");
					
					// display the chosen series
					try {						
						// Only one display window is kept: the previous one is closed before a new
						// one opens.
						if (display!=null) {
							display.dispose();
						}
						
						// open the frames for charts
						display=new DisplayManagerSWT(ts);
						// This is reached only if the constructor returned without an exception.
						label.setText("Loaded.");
						
					} catch (SQLException e) {
						label.setText("Connection problem");
						e.printStackTrace();
					} catch (NotMatchingSizeException e) {
						label.setText("Loading failed");
						e.printStackTrace();
					} catch (InterpolationException e) {
						label.setText("Loading failed");
						e.printStackTrace();
					} catch (IndexOutOfMatrixBoundariesException e) {
						label.setText("Loading failed");
						e.printStackTrace();
					}					
				}
			}
		});

		// show messages
		label =
			new Label(this, SWT.SHADOW_NONE);
		label.setBounds(10, 10, 120, 60);
		label.setText("Choose the Set and the Time Series");
		// Hidden until the first message is shown.
		label.setVisible(false);
	}
}
