import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

// Window beside the main window that holds the log of file processing, hidden until asked for
public class LogWindow extends JDialog {

	private Frame parent;						// main window the log stays beside
	private JTextArea text;						// the log



	// Constructor
	public LogWindow(Frame parent) {
		super(parent, "Log", false);
		this.parent = parent;

		text = new JTextArea(25, 60);
		text.setEditable(false);
		add(new JScrollPane(text));
		pack();

	} // LogWindow



	// Add a time-stamped line to the log; callable from any thread
	public void log(String message, boolean isError) {
		final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + (isError ? " ERROR " : " ") + message + "\n";

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				text.append(line);
			}
		});

	} // log



	// Show the log beside the main window
	public void ensureLogWindowShowing() {
		parentMoved();
		setVisible(true);
		toFront();

	} // ensureLogWindowShowing



	// Keep the log beside the main window
	public void parentMoved() {
		setLocation(parent.getX() + parent.getWidth(), parent.getY());

	} // parentMoved


} // LogWindow
