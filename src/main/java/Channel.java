import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

// Represents a single channel and the methods for processing it
public class Channel {

	// General
	private String name;						// of this channel
	/**
	 * Prefixed with ":" to this channel's name in log, progress and validation messages.
	 */
	private String parentName;					// of the station

	private String filePrefix;					// that specifies which data files belongs to this channel

	private Value processChannel;				// yes/no to process files from this channel
	private int nrOfSegments;					// how many files/segments to expect for this channel
	private Value segmentsToStore;				// which segments to store
	private int timesPerDay;					// how many separate times per day a new set of segments is available
	private int minutesBetweenCycles;			// number of minutes that is between cycles of this channel
	private Value timesToStore;					// which times of the day to store segments for

	private List<File> filesToProcess;			// files to process in this cycle
	private List<File> filesToDelete;			// files to delete in this cycle
	private List<String> times;					// times to store in this cycle
	private List<Integer> segmentNrs;			// segments to store in this cycle

	private String currentCycle;				// current cycle that is being processed
	private int countSegments;					// number of segments seen for this channel in this cycle

	// Labels
	private final static String CHANNEL_NAME = "Item Name:";

	private final static String CHANNEL_PATTERN = "Pattern:";

	private final static String SEGMENTS_PER_CHANNEL = "Expected segments:";
	private final static String PROCESS_CHANNEL = "Process:";
	private final static String SEGMENTS_TO_STORE = "Segments to store:";
	private final static String FRAMES_PER_DAY = "Times per day:";
	private final static String FRAMES_TO_STORE = "Times to store:";



	// Constructor
	public Channel(String group) {
		// Defaults here match the defaults passed to readToken in read.
		parentName = group;

		processChannel = new Value(false);
		timesToStore = new Value("all");
		segmentsToStore = new Value("all");

		currentCycle = "";
		countSegments = 0;

	} // Channel



	// Read data
	public boolean read(ConfigFile configFile) {
		// A missing name token yields the sentinel, and false is returned to end the list of
		// channels.
		name = configFile.readToken(CHANNEL_NAME, "no_more_channels");
		if (name.compareTo("no_more_channels") != 0) {
			filePrefix = configFile.readToken(CHANNEL_PATTERN, "");

			processChannel.setVal(configFile.readToken(PROCESS_CHANNEL, "yes").compareToIgnoreCase("yes") == 0);
			// Integer.parseInt throws NumberFormatException if this entry is not a whole number.
			timesPerDay = Integer.parseInt(configFile.readToken(FRAMES_PER_DAY, "0"));
			timesToStore.setVal(configFile.readToken(FRAMES_TO_STORE, "all"));
			nrOfSegments = Integer.parseInt(configFile.readToken(SEGMENTS_PER_CHANNEL, "0"));
			segmentsToStore.setVal(configFile.readToken(SEGMENTS_TO_STORE, "all"));

			// Integer minutes per cycle, e.g. 96 times per day gives 1440/96 = 15 and 7 gives 205.
			// Zero turns off missing-cycle checks and avoids division by zero.
			minutesBetweenCycles = (timesPerDay > 0) ? (60*24/timesPerDay) : 0;

			return true;
		} else {
			return false;
		}

	} // read



	// Write data
	public void write(ConfigFile configFile) {
		// Each third argument equals the default readToken uses for the same label in read.
		configFile.writeToken(CHANNEL_NAME, name, null);
		configFile.writeToken(CHANNEL_PATTERN, filePrefix, "");

		configFile.writeToken(PROCESS_CHANNEL, processChannel.getBoolVal() ? "yes" : "no", "yes");
		configFile.writeToken(FRAMES_PER_DAY, "" + timesPerDay, "0");
		configFile.writeToken(FRAMES_TO_STORE, timesToStore.getStringVal(), "all");
		configFile.writeToken(SEGMENTS_PER_CHANNEL, "" + nrOfSegments, "0");
		configFile.writeToken(SEGMENTS_TO_STORE, segmentsToStore.getStringVal(), "all");
		configFile.writeln();

	} // write



	// Add item to a panel
	public void addToPanel(Container panel, FormUtils fu, int xpos, int ypos) {
		JPanel itemPanel = fu.createGridPanel(name);

		int gridLine = 0;
		// The boxes below only appear when there is more than one time or segment to choose from.
		fu.addCheckBox(itemPanel, PROCESS_CHANNEL, processChannel, 0, gridLine++);

		if (timesPerDay > 1) {
			// Drops the label's trailing colon, e.g. "Which of the 96 times per day to store".
			String tTip = "Which of the " + timesPerDay + " " + FRAMES_PER_DAY.substring(0, FRAMES_PER_DAY.length() - 1).toLowerCase() + " to store";
			fu.addTextBox(itemPanel, FRAMES_TO_STORE, tTip, timesToStore, true, 0, gridLine++);
		}

		if (nrOfSegments > 1) {
			String sTip = "Which of the " + nrOfSegments + " " + SEGMENTS_PER_CHANNEL.substring(0, SEGMENTS_PER_CHANNEL.length() - 1).toLowerCase() + " to store";
			fu.addTextBox(itemPanel, SEGMENTS_TO_STORE, sTip, segmentsToStore, true, 0, gridLine++);
		}

		fu.addPanel(panel, itemPanel, xpos, ypos);

	} // addToPanel



	// Initialise in preparation for determining which files to process in this cycle
	public void initFileProcessing() {
		filesToProcess = new ArrayList<File>();
		filesToDelete = new ArrayList<File>();

		// Determine which times to store in this cycle
		if (timesToStore.getStringVal().compareToIgnoreCase("all") == 0) {
			// Null stands for "all": acceptFile then skips the time check.
			times = null;
		} else {
			times = new ArrayList<String>();
			// Comma-separated with optional spaces, e.g. "1300, 1315" gives "1300" and "1315".
			// Entries are matched exactly against du.getTime, so their format must match it.
			String[] tokens = timesToStore.getStringVal().split("\\s*,\\s*");
			if (tokens != null) {
				for (int t = 0; t < tokens.length; t++) {
					times.add(tokens[t]);
				} // for
			}
		}

		// Determine which segments to store in this cycle
		if (segmentsToStore.getStringVal().compareToIgnoreCase("all") == 0) {
			segmentNrs = null;
		} else {
			segmentNrs = new ArrayList<Integer>();
			String[] tokens = segmentsToStore.getStringVal().split("\\s*,\\s*");
			if (tokens != null) {
				for (int s = 0; s < tokens.length; s++) {
					// Throws on a non-numeric entry; checkData rejects such input first.
					segmentNrs.add(Integer.parseInt(tokens[s]));
				} // for
			}
		}

	} // initFileProcessing



	// Helper method
	private int getSegmentNr(File file, int fileIdPosition) {
		// The segment number is the six characters starting at fileIdPosition, e.g. "000003" gives
		// 3. Short names throw StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException.
		return Integer.parseInt(file.getName().substring(fileIdPosition, fileIdPosition + 6));

	} // getSegmentNr



	// Check whether to process or delete a given file
	public boolean acceptFile(File file, DateUtils du, int fileIdPosition) {
		// Requires initFileProcessing first, since the lists are filled here.
		if (isMyFile(file)) {
			// && binds tighter than ||: delete if the time is not wanted, the file is old, or the
			// segment is not wanted. getSegmentNr is only called when a segment list exists.
			if (times != null && !times.contains(du.getTime(file)) ||
				du.fileIsOld(file) ||
				segmentNrs != null && !segmentNrs.contains(getSegmentNr(file, fileIdPosition))) {
				filesToDelete.add(file);
			} else {
				filesToProcess.add(file);
			}
			// True for both deleted and processed files: the file belongs to this channel and is
			// not unmatched.
			return true;
		}

		return false;

	} // acceptFile



	// Checks whether my file
	public boolean isMyFile(File file) {
		// A channel with processing off never claims files. An empty prefix matches every name.
		if (processChannel.getBoolVal() && file.getName().startsWith(filePrefix)) {
			return true;

		} else {
			return false;
		}

	} // isMyFile



	// Move files to the central archive or otherwise process them accordingly
	public void processFiles(String dataFolder, final DateUtils du, boolean datedFolders, CycleMonitor cycleMonitor,
							 ActivityMonitor monitor, Logfile log, LogWindow logWindow) {
		// The selections are only needed while files are being accepted.
		times = null;
		segmentNrs = null;
		monitor.startJob(parentName + ":" + name + ": Processing ...", filesToProcess.size() + filesToDelete.size());

		List<File> filesToReport = new ArrayList<File>();
		filesToReport.addAll(filesToProcess);
		filesToReport.addAll(filesToDelete);
		// Sorted by cycle date-time, then path, because logMissing only moves forward to a later
		// cycle.
		Collections.sort(filesToReport, new Comparator<File>() {
			// Compare the cycle date & time, to ensure that all of the files for each channel are presented in order
			public int compare(File f1, File f2) {
				int cmp = du.getFileDateTime(f1).compareTo(du.getFileDateTime(f2));
				if (cmp != 0) return cmp;
				return f1.compareTo(f2);
			}
		} );

		// Report details of the files received to the cycle monitor, before deleting or moving files
		for (File file : filesToReport) {
			// Identify any missing cycles or segments
			if (minutesBetweenCycles > 0 || nrOfSegments > 0) {
				// Reporting must happen while the files are still at their source paths.
				logMissing(file, du, minutesBetweenCycles, log, logWindow);
			}
			cycleMonitor.reportFile(file, du);
		}

		// Delete files
		for (File file : filesToDelete) {
			boolean success = file.delete();
			if (!success) {
				logWindow.log("Could not delete " + file.getAbsolutePath(), true);
			}
			monitor.work();
		}
		// acceptFile must not run again until initFileProcessing has rebuilt the lists.
		filesToDelete = null;

		// Move files
		for (File file : filesToProcess) {
			File destinationDir;

			if (datedFolders) {
				destinationDir = new File(dataFolder, du.getDatedFolder(file));
			}
			else {
				destinationDir = new File(dataFolder);
			}
			// A failed mkdirs shows up as a failed rename below.
			destinationDir.mkdirs();

			// Create the destination file object
			File destinationFile = new File(destinationDir, file.getName());

			// Delete any existing file
			if (destinationFile.exists()) {
				// File.renameTo may fail when the target exists on some platforms, so it is
				// removed first.
				destinationFile.delete();
			}

			// Move the file
			boolean success = file.renameTo(destinationFile);
			if (!success) {
				logWindow.log("Could not move " + file.getAbsolutePath() + " to " + destinationDir, true);
			}
			// One work step per file, matching the total passed to startJob.
			monitor.work();
		}
		monitor.endJob();
		filesToProcess = null;

	} // processFiles



	// Helper method
	private void logMissing(File file, DateUtils du, int minutesBetweenCycles, Logfile log, LogWindow logWindow) {
		String cycle = du.getCycle(file);

		// Start a new cycle if necessary
		if (currentCycle != null && currentCycle.length() > 0) {
			// String comparison, so cycle strings must sort chronologically. An equal or earlier
			// cycle is counted into the current one.
			if (cycle.compareTo(currentCycle) > 0) {
				// Process old cycle

				// Check if any expected segments are missing
				if (countSegments < nrOfSegments) {
					String description = "Missing " + (nrOfSegments - countSegments) + " segment(s) for " + parentName + ":" + name + " at cycle " + currentCycle;
					log.log(description, logWindow);
				}
				// The file that opens the new cycle is counted below, making the count 1.
				countSegments = 0;

				// Check if any expected cycles are missing
				if (minutesBetweenCycles > 0) {
					// E.g. a 45-minute gap with 15-minute cycles gives 45/15 - 1 = 2 missing
					// cycles.
					int missingCycles = (du.diffInMins(file, currentCycle) / minutesBetweenCycles) - 1;
					if (missingCycles > 0) {
						String description = "Missing " + missingCycles + " cycle(s) for " + parentName + ":" + name + " after cycle " + currentCycle;
						log.log(description, logWindow);
					}
				}

				currentCycle = cycle;
			}

		} else {
			currentCycle = cycle;
		}

		// Count the segment
		countSegments += 1;

	} // logMissing



	// Return the number of files expected from this channel per cycle
	public int nrExpectedFilesPerCycle() {
		return nrOfSegments;

	} // nrExpectedFilesPerCycle



	// Check data
	public String checkData() {
		// Note that checking that file pattern prefixes do not overlap is not handled here

		String violatingItem = parentName + ":" + name;

		// An empty entry gets its own message; split would otherwise give one empty token and a
		// parse failure.
		if (segmentsToStore.getStringVal().length() == 0) {
			return (violatingItem + ": Please enter at least one segment to store, or 'all'");

		} else if (segmentsToStore.getStringVal().compareToIgnoreCase("all") != 0) {
			// Check segments to store is valid

			try {
				// Parse the segments to store and check them against the number of expected segments
				String[] tokens = segmentsToStore.getStringVal().split("\\s*,\\s*");
				if (tokens != null && tokens.length > 0) {
					for (int s = 0; s < tokens.length; s++) {
						// Check segment number is valid
						int seg = Integer.parseInt(tokens[s]);
						// Valid range is 1..nrOfSegments; with nrOfSegments 0 only "all" passes.
						if (seg < 1) {
							return (violatingItem + ": The minimum segment number possible is 1.");
						} else if (seg > nrOfSegments) {
							return (violatingItem + ": The maximum segment number possible is " + nrOfSegments + ".");
						}
					} // for

				} else {
					return (violatingItem + ": Failed to understand the segments to store. Please enter 'all' or a comma-separated list of the segment numbers to store.");
				}

			} catch (Exception e) {
				// Catches the NumberFormatException from a non-numeric token, e.g. "1,,2".
				return (violatingItem + ": Failed to understand the segments to store. Please enter 'all' or a comma-separated list of the segment numbers to store.");
			}
		}

		if (timesToStore.getStringVal().length() == 0) {
			return (violatingItem + ": Please enter at least one time to store, or 'all'");

		} else if (timesToStore.getStringVal().compareToIgnoreCase("all") != 0) {
			// Check times to store is valid

			try {
				// Parse the times to store to check they are valid
				String[] tokens = timesToStore.getStringVal().split("\\s*,\\s*");
				if (tokens != null && tokens.length > 0) {
					for (int t = 0; t < tokens.length; t++) {
						// Check time is valid
						if (tokens[t].length() != 4) {
							return (violatingItem + ": Failed to understand the times to store. Please enter 'all' or a comma-separated list of four-digit times to store (e.g. 1300,1315,1330).");
						}
						int hour = Integer.parseInt(tokens[t].substring(0, 2));
						int min = Integer.parseInt(tokens[t].substring(2));
						if (hour < 0 || hour > 23) {
							return (violatingItem + ": The hours can be between 00 and 23.");
						} else if (min < 0 || min > 59) {
							return (violatingItem + ": The minutes can be between 00 and 59.");
						}

					} // for

				} else {
					return (violatingItem + ": Failed to understand the times to store. Please enter 'all' or a comma-separated list of four-digit times to store (e.g. 1300,1315,1330).");
				}

			} catch (Exception e) {
				return (violatingItem + ": Failed to understand the times to store. Please enter 'all' or a comma-separated list of four-digit times to store (e.g. 1300,1315,1330).");
			}
		}

		// An empty string means no violation; otherwise the first problem found is returned.
		return "";

	} // checkData


} // Channel
