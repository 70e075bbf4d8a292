import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// Reads the UTC date and time (yyyyMMddHHmm) that a data file's name carries at a fixed position
public class DateUtils {

	private final static String FILE_DATE = "yyyyMMddHHmm";
	private final static String CYCLE = "yyyy-MM-dd HH:mm";		// sorts chronologically as text

	private int datePosition;					// position of the date in file names
	private Sensor.Duration durationOfStorage;	// period files are kept before they are old



	// Constructor
	public DateUtils(int datePosition, Sensor.Duration durationOfStorage) {
		this.datePosition = datePosition;
		this.durationOfStorage = durationOfStorage;

	} // DateUtils



	// Helper method - a UTC date format
	private SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;

	} // format



	// Return the date and time in the file's name
	public Date getFileDateTime(File file) {
		String name = file.getName();
		if (name.length() >= datePosition + FILE_DATE.length()) {
			String text = name.substring(datePosition, datePosition + FILE_DATE.length());
			try {
				if (text.matches("\\d+")) return format(FILE_DATE).parse(text);
			} catch (ParseException e) {
				// Reported below
			}
		}
		throw new IllegalArgumentException("No date (" + FILE_DATE + ") at position " + datePosition + " in file name " + name);

	} // getFileDateTime



	// Return the time of day of the file, e.g. 1315
	public String getTime(File file) {
		return format("HHmm").format(getFileDateTime(file));

	} // getTime



	// Return the cycle of the file
	public String getCycle(File file) {
		return format(CYCLE).format(getFileDateTime(file));

	} // getCycle



	// Return the minutes from a cycle to the date and time of the file
	public int diffInMins(File file, String cycle) {
		try {
			return (int)((getFileDateTime(file).getTime() - format(CYCLE).parse(cycle).getTime()) / 60000);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a cycle: " + cycle, e);
		}

	} // diffInMins



	// Return the subfolder for the date of the file, e.g. 2004/01/31
	public String getDatedFolder(File file) {
		return format("yyyy/MM/dd").format(getFileDateTime(file));

	} // getDatedFolder



	// Check whether the file is older than the duration of storage
	public boolean fileIsOld(File file) {
		Date date = getFileDateTime(file);
		Calendar limit = new GregorianCalendar();

		switch (durationOfStorage) {
			case ONE_DAY: limit.add(Calendar.DAY_OF_MONTH, -1); break;
			case TWO_DAYS: limit.add(Calendar.DAY_OF_MONTH, -2); break;
			case ONE_WEEK: limit.add(Calendar.DAY_OF_MONTH, -7); break;
			case ONE_MONTH: limit.add(Calendar.MONTH, -1); break;
			case FOREVER: return false;
			default: return true;	// DELETE_IMMEDIATELY
		}
		return date.before(limit.getTime());

	} // fileIsOld


} // DateUtils
