import java.awt.Container;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * A group of related channels, read from and written to a config file,
 * whose files are moved to a common destination folder.
 */

public class Sensor
{
	/**
	 * Constant names double as config file text. read parses them with Duration.valueOf, and write
	 * stores toString, which for these constants is the name. FOREVER turns off deleteOldFiles.
	 */
	public enum Duration { ONE_DAY, TWO_DAYS, ONE_WEEK, ONE_MONTH, FOREVER, DELETE_IMMEDIATELY };

	private String name;							/// name of sensor eg groupA
	private String description;						/// text description eg Group A
	private int datePosition;						/// data position of date in filenames
	private int fileIdPosition;						/// position of file id within file name
	private Value dataFolder;						/// location to move data files to
	private Value datedFolders;						/// true if destination files sorted into date based subfolder
	private Value missingDataFile;					/// location to send record of missing data
	private Value durationOfStorage;				/// period files are kept before they are deleted

	private List<Channel> channels;					/// all channels belonging to this sensor

	private DateUtils du;							/// object with methods to get nextDate etc
	private CycleMonitor cycleMonitor;

	// config file tags

	private static final String NAME = "Group Name:";
	private static final String DESCRIPTION = "Description:";
	private static final String DATE_POSITION = "Date position:";
	private static final String FILEID_POSITION = "File id position:";
	private static final String DATA_FOLDER = "Destination folder:";
	private static final String DATED_FOLDERS = "Dated folders:";
	private static final String MISSING_DATA_FILE = "Missing data log:";
	private static final String DURATION_OF_STORAGE = "Duration of storage:";

	/**
	 * Default constructor creates empty sensor
	 */

	public Sensor()
	{
		channels = new ArrayList<Channel>();

		// Each Value is built with the constructor for the kind it will hold: String for the
		// paths, Boolean for the flag, Object for the duration. Value routes later setters and
		// getters by which of its fields are non-null.
		dataFolder = new Value("");
		datedFolders = new Value(false);
		missingDataFile = new Value("");
		durationOfStorage = new Value(Duration.FOREVER);
	}

	/**
	 * @return number of files expected to be recieved each cycle for this sensor
	 */

	public int nrExpectedFilesPerCycle()
	{
		int result = 0;
		for (Channel channel : channels)
			result += channel.nrExpectedFilesPerCycle();

		return result;
	}

	/**
	 * @return name of Sensor
	 */

	public String getName()
	{
		return name;
	}

	/**
	 * @param configFile config file to read sensor from
	 * @return true if a sensor was successfully read
	 */

	public boolean read(ConfigFile configFile)
	{
		// The default doubles as the end marker. When the tag yields no_more_sensors, nothing else
		// is read and false is returned, so a group literally named that also ends the list.
		name = configFile.readToken(NAME, "no_more_sensors");

		if (name.compareTo("no_more_sensors") != 0)
		{
			description = configFile.readToken(DESCRIPTION, name);

			// parseInt throws NumberFormatException on non-numeric text. These defaults must match
			// the ones passed in write.
			datePosition = Integer.parseInt(configFile.readToken(DATE_POSITION, "46"));
			fileIdPosition = Integer.parseInt(configFile.readToken(FILEID_POSITION, "36"));

			dataFolder.setVal(configFile.readToken(DATA_FOLDER, ""));
			// Only yes, in any letter case, gives true; any other text, such as true, gives false.
			datedFolders.setVal(configFile.readToken(DATED_FOLDERS, "yes").compareToIgnoreCase("yes") == 0);
			missingDataFile.setVal(configFile.readToken(MISSING_DATA_FILE, ""));
			// The text must be an exact Duration constant name, or valueOf throws
			// IllegalArgumentException.
			durationOfStorage.setVal(Duration.valueOf(configFile.readToken(DURATION_OF_STORAGE, Duration.FOREVER.toString())));

			// read all channels in this sensor

			for (Channel channel = new Channel(name); channel.read(configFile); channel = new Channel(name))
				channels.add(channel);

			// Channels read in the loop are appended to any already held, so reading twice into
			// one Sensor accumulates them. The Channel whose read failed is dropped. A sensor with
			// no channels still counts as read.
			return true;
		}

		return false;
	}

	/**
	 * Write out this sensor and all its child channels to a config file
	 * @param configFile config file to write sensor to
	 */

	public void write(ConfigFile configFile)
	{
		configFile.writeToken(NAME, name, null);
		// The third arguments repeat the defaults used by read; keep both in step.
		configFile.writeToken(DESCRIPTION, description, name);
		configFile.writeToken(DATE_POSITION, "" + datePosition, "46");
		configFile.writeToken(FILEID_POSITION, "" + fileIdPosition, "36");
		configFile.writeToken(DATA_FOLDER, dataFolder.getStringVal(), "");
		// Written as yes or no because read recognizes only yes.
		configFile.writeToken(DATED_FOLDERS, (datedFolders.getBoolVal()) ? "yes" : "no", "yes");
		configFile.writeToken(MISSING_DATA_FILE, missingDataFile.getStringVal(), "");
		configFile.writeToken(DURATION_OF_STORAGE, durationOfStorage.getObjectVal().toString(), Duration.FOREVER.toString());

		configFile.writeln();

		for (Channel channel : channels)
			channel.write(configFile);
	}

	/**
	 * Add all the GUI components that go to make this sensor to a panel
	 * @param panel panel to add all the GUI components of this sensor to
	 * @param fu to assist in the creation of form components
	 * @param cols number of columns the channels of this sensor are spread across
	 */

	public void addToPanel(Container panel, FormUtils fu, int cols)
	{
		// create grid style panel

		JPanel sensorPanel = fu.createGridPanel(description);

		// add sensor fields

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());

		int ypos = 0;
		fu.addBrowseFolder(inputPanel, DATA_FOLDER, dataFolder, 0, ypos);
		// Post-increment: the check box shares row 0 with the folder browser, at column 3, and the
		// next fields go on rows 1 and 2.
		fu.addCheckBox(inputPanel, DATED_FOLDERS, datedFolders, 3, ypos++);
		fu.addBrowseFile(inputPanel, MISSING_DATA_FILE, missingDataFile, 0, ypos++);
		fu.addComboBox(inputPanel, DURATION_OF_STORAGE, durationOfStorage, Duration.values(), 0, ypos++);
		fu.addPanel(sensorPanel, inputPanel, 0, 0);

		// progress panel: text and bar showing the status of this sensor's data captured over the current cycle

		// put progress bar and cycle name in a panel

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new GridBagLayout());

		int nrExpectedFilesPerCycle = nrExpectedFilesPerCycle();
		// With more than one expected file per cycle, the text shows the current cycle and a
		// progress bar is added. Otherwise there is no bar, and CycleMonitor receives null.
		JTextField currentCycleText = fu.addTextBox(progressPanel, (nrExpectedFilesPerCycle > 1) ? "Current cycle:" : "Last cycle:",
				"", new Value(""), false, 0, 0);
		JProgressBar progressBar = (nrExpectedFilesPerCycle > 1) ? fu.addProgressBar(progressPanel, 1, 1) : null;

		fu.addPanel(sensorPanel, progressPanel, 1, 0);

		// create object that monitors the cycle

		cycleMonitor = new CycleMonitor(progressBar, currentCycleText, nrExpectedFilesPerCycle);

		// add items

		if (channels != null && channels.size() > 0)
		{
			JPanel channelPanel = fu.createGridPanel("Items");

			int channelNr = 0;

			// create a GUI channel item of each channel item

			for (Channel channel : channels)
			{
				// Channels fill the grid row by row; with cols = 3, channel 4 sits at x 1, y 1.
				// cols must be positive or this throws ArithmeticException.
				int channelXpos = channelNr % cols;
				int channelYpos = channelNr / cols;

				channel.addToPanel(channelPanel, fu, channelXpos, channelYpos);

				channelNr++;
			}

			// Row 1 spans beneath the input and progress panels, which both sit on row 0.
			fu.addPanelEntireRow(sensorPanel, channelPanel, 0, 1);
		}

		panel.add(sensorPanel);
	}

	/**
	 * Allow this sensor and all its child channels to prepare for the processing of new files
	 */

	public void initFileProcessing()
	{
		// acceptFile and processFiles use this du. processFiles clears it, so this must run again
		// before each batch.
		du = new DateUtils(datePosition, (Duration)durationOfStorage.getObjectVal());

		for (Channel channel : channels)
			channel.initFileProcessing();
	}

	/**
	 * See is newly arived file is recognized by any of chils channels
	 * @param file recently arrived file
	 * @return true if a channel recognizes file and hence accepts it
	 */

	public boolean acceptFile(File file)
	{
		for (Channel channel : channels)
			if (channel.acceptFile(file, du, fileIdPosition))
				return true;

		return false;
	}

	/**
	 * Let every channel process its received files into the data folder,
	 * recording missing data in the missing data log.
	 */

	public void processFiles(ActivityMonitor activityMonitor, LogWindow logWindow)
	{
		Logfile log = new Logfile(missingDataFile.getStringVal());

		// cycleMonitor is set only by addToPanel, so it is null here until the panel has been
		// built.
		for (Channel channel : channels)
			channel.processFiles(dataFolder.getStringVal(), du, datedFolders.getBoolVal(), cycleMonitor, activityMonitor, log, logWindow);

		du = null;
	}

	/**
	 * Delete files from data folder that are older than the duration of storage.
	 * Do this by starting at root and recursively working into subfolders.
	 * Only delete subfolders that are empty after files deleted.
	 * @param activityMonitor provide a call back for verification that the system is still alive
	 * @param logWindow to report any errors
	 */

	public void deleteOldFiles(ActivityMonitor activityMonitor, LogWindow logWindow)
	{
		// A local DateUtils leaves the field du untouched by a deletion run; it is final so the
		// filter can capture it.
		final DateUtils du = new DateUtils(datePosition, (Duration)durationOfStorage.getObjectVal());

		// FOREVER keeps everything, so nothing is listed or deleted.
		if (durationOfStorage.getObjectVal() != Duration.FOREVER)
		{
			activityMonitor.startJob(name + ": Deleting old files");

			File data = new File(dataFolder.getStringVal());

			// find all files belonging to a channel that are old

			FilenameFilter fileFilter = new FilenameFilter()
			{
				public boolean accept(File parent, String fileName)
				{
					File file = new File(parent, fileName);

					// The first channel that owns the file decides. Files no channel owns are
					// never deleted.
					for (Channel channel : channels)
						if (channel.isMyFile(file))
							return du.fileIsOld(file);

					return false;
				}
			};

			// find all folders (and subfolders as recursively explored)

			FilenameFilter folderFilter = new FilenameFilter()
			{
				public boolean accept(File parent, String fileName)
				{
					File file = new File(parent, fileName);

					if (file.isDirectory())
						return true;

					return false;
				}
			};

			deleteRecursively(fileFilter, folderFilter, data, data, logWindow);

			activityMonitor.endJob();
		}
	}

	/**
	 * Delete all files that match a given pattern within a root folder and any subfolders it includes.
	 * @param fileFilter returns true if file is to be deleted
	 * @param folderFilter returns true if folder is to be examined (and any subfolders) -- simply returns all folders in this version
	 * @param folder folder to start deleting data from, within a root folder
	 * @param rootFolder root folder that does not get deleted itself, if it is not the same as folder
	 * @param logWindow to report any errors
	 */

	private void deleteRecursively(FilenameFilter fileFilter, FilenameFilter folderFilter, File folder, File rootFolder, LogWindow logWindow)
	{
		// handle all subfolders recursively

		File[] folders = folder.listFiles(folderFilter);

		// Subfolders go first so that a folder emptied by its children can be removed in the same
		// pass. listFiles gives null when the folder cannot be read.
		if (folders != null)
			for (File f : folders)
				deleteRecursively(fileFilter, folderFilter, f, rootFolder, logWindow);

		else
			logWindow.log("Could not read subfolders in " + folder.getAbsolutePath(), true);

		// delete all the files in this folder

		File[] listFiles = folder.listFiles(fileFilter);

		if (listFiles != null && listFiles.length > 0)
			for (File file : listFiles)
			{
				boolean success = file.delete();

				if (!success)
					logWindow.log("Could not delete " + file.getAbsolutePath(), true);
			}

		// if this folder is not the root folder see if it now might be empty
		// don't delete the root folder even if it is empty

		if (folder.compareTo(rootFolder) != 0)
		{
			// This listing is unfiltered, so any remaining entry, including files no channel owns,
			// keeps the folder. An unreadable folder is still tried, and a failed delete is only
			// logged.
			listFiles = folder.listFiles();

			if (listFiles == null || listFiles.length == 0)
			{
				boolean success = folder.delete();

				if (!success)
					logWindow.log("Could not delete " + folder.getAbsolutePath(), true);
			}
		}
	}

	/**
	 * See if the data folder exists and all channel data is present
	 * @return an empty string if everything is OK and an error message in caase of an error.
	 */

	public String checkData()
	{
		String msg;

		if (!(new File(dataFolder.getStringVal())).exists())
			return name + ": Ensure that the destination folder exists.";

		// check location for missing data file makes sense

		File file = new File(missingDataFile.getStringVal());

		// A path naming an existing folder is rejected, while a path to a file not yet created is
		// accepted.
		if (file.isDirectory())
			return name + ": Please enter a proper missing data log file.";

		// a file name without a directory part has no parent and lives in the current directory
		File parentFile = file.getParentFile();

		if (parentFile != null && !parentFile.exists())
			return name + ": Please ensure the directory to place the missing data log file exists.";

		// The first channel message is returned; an empty string means that channel is fine.
		for (Channel channel : channels)
			if ((msg = channel.checkData()).length() > 0)
				return msg;

		return "";
	}
}
