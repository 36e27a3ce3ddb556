/*
 * Decodes a byte array as UTF-8, falling back to the platform charset, and splits it at newlines
 * into strings indexed from zero.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A UTF-8 text resource, one string a line; a string's id is its line number.
 */
public final class StringTable {

	private final String[] strings;

	public StringTable(byte[] data) {
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(data);
		}
		Vector lines = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) != -1) {
			// A carriage return just before the newline is dropped, so CRLF lines match LF ones.
			// Empty lines stay as empty strings.
			lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
			start = end + 1;
		}
		// Text after the last newline becomes one more line; a trailing newline adds no empty one.
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		strings = new String[lines.size()];
		lines.copyInto(strings);
	}

	public final String getString(int id) {
		return strings[id];
	}
}
