import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Shows the job the processing thread is doing and how far it has got
public class ActivityMonitor {

	private JProgressBar progressBar;			// steps done out of the total
	private JTextField activityText;			// description of the job
	private int done;							// steps done in the current job



	// Constructor
	public ActivityMonitor(JProgressBar progressBar, JTextField activityText) {
		this.progressBar = progressBar;
		this.activityText = activityText;

	} // ActivityMonitor



	// Start a job of unknown size
	public void startJob(String description) {
		show(description, 0, 0, true);

	} // startJob



	// Start a job of a known number of steps
	public void startJob(String description, int total) {
		done = 0;
		show(description, 0, total, false);

	} // startJob



	// One step of the job is done
	public void work() {
		done++;
		show(null, done, -1, false);

	} // work



	// The job is over
	public void endJob() {
		show("", 0, 0, false);

	} // endJob



	// Helper method - update the components on the event thread; null text and a negative total keep them
	private void show(final String description, final int value, final int total, final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (description != null) activityText.setText(description);
				if (total >= 0) progressBar.setMaximum(total);
				progressBar.setValue(value);
				progressBar.setIndeterminate(indeterminate);
			}
		});

	} // show


} // ActivityMonitor
