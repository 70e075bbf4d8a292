import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

// A group's log of missing data, a time-stamped line each
public class Logfile {

	private String fileName;					// the log's path



	// Constructor
	public Logfile(String fileName) {
		this.fileName = fileName;

	} // Logfile



	// Append a line to the log and show it in the log window
	public void log(String description, LogWindow logWindow) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + description;

		// With no log set, as by default, the line is only shown
		if (fileName.length() > 0) {
			try (Writer writer = new FileWriter(fileName, true)) {
				writer.write(line + System.lineSeparator());
			} catch (IOException e) {
				logWindow.log("Could not write to the missing data log " + fileName + ": " + e.getMessage(), true);
			}
		}
		logWindow.log(description, false);

	} // log


} // Logfile
