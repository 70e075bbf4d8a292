/*
 * Tests that DateUtils reads the timestamp in a file name as time, cycle, dated folder and minute
 * differences, rejects malformed or impossible stamps, and judges file age per retention duration.
 * It also tests that CycleMonitor keeps showing the newest cycle reported.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The rules the jobs rest on: dates in file names and the cycle shown
public class RulesTest {

	/**
	 * Builds a file whose name embeds the given yyyyMMddHHmm stamp, with the other name parts
	 * fixed.
	 */
	static File file(String dateTime) {
		return new File(DataManagerTest.name("IR_108", 1, dateTime));
	}

	@Test
	public void dateUtilsReadsNamesAndAges() {
		DateUtils du = new DateUtils(46, Sensor.Duration.FOREVER);
		File f = file("200402291315");
		assertEquals("1315", du.getTime(f));
		assertEquals("2004-02-29 13:15", du.getCycle(f));
		assertEquals("2004/02/29", du.getDatedFolder(f));
		// 13:15 minus 12:30 gives 45; the next line crosses a day, 24*60 plus 15.
		assertEquals(45, du.diffInMins(f, "2004-02-29 12:30"));
		assertEquals(24 * 60 + 15, du.diffInMins(f, "2004-02-28 13:00"));
		// Too short, a non-digit in the stamp, and February 30: each must throw, naming the file.
		for (String bad : new String[] { "short", DataManagerTest.name("IR_108", 1, "2004022913x5"), DataManagerTest.name("IR_108", 1, "200402301315") }) {
			try {
				du.getCycle(new File(bad));
				fail(bad);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad));
			}
		}

		// Ages in hours, and which of them each duration finds old
		double[] ages = { -1, 23, 25, 47, 49, 24 * 7 - 4, 24 * 8, 24 * 27, 24 * 32 };
		// One digit per entry of ages, 1 where fileIsOld must be true; ONE_DAY finds old from 25
		// hours on.
		Object[][] cases = {
			{ Sensor.Duration.ONE_DAY, "001111111" },
			{ Sensor.Duration.TWO_DAYS, "000011111" },
			{ Sensor.Duration.ONE_WEEK, "000000111" },
			{ Sensor.Duration.ONE_MONTH, "000000001" },
			{ Sensor.Duration.FOREVER, "000000000" },
			{ Sensor.Duration.DELETE_IMMEDIATELY, "111111111" } };
		for (Object[] c : cases) {
			du = new DateUtils(46, (Sensor.Duration)c[0]);
			String old = "";
			for (double age : ages) old += du.fileIsOld(file(DataManagerTest.utc(age))) ? "1" : "0";
			assertEquals(c[0].toString(), c[1], old);
		}
	}

	@Test
	public void cycleMonitorOnlyMovesForward() throws Exception {
		JProgressBar bar = new JProgressBar();
		JTextField text = new JTextField();
		CycleMonitor monitor = new CycleMonitor(bar, text, 4);
		DateUtils du = new DateUtils(46, Sensor.Duration.FOREVER);
		// Repeats and older 12:00 files after 12:15 must not move the cycle back.
		for (String dateTime : new String[] { "200401011200", "200401011200", "200401011215", "200401011200", "200401011215" })
			monitor.reportFile(file(dateTime), du);
		// Running an empty task lets updates already queued on the event thread finish before the
		// fields are read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("2004-01-01 12:15", text.getText());
		// The bar is expected at 2, matching the two 12:15 files.
		assertEquals(2, bar.getValue());
		assertEquals(4, bar.getMaximum());
	}
}
