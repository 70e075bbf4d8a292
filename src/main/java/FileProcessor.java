import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

// Processes files in a background thread, pass after pass, until aborted or a pass fails
public class FileProcessor implements Runnable {

	private final static long PAUSE = 1000;	// milliseconds between passes, while files keep arriving

	private GeneralConfig generalConfig;		// does the passes
	private boolean aborted;					// set by abort, seen after the pass under way
	private List<ActionListener> listeners;		// told when processing has ended



	// Constructor - starts processing
	public FileProcessor(GeneralConfig generalConfig, LogWindow logWindow) {
		this.generalConfig = generalConfig;
		listeners = new CopyOnWriteArrayList<ActionListener>();

		new Thread(this, "FileProcessor").start();

	} // FileProcessor



	// Add a listener for the end of processing
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);

	} // addActionListener



	// Stop after the pass under way
	public synchronized void abort() {
		aborted = true;
		notifyAll();

	} // abort



	// Helper method - wait between passes; return false once aborted
	private synchronized boolean pause() throws InterruptedException {
		if (!aborted) wait(PAUSE);
		return !aborted;

	} // pause



	// The processing thread
	public void run() {
		String result = "Ready";

		try {
			do {
				generalConfig.processFiles();
			} while (pause());

		} catch (Exception e) {
			result = (e.getMessage() != null && e.getMessage().length() > 0) ? e.getMessage() : e.toString();
		}

		// Listeners are told on the event thread, after the one that started this has added itself
		final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, result);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (ActionListener listener : listeners) {
					listener.actionPerformed(event);
				}
			}
		});

	} // run


} // FileProcessor
