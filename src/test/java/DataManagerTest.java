/*
 * Tests exercise the program's pieces the way DataManager joins them: a ConfigFile read into a
 * GeneralConfig, whose panel is built on the event thread inside a frame. Each test makes its
 * files under a fresh temporary folder, and helpers build data file names carrying a UTC
 * date-time, search a window's components by type and text, and wait for queued event-thread work.
 * Together they cover the sample config, config round trips, input checks, one processing pass,
 * the FileProcessor thread loop, deletion of old files and the log window.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

// One test a job of the program, through its own classes as DataManager joins them
public class DataManagerTest {

	/**
	 * Each test gets an empty root that is removed afterwards, so the folder counts asserted below
	 * start from what the test itself made.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Several tests poll while the processing thread works; the limit makes a wait that never ends
	 * fail the test instead of hanging it.
	 */
	@Rule public Timeout timeout = Timeout.seconds(30);

	// A data file name of an item, segment and UTC date-time yyyyMMddHHmm
	static String name(String item, int segment, String dateTime) {
		// With a six-character item such as IR_108, the segment starts at index 36 and the date at
		// index 46, the two positions the round trip writes as defaults; name("IR_108", 2,
		// "200401011200") ends in -000002___-200401011200-C_.
		return String.format("H-000-SAT1__-SAT1________-%s___-%06d___-%s-C_", item, segment, dateTime);
	}

	// Now, or hours before it, as yyyyMMddHHmm in UTC
	static String utc(double hoursAgo) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Hours are turned into milliseconds before the cast, so fractions count; UTC matches the
		// zone DateUtils reads names in, and utc(24) is this time a day ago.
		return format.format(new Date(System.currentTimeMillis() - (long)(hoursAgo * 3600000)));
	}

	File file(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		// Parents are created first, so nested paths such as a/2004/01/01/... can be written in
		// one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	// The program's start: GeneralConfig on the config file, in a window
	GeneralConfig start(File config, JFrame frame) throws Exception {
		// Built as in DataManager.main, but with the caller's frame so its components can be
		// searched afterwards.
		final GeneralConfig generalConfig = new GeneralConfig(new ConfigFile(config.getPath()));
		// Blocks until the panel is built, so the window and whatever building it writes exist
		// when start returns.
		SwingUtilities.invokeAndWait(() -> generalConfig.addToPanel(frame));
		return generalConfig;
	}

	static void flush() throws Exception {
		// An empty task that is waited for returns only after every task queued before it has run,
		// such as the invokeLater updates of the monitors and the log.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			// Depth-first; a null text takes the first component of the type, otherwise a button's
			// label or a text component's text must match.
			if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton)c).getText() : ((JTextComponent)c).getText()))) return (T)c;
			T found = (c instanceof Container) ? find((Container)c, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	String folders() {
		String root = tmp.getRoot().getPath();
		return "Source folder: " + root + "/src\nUnmatched files folder: " + root + "/other\n";
	}

	@Test
	public void startWithoutConfigWritesSample() throws Exception {
		// The file does not exist yet, so the ConfigFile starts with no lines.
		File config = new File(tmp.getRoot(), "DataManager.cfg");
		JFrame frame = new JFrame();
		GeneralConfig generalConfig = start(config, frame);

		// Reading straight after start checks that starting without a config left a sample file on
		// disk.
		String text = read(config);
		assertTrue(text.contains("Uncomment lines to let them take effect"));
		assertTrue(text.contains("Group Name: Sample Group\n# Description: Sample Group\n"));
		assertTrue(text.contains("Item Name: Sample Item\n# Pattern:\n# Process: yes\n"));
		assertEquals("Data Manager", generalConfig.getTitle());
		assertEquals("Sample Group", find(frame, JTabbedPane.class, null).getTitleAt(0));

		// Loading the sample and storing it again must reproduce it byte for byte.
		new GeneralConfig(new ConfigFile(config.getPath())).store();
		assertEquals(text, read(config));
	}

	@Test
	public void configRoundTrip() throws Exception {
		// Mixes explicit settings, an item with only Process, a comment and blank line, and a
		// group B with almost nothing set.
		File config = file("my.cfg", "Title: Two\n" + folders() + "Columns: 3\n\n"
				+ "Group Name: A\nDescription: Group A\nDate position: 46\nDestination folder: /a\nDated folders: no\nDuration of storage: ONE_WEEK\n"
				+ "Item Name: A1\nPattern: P1\nTimes per day: 96\nTimes to store: 1200\nExpected segments: 8\nSegments to store: 1,2\n"
				+ "Item Name: A2\nProcess: no\n"
				+ "# a comment\n\nGroup Name: B\nItem Name: B1\nPattern: P3\n");
		JFrame frame = new JFrame();
		GeneralConfig generalConfig = start(config, frame);
		// The expected text shows that store takes the value typed into the box that showed /a.
		find(frame, JTextField.class, "/a").setText("/edited");
		generalConfig.store();

		String text = read(config);
		assertTrue(text.contains("Title: Two\nSource folder: "));
		// An explicit value equal to its default, as Date position 46, comes back commented out,
		// and settings left out are written as commented defaults.
		assertTrue(text.contains("Columns: 3\n\nGroup Name: A\nDescription: Group A\n# Date position: 46\n# File id position: 36\n"
				+ "Destination folder: /edited\nDated folders: no\n# Missing data log:\nDuration of storage: ONE_WEEK\n\n"
				+ "Item Name: A1\nPattern: P1\n# Process: yes\nTimes per day: 96\nTimes to store: 1200\nExpected segments: 8\nSegments to store: 1,2\n\n"
				+ "Item Name: A2\n# Pattern:\nProcess: no\n"));
		// A group without a description gets its group name as the default.
		assertTrue(text.contains("Group Name: B\n# Description: B\n"));
		assertTrue(text.contains("Item Name: B1\nPattern: P3\n"));

		new GeneralConfig(new ConfigFile(config.getPath())).store();
		assertEquals(text, read(config));

		// Commenting out the title makes reading fall back to the default title.
		Files.write(config.toPath(), text.replace("Title: Two", "# Title: Two").getBytes());
		assertEquals("Data Manager", new GeneralConfig(new ConfigFile(config.getPath())).getTitle());
		// Uncommenting a setting with a value makes it take effect and be written uncommented.
		Files.write(config.toPath(), text.replace("# Pattern:", "Pattern: P2").getBytes());
		new GeneralConfig(new ConfigFile(config.getPath())).store();
		assertTrue(read(config).contains("Item Name: A2\nPattern: P2\nProcess: no\n"));
	}

	@Test
	public void checksRefuseBadInput() throws Exception {
		Sensor sensor = new Sensor();
		String log = tmp.getRoot().getPath() + "/log";
		// The destination folder is checked first; these cases then vary only the missing data
		// log.
		sensor.read(new ConfigFile(file("g.cfg", "Group Name: G\nDestination folder: /missing\n").getPath()));
		assertEquals("G: Ensure that the destination folder exists.", sensor.checkData());
		// An empty expected message means the input is accepted.
		String[][] sensorCases = {
			{ tmp.getRoot().getPath(), "G: Please enter a proper missing data log file." },
			{ log + "/missing/log", "G: Please ensure the directory to place the missing data log file exists." },
			{ log, "" } };
		for (String[] c : sensorCases) {
			sensor = new Sensor();
			sensor.read(new ConfigFile(file("g.cfg", "Group Name: G\nDestination folder: " + tmp.getRoot() + "\nMissing data log: " + c[0] + "\n").getPath()));
			assertEquals(c[1], sensor.checkData());
		}

		// Each row is segments to store, times to store and the expected start of the message;
		// with three expected segments, 4 is out of range.
		String[][] channelCases = {
			{ "", "all", "G:I: Please enter at least one segment to store, or 'all'" },
			{ "0", "all", "G:I: The minimum segment number possible is 1." },
			{ "1,4", "all", "G:I: The maximum segment number possible is 3." },
			{ "a,b", "all", "G:I: Failed to understand the segments" },
			{ "ALL", "", "G:I: Please enter at least one time to store, or 'all'" },
			{ "1, 3", "130", "G:I: Failed to understand the times" },
			{ "all", "1200,2400", "G:I: The hours can be between 00 and 23." },
			{ "all", "1360", "G:I: The minutes can be between 00 and 59." },
			{ "all", "12h0", "G:I: Failed to understand the times" },
			{ "all", "0000, 2359", "" } };
		for (String[] c : channelCases) {
			Channel channel = new Channel("G");
			channel.read(new ConfigFile(file("c.cfg", "Item Name: I\nTimes to store: " + c[1] + "\nExpected segments: 3\nSegments to store: " + c[0] + "\n").getPath()));
			String message = channel.checkData();
			// The message doubles as the failure text; a non-empty expectation needs only to be
			// its prefix.
			assertTrue(message, c[2].isEmpty() ? message.isEmpty() : message.startsWith(c[2]));
		}
	}

	@Test
	public void processingPassSortsDeletesAndLogs() throws Exception {
		// Yesterday's date keeps these files well inside ONE_WEEK, so only the 2004 file is old.
		String root = tmp.getRoot().getPath(), day = utc(24).substring(0, 8);
		File config = file("my.cfg", folders()
				+ "Group Name: A\nDestination folder: " + root + "/a\nMissing data log: " + root + "/missing.log\nDuration of storage: ONE_WEEK\n"
				+ "Item Name: IR\nPattern: H-000-SAT1__-SAT1________-IR_108\nTimes per day: 96\nExpected segments: 3\nSegments to store: 1,2\n"
				+ "Group Name: B\nDestination folder: " + root + "/b\nDated folders: no\n"
				+ "Item Name: VIS\nPattern: H-000-SAT1__-SAT1________-VIS006\nTimes to store: 1200\n");
		// IR has all three segments at 12:00 and one each at 12:45 and 13:00; VIS has 12:00 and
		// 12:15; one file matches no pattern.
		for (String f : new String[] { name("IR_108", 1, day + "1200"), name("IR_108", 2, day + "1200"), name("IR_108", 3, day + "1200"),
				name("IR_108", 1, day + "1245"), name("IR_108", 1, day + "1300"), name("IR_108", 1, "200401011200"),
				name("VIS006", 1, day + "1200"), name("VIS006", 1, day + "1215"), "unmatched.txt" })
			file("src/" + f, "");
		// Placeholder files make the destination and unmatched folders exist, which the checks
		// require.
		file("a/x", "");
		file("b/x", "");
		file("other/x", "");

		GeneralConfig generalConfig = start(config, new JFrame());
		generalConfig.processFiles();

		String dated = root + "/a/" + day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6) + "/";
		for (String f : new String[] { dated + name("IR_108", 1, day + "1200"), dated + name("IR_108", 2, day + "1200"),
				dated + name("IR_108", 1, day + "1245"), dated + name("IR_108", 1, day + "1300"),
				root + "/b/" + name("VIS006", 1, day + "1200"), root + "/other/unmatched.txt" })
			assertTrue(f, new File(f).exists());
		assertEquals(0, new File(root, "src").list().length);
		// The four are segments 1 and 2 at 12:00 plus 12:45 and 13:00; segment 3 is not in
		// Segments to store and the 2004 file is old, yet the source is emptied.
		assertEquals(4, new File(dated).list().length);
		// The placeholder and the 12:00 VIS file; 12:15 is not in Times to store.
		assertEquals(2, new File(root, "b").list().length);

		String cycle = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + " ";
		String log = read(new File(root, "missing.log"));
		// 96 times a day is a 15-minute step, so from 12:00 to 12:45 the cycles 12:15 and 12:30
		// are missing; 12:45 has one of three segments, so two are missing.
		assertTrue(log, log.contains(" Missing 2 cycle(s) for A:IR after cycle " + cycle + "12:00\n"));
		assertTrue(log, log.contains(" Missing 2 segment(s) for A:IR at cycle " + cycle + "12:45\n"));
		// 12:00 is complete, 12:45 to 13:00 is a single step, and group B has no missing data log.
		assertFalse(log, log.contains("at cycle " + cycle + "12:00") || log.contains("after cycle " + cycle + "12:45") || log.contains("VIS"));
	}

	@Test
	public void fileProcessorRunsUntilAbortOrError() throws Exception {
		String root = tmp.getRoot().getPath();
		File config = file("my.cfg", folders() + "Group Name: A\nDestination folder: " + root + "/a\nDated folders: no\n"
				+ "Item Name: IR\nPattern: H-000-SAT1__-SAT1________-IR_108\n");
		file("a/x", "");
		file("other/x", "");
		JFrame frame = new JFrame();
		GeneralConfig generalConfig = start(config, frame);
		LinkedBlockingQueue<ActionEvent> events = new LinkedBlockingQueue<ActionEvent>();

		// The constructor starts the thread at once; adding the listener afterwards still works
		// because the end is reported through invokeLater.
		FileProcessor processor = new FileProcessor(generalConfig, new LogWindow(frame));
		processor.addActionListener(events::add);
		Thread.sleep(300);
		// Stamped now, so it is not old, and its arrival shows later passes pick up new files.
		File arrived = new File(root + "/a/" + name("IR_108", 1, utc(0)));
		file("src/" + arrived.getName(), "");
		for (int i = 0; i < 100 && !arrived.exists(); i++) Thread.sleep(100);
		assertTrue(arrived.exists());
		assertTrue(events.isEmpty());
		processor.abort();
		ActionEvent event = events.poll(5, TimeUnit.SECONDS);
		assertEquals("Ready", event.getActionCommand());
		assertSame(processor, event.getSource());
		// No second event arrives after the abort, so the thread has ended.
		assertNull(events.poll(1500, TimeUnit.MILLISECONDS));

		// The name is too short to hold a date at position 46, so the pass throws and the event
		// carries that message, which includes the name.
		file("src/H-000-SAT1__-SAT1________-IR_108-short", "");
		processor = new FileProcessor(generalConfig, new LogWindow(frame));
		processor.addActionListener(events::add);
		assertTrue(events.poll(5, TimeUnit.SECONDS).getActionCommand().contains("H-000-SAT1__-SAT1________-IR_108-short"));
	}

	@Test
	public void deleteOldFilesKeepsRecentAndUnclaimed() throws Exception {
		String root = tmp.getRoot().getPath();
		Sensor sensor = new Sensor();
		sensor.read(new ConfigFile(file("g.cfg", "Group Name: A\nDestination folder: " + root + "/a\nDuration of storage: ONE_DAY\n"
				+ "Item Name: IR\nPattern: H-000-SAT1__-SAT1________-IR_108\n").getPath()));
		// Both dated 2004 or earlier are older than ONE_DAY; the 20-hour-old file is kept, and the
		// VIS file matches no pattern of the group.
		File old = file("a/2004/01/01/" + name("IR_108", 1, "200401011200"), "");
		File older = file("a/" + name("IR_108", 1, "200312311200"), "");
		File recent = file("a/2026/" + name("IR_108", 1, utc(20)), "");
		File unclaimed = file("a/2003/" + name("VIS006", 1, "200401011200"), "");

		sensor.deleteOldFiles(new ActivityMonitor(new JProgressBar(), new JTextField()), new LogWindow(null));

		// The emptied dated folders are removed too, while the destination folder itself stays.
		assertFalse(old.exists() || older.exists() || new File(root, "a/2004").exists());
		assertTrue(recent.exists() && unclaimed.exists() && new File(root, "a").exists());
	}

	@Test
	public void viewLogShowsStartStopAndErrors() throws Exception {
		String root = tmp.getRoot().getPath();
		// No unmatched folder set, which Start accepts
		File config = file("my.cfg", "Source folder: " + root + "/src\nGroup Name: A\nDestination folder: " + root + "/a\nItem Name: IR\nPattern: IR\n");
		file("a/x", "");
		new File(root, "src").mkdir();
		JFrame frame = new JFrame();
		start(config, frame);
		// Building the panel creates the log window as the frame's first owned window.
		LogWindow logWindow = (LogWindow)frame.getOwnedWindows()[0];
		JTextComponent log = find(logWindow, JTextComponent.class, null);
		AbstractButton startButton = find(frame, AbstractButton.class, "Start");

		SwingUtilities.invokeAndWait(startButton::doClick);
		assertEquals("Abort", startButton.getText());
		// Removing the source folder while passes run makes a later pass log an error.
		new File(root, "src").delete();
		for (int i = 0; i < 100 && !log.getText().contains(" ERROR Could not move unmatched files\n"); i++) Thread.sleep(100);
		// Clicked and read within one event-thread task, so the label is checked before the
		// thread's end can change it back.
		SwingUtilities.invokeAndWait(() -> {
			startButton.doClick();
			assertEquals("Aborting...", startButton.getText());
		});
		for (int i = 0; i < 50 && !startButton.getText().equals("Start"); i++) Thread.sleep(100);
		// An error alone does not show the log window.
		assertFalse(logWindow.isShowing());

		SwingUtilities.invokeAndWait(find(frame, AbstractButton.class, "View Log")::doClick);
		flush();
		assertTrue(logWindow.isShowing());
		String text = log.getText();
		assertTrue(text, text.contains(" Started\n") && text.contains(" ERROR Could not move unmatched files\n") && text.endsWith(" Stopped\n"));
	}
}
