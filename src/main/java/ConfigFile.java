import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The config file as a list of lines, read token by token from the top and written line by line
public class ConfigFile {

	private final static String COMMENT = "#";	// starts a line that is not read

	private File file;							// where the lines are loaded from and stored to
	private List<String> lines;					// lines of the file
	private int position;						// index of the next line to read



	// Constructor
	public ConfigFile(String fileName) {
		file = new File(fileName);
		lines = new ArrayList<String>();
		position = 0;

		if (file.exists()) {
			try {
				lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException("Could not read " + file.getAbsolutePath(), e);
			}
		}

	} // ConfigFile



	// Return the number of lines
	public int nrLines() {
		return lines.size();

	} // nrLines



	// Read the value of the next line when it carries the label, else return the default
	public String readToken(String label, String defaultValue) {
		// Blank and comment lines are passed over
		while (position < lines.size()) {
			String line = lines.get(position).trim();
			if (line.length() > 0 && !line.startsWith(COMMENT)) break;
			position++;
		}

		if (position < lines.size() && lines.get(position).trim().startsWith(label)) {
			return lines.get(position++).trim().substring(label.length()).trim();
		}
		// The position stays, so the next label is tried against the same line
		return defaultValue;

	} // readToken



	// Append a line with a label and its value, commented out when the value is the default
	public void writeToken(String label, String value, String defaultValue) {
		String line = (value.length() > 0) ? label + " " + value : label;

		if (defaultValue != null && value.equals(defaultValue)) {
			line = COMMENT + " " + line;
		}
		lines.add(line);

	} // writeToken



	// Append an empty line
	public void writeln() {
		lines.add("");

	} // writeln



	// Start an empty file
	public void newFile() {
		lines.clear();
		position = 0;

	} // newFile



	// Read again from the top
	public void rewind() {
		position = 0;

	} // rewind



	// Write the lines to the file
	public void store() {
		try {
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not write " + file.getAbsolutePath(), e);
		}

	} // store


} // ConfigFile
