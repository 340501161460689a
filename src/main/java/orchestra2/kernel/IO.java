package orchestra2.kernel;

import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Messages to the user, and the text formats of names and numbers in output.
 */
public class IO {
	// false when no windows may be shown
	public static boolean modal = true;
	public static boolean showprogress = false;

	public static void println(String s) {
		System.out.println(s);
	}

	public static void print(String s) {
		System.out.print(s);
	}

	public static void showMessage(String message) {
		if (modal)
			JOptionPane.showMessageDialog(null, message);
		else
			println(message);
	}

	public static void showMessage(Exception e) {
		showMessage(e.getMessage());
	}

	public static String format(String name, int width) {
		return String.format("%" + width + "s", name);
	}

	public static String format(double value, int width, int digits) {
		return String.format(Locale.ROOT, "%" + width + "." + digits + "g", value);
	}
}
