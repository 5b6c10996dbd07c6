package tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Miscellaneous static helpers.
 */
public class Misc {

	private Misc() {
	}

	/**
	 * Returns one string holding the class name, the message and the stack trace of a throwable.
	 * @param t the throwable
	 * @return its full description, ready to be printed or logged
	 */
	public static String throwableToString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
