import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

// Class that acts as the top of the main tree of the application
public class GeneralConfig {

	// General
	private Value title;						// of the program
	private Value sourceFolder;					// where raw data files come from
	private Value otherFolder;					// for unmatched data files

	private int itemCols;						// number of columns to space out items horizontally

	private List<Sensor> sensors;				// list of sensor groups

	private FormUtils fu;						// utility functions for GUI
	private ConfigFile configFile;				// for collecting data from a config file

	private ActivityMonitor monitor;			// progress of file-processing
	private LogWindow logWindow;				// log of file-processing

	private int dayNr;							// to decide when to delete old files


	// Labels
	private final static String TITLE = "Title:";
	private final static String SOURCE_FOLDER = "Source folder:";
	private final static String OTHER_FILES_FOLDER = "Unmatched files folder:";

	private final static String NR_COLUMNS = "Columns:";

	// Constructor
	public GeneralConfig(ConfigFile config) {
		Calendar rightNow = new GregorianCalendar();
		// Starts at today, so old files are first deleted only after the day of the month changes.
		dayNr = rightNow.get(Calendar.DAY_OF_MONTH);

		configFile = config;

		title = new Value("");
		sourceFolder = new Value("");
		otherFolder = new Value("");

		sensors = new ArrayList<Sensor>();

		fu = new FormUtils(this);

		if (configFile.nrLines() > 0) {
			read();

		} else {
			// An empty config gets a sample group and item. It is rewound so read starts at the
			// top, then stored with all defaults written.
			configFile.newFile();
			configFile.writeToken("Group Name:", "Sample Group", null);
			configFile.writeToken("Item Name:", "Sample Item", null);
			configFile.rewind();
			read();
			store();
		}

	} // GeneralConfig



	// Read data
	public void read() {
		title.setVal(configFile.readToken(TITLE, "Data Manager"));
		sourceFolder.setVal(configFile.readToken(SOURCE_FOLDER, "C:\\"));
		otherFolder.setVal(configFile.readToken(OTHER_FILES_FOLDER, ""));

		itemCols = Integer.parseInt(configFile.readToken(NR_COLUMNS, "2"));
		Sensor sensor = new Sensor();
		// The Sensor whose read returns false is discarded. Each call appends to sensors without
		// clearing them.
		while(sensor.read(configFile)) {
			sensors.add(sensor);
			sensor = new Sensor();
		}

	} // read



	// Write data
	public void write() {
		fu.updateData(true);

		// Written as tokens with empty values so they appear as header lines in the file.
		configFile.writeToken("This file will be automatically overwritten the next time you run the program!", "", "");
		configFile.writeToken("You can make edits to this file when the program is not running", "", "");
		configFile.writeToken("but it is no use to change the layout of this file or add your own comments.", "", "");
		configFile.writeToken("", "", null);
		configFile.writeToken("Uncomment lines to let them take effect", "", "");
		configFile.writeToken("", "", null);

		configFile.writeToken(TITLE, title.getStringVal(), "Data Manager");
		configFile.writeToken(SOURCE_FOLDER, sourceFolder.getStringVal(), "C:\\");
		configFile.writeToken(OTHER_FILES_FOLDER, otherFolder.getStringVal(), "");

		configFile.writeToken(NR_COLUMNS, "" + itemCols, "2");
		configFile.writeln();

		for (Sensor sensor : sensors) {
			sensor.write(configFile);
		}

	} // write



	// Return the title
	public String getTitle() { return title.getStringVal(); }



	// Add item to a panel
	public void addToPanel(final Frame parent) {
		JPanel screenPanel = fu.createGridPanel(null);

		// Create the input panel
		JPanel inputPanel = fu.createGridPanel("Input folders");
		int line = 0;
		fu.addBrowseFolder(inputPanel, SOURCE_FOLDER, sourceFolder, 0, line++);
		fu.addBrowseFolder(inputPanel, OTHER_FILES_FOLDER, otherFolder, 0, line++);
		fu.addPanel(screenPanel, inputPanel, 0, 0);

		// Create the processing panel
		line = 0;
		JPanel processingPanel = fu.createGridPanel("Activity");

		final JButton start = fu.addActionButton(processingPanel, "Start", 1, line);
		JButton viewLog = fu.addActionButton(processingPanel, "View Log", 2, line);

		// The text box takes column 0 of the button row. line++ puts the progress bar on the next
		// row.
		JTextField activity = fu.addTextBox(processingPanel, "", "", new Value(""), false, 0, line++);
		activity.setMinimumSize(new Dimension(200, 20));
		activity.setPreferredSize(new Dimension(200, 20));

		JProgressBar progress = fu.addProgressBar(processingPanel, 0, line);
		progress.setMinimumSize(new Dimension(200, 20));
		progress.setPreferredSize(new Dimension(200, 20));

		fu.addPanel(screenPanel, processingPanel, 1, 0);
		monitor = new ActivityMonitor(progress, activity);
		logWindow = new LogWindow(parent);

		JTabbedPane tabbedPane = new JTabbedPane();
		for (Sensor sensor : sensors) {
			JPanel sensorPanel = new JPanel();
			sensor.addToPanel(sensorPanel, fu, itemCols);
			tabbedPane.addTab(sensor.getName(), sensorPanel);
		} // for

		fu.addPanelEntireRow(screenPanel, tabbedPane, 0, 1);

		parent.add(screenPanel);

		// Inside the anonymous listener, this refers to the listener itself.
		final GeneralConfig generalConfig = this;

		// Trap stop or start button press
		start.addActionListener(new ActionListener() {
			private FileProcessor processor = null;

			public void actionPerformed(ActionEvent event) {
				if (event.getSource() instanceof JButton) {
					// A null processor means idle: the button starts a run. Otherwise it aborts
					// the current one.
					if (processor == null) {
						// Input stays disabled while processing so settings cannot change mid-run.
						fu.enableInput(false);

						fu.updateData(true);
						String message = checkData();
						if (message.length() > 0) {
							messageBox(parent, "Incorrect input", message);
							fu.enableInput(true);

						} else {
							start.setText("Abort");

							logWindow.log("Started", false);
							processor = new FileProcessor(generalConfig, logWindow);
							// This listener also receives the processor's completion event,
							// handled in the FileProcessor branch.
							processor.addActionListener(this);
						}

					} else {
						processor.abort();
						start.setText("Aborting...");
						// Stays disabled until the completion event re-enables it.
						start.setEnabled(false);
					}

				} else if (event.getSource() instanceof FileProcessor) {
					// Finished processing - restore buttons
					String errorMessage = event.getActionCommand();

					// Null, empty or "Ready" counts as success.
					if (errorMessage == null || errorMessage.length() <= 0 || errorMessage.compareTo("Ready") == 0) {
						// Success

					} else {
						// Error
						logWindow.log("Error: " + errorMessage, true);
						messageBox(parent, "Error", errorMessage);
					}

					processor = null;

					logWindow.log("Stopped", false);
					start.setText("Start");
					start.setEnabled(true);
					fu.enableInput(true);
				}
			}
		});

		// Trap view log button press
		viewLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				logWindow.ensureLogWindowShowing();
			}
		});

		// Trap window moved
		parent.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) { }
			public void componentMoved(ComponentEvent e) { logWindow.parentMoved(); }
			public void componentResized(ComponentEvent e) { }
			public void componentShown(ComponentEvent e) { }
		});

	} // addToPanel



	// File processing
	public void processFiles() {
		// Initialise all sensors groups
		for (Sensor sensor : sensors) {
			// Must come before listing, since the filter calls acceptFile, which fills each
			// channel's lists.
			sensor.initFileProcessing();
		}

		// Open a list of the files to process
		monitor.startJob("Reading source folder");
		File sourceDir = new File(sourceFolder.getStringVal());
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				if (file.isDirectory()) {
					return false;

				} else {
					for (Sensor sensor : sensors) {
						// Files claimed by any sensor are left out, so only unmatched files are
						// returned.
						if (sensor.acceptFile(file)) return false;
					}
					return true;
				}
			}
		};
		// Null when the source folder cannot be listed, handled below.
		File unprocessedFiles[] = sourceDir.listFiles(filter);
		monitor.endJob();

		// Process all of the files for all sensor groups
		for (Sensor sensor : sensors) {
			// Sensors are processed before unmatched files are moved.
			sensor.processFiles(monitor, logWindow);
		}

		// Move files for which configuration entries are missing
		if (unprocessedFiles != null) {
			monitor.startJob("Moving unmatched files", unprocessedFiles.length);
			// With no unmatched folder set, unmatched files stay in the source folder.
			if (otherFolder.getStringVal() != null && otherFolder.getStringVal().length() > 0) {
				for (File f : unprocessedFiles) {
					// Create the destination file object
					File destinationFile = new File(new File(otherFolder.getStringVal()), f.getName());

					// Delete any existing file
					if (destinationFile.exists()) {
						destinationFile.delete();
					}

					// Move the file
					boolean success = f.renameTo(destinationFile);
					if (!success) {
						logWindow.log("Could not move " + f.getAbsolutePath() + " to " + otherFolder.getStringVal(), true);
					}
					monitor.work();
				}
			}
			monitor.endJob();

		} else {
			logWindow.log("Could not move unmatched files", true);
		}

		// Once a day, delete old files
		Calendar rightNow = new GregorianCalendar();
		int today = rightNow.get(Calendar.DAY_OF_MONTH);
		// Compares day of month only: a gap of exactly one month between runs goes unnoticed.
		if (today != dayNr) {
			dayNr = today;
			for (Sensor sensor : sensors) {
				sensor.deleteOldFiles(monitor, logWindow);
			}
		}

    } // processFiles



	// Save configuration to file
	public void store() {
		// The file is rebuilt from scratch, so only what write emits is kept.
		configFile.newFile();
		write();
		configFile.store();

	} // store



	// Check data
	private String checkData() {
		// Check source folder exists
		File folder = new File(sourceFolder.getStringVal());
		if (!folder.exists()) {
			return "Please ensure that the source folder exists.";
		}

		// Check unmatched folder exists, if one is set
		folder = new File(otherFolder.getStringVal());
		if (otherFolder.getStringVal().length() > 0 && !folder.exists()) {
			return "Please ensure that the folder for unmatched files exists.";
		}

		// Ensure the input information is valid
		for (Sensor sensor : sensors) {
			String message = sensor.checkData();
			// Stops at the first sensor that reports a problem.
			if (message.length() > 0) return message;
		}

		return "";

	} // checkData



	// Helper function - splash a message box
	private void messageBox(Frame parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);

	} // messageBox


} // GeneralConfig
