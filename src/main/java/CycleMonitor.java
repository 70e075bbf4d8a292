import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Shows a group's latest cycle and how many of its expected files have arrived
public class CycleMonitor {

	private JProgressBar progressBar;			// files of the cycle out of those expected, or null
	private JTextField cycleText;				// the cycle shown
	private int nrExpectedFilesPerCycle;		// for all channels of the group

	private String cycle;						// latest cycle reported
	private int count;							// files reported for that cycle



	// Constructor
	public CycleMonitor(JProgressBar progressBar, JTextField cycleText, int nrExpectedFilesPerCycle) {
		this.progressBar = progressBar;
		this.cycleText = cycleText;
		this.nrExpectedFilesPerCycle = nrExpectedFilesPerCycle;
		cycle = "";
		count = 0;

	} // CycleMonitor



	// Count a file of the group; only a later cycle replaces the one shown
	public void reportFile(File file, DateUtils du) {
		String fileCycle = du.getCycle(file);
		int cmp = fileCycle.compareTo(cycle);

		if (cmp > 0) {
			cycle = fileCycle;
			count = 1;
		} else if (cmp == 0) {
			count++;
		} else {
			return;
		}

		final String text = cycle;
		final int value = count;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				cycleText.setText(text);
				if (progressBar != null) {
					progressBar.setMaximum(nrExpectedFilesPerCycle);
					progressBar.setValue(value);
				}
			}
		});

	} // reportFile


} // CycleMonitor
