import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// Starts the program: the window edits the config file and runs the file processing
public class DataManager {

	// Start with the config file given, or DataManager.cfg in the working directory
	public static void main(String[] args) {
		String fileName = (args.length > 0) ? args[0] : "DataManager.cfg";
		final GeneralConfig generalConfig = new GeneralConfig(new ConfigFile(fileName));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(generalConfig.getTitle());
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				// Settings edited in the window are saved when it closes
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						generalConfig.store();
						System.exit(0);
					}
				});
				generalConfig.addToPanel(frame);
				frame.pack();
				frame.setVisible(true);
			}
		});

	} // main


} // DataManager
