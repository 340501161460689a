package orchestra2.kernel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.stream.Collectors;

import orchestra2.expander.OObject;

/**
 * Reads the words and numbers of a text file. A word ends at white space or at one of the
 * delimiters, which is left for the next read.
 */
public class OrchestraReader extends BufferedReader {
	static final String DELIMITERS = "(),{}";
	// set when readWord meets the end of the text
	public boolean ready = false;

	public OrchestraReader(Reader in) {
		super(in);
	}

	public static OrchestraReader getOrchestraFileReader(FileBasket basket, String name) throws IOException {
		return new OrchestraReader(new FileReader(FileBasket.getFile(name)));
	}

	/**
	 * The text of the file with its objects expanded.
	 */
	public static OrchestraReader getExpandingFileReader(FileID file) throws IOException {
		try (OrchestraReader in = getOrchestraFileReader(file.basket, file.name)) {
			String text = in.lines().collect(Collectors.joining("\n", "", "\n"));
			return new OrchestraReader(new StringReader(OObject.expand(text)));
		}
	}

	public String readWord() throws IOException {
		int c;
		do {
			mark(1);
			c = read();
		} while (Character.isWhitespace(c));
		if (c == -1) {
			ready = true;
			return "";
		}
		// a delimiter is a word of its own
		if (DELIMITERS.indexOf(c) >= 0)
			return String.valueOf((char) c);
		StringBuilder word = new StringBuilder();
		while (c != -1 && !Character.isWhitespace(c) && DELIMITERS.indexOf(c) < 0) {
			word.append((char) c);
			mark(1);
			c = read();
		}
		reset();
		return word.toString();
	}

	public int readInt() throws IOException {
		String word = readWord();
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new IOException("Not a whole number: " + word);
		}
	}

	public double readDouble() throws IOException {
		String word = readWord();
		try {
			return Double.parseDouble(word);
		} catch (NumberFormatException e) {
			throw new IOException("Not a number: " + word);
		}
	}
}
