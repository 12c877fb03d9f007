/*
 * Escapes and unescapes HTML 4.0 entities by passing Entities.HTML40 output through an
 * OutputStreamWriter into a StringOutputStream wrapped around a StringBuffer. The String overloads
 * return null for null input and wrap any IOException in a RuntimeException. The buffer overloads
 * reject a null buffer and append nothing for null input.
 */
package org.apache.commons.lang;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.obtebex.mobile.util.io.StringOutputStream;

public class HtmlEscapeUtils {
	public static String escapeHtml(String input) {
		if (input == null)
			return null;

		// This is an initial capacity only, e.g. 10 characters gives 15; the buffer grows if
		// needed.
		int estimatedLength = (int)(((double)input.length()) * 1.5);
		StringBuffer builder = new StringBuffer(estimatedLength);

		try {
			escapeHtml(builder, input);
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}

		return builder.toString();
	}

	public static void escapeHtml(StringBuffer output, String input) throws IOException {
		if (output == null) {
			throw new IllegalArgumentException("The StringBuffer must not be null.");
		}

		if (input != null) {
			StringOutputStream tmp = new StringOutputStream(output);
			Writer writer = new OutputStreamWriter(tmp);
			Entities.HTML40.escape(writer, input);
			// The writer buffers encoded bytes, so without this flush some output may never reach
			// the StringBuffer.
			writer.flush();
		}
	}

	public static String unescapeHtml(String input) {
		if (input == null)
			return null;

		int estimatedLength = (int)(((double)input.length()) * 1.5);
		StringBuffer builder = new StringBuffer(estimatedLength);

		try {
			unescapeHtml(builder, input);
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}

		return builder.toString();
	}

	public static void unescapeHtml(StringBuffer output, String input) throws IOException {
		if (output == null) {
			throw new IllegalArgumentException("The StringBuffer must not be null.");
		}

		if (input != null) {
			StringOutputStream tmp = new StringOutputStream(output);
			Writer writer = new OutputStreamWriter(tmp);
			Entities.HTML40.unescape(writer, input);
			writer.flush();
		}
	}
}
