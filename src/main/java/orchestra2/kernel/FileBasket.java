package orchestra2.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Where files are read and written. The program only uses the null basket: the file system, with
 * relative names taken from the working directory.
 */
public class FileBasket {
	static String workingDirectory;

	public static void getPreferences() {
		workingDirectory = System.getProperty("user.dir");
	}

	public static void setWorkingDirectory(String directory) {
		workingDirectory = new File(directory).getAbsolutePath();
	}

	public static File getFile(String name) {
		File file = new File(name);
		return file.isAbsolute() ? file : new File(workingDirectory, name);
	}

	public static boolean fileExists(FileBasket basket, String name) {
		return getFile(name).exists();
	}

	public static Writer getFileWriter(FileBasket basket, String name) throws IOException {
		return new FileWriter(getFile(name));
	}
}
