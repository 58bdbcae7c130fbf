/*
 * Formats values for logs: stack traces between dashed lines, class names with or without package,
 * right-aligned counters, XML via XStream, JSON via Gson, and banners appended to a caller's
 * buffer, which is returned for chaining. Rule names are decoded in two stages: prettyPrintRule
 * turns underscores into spaces, then convertDecToAscii turns each $dd$ group into one character.
 */
package com.lantara.odmtest.impl.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thoughtworks.xstream.XStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class LogUtil {
	private static final Logger log = Logger.getLogger(LogUtil.class
			.getName());

	public static final String newline = System.getProperty("line.separator");

	public static String stack2string(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// The dashed lines set the trace apart from the log lines around it.
			return "------" + newline + sw.toString() + newline + "------"
					+ newline;
		} catch (Exception e2) {
			return "bad stack2string: " + e.toString();
		}
	}

	public static String getClassName(Object obj, boolean showPackage) {
		String name = obj.getClass().getName();
		// Keeps the text after the last dot. A name with no dot gives lastIndexOf -1, so the whole
		// name is kept, and a nested class keeps its Outer$Inner form.
		if (!showPackage)
			name = name.substring(name.lastIndexOf('.') + 1, name.length());
		return name;
	}

	public static String formatCounter(int counter, int width) {
		// Right-aligns the counter and its ". " suffix to the width, so counter 3 with width 5
		// gives "  3. ". A longer value is not cut.
		String format = "%" + width + "s";
		return String.format(format, counter + ". ");
	}

	public static String toXml(Object object) {
		XStream xstream = new XStream();
		return xstream.toXML(object);
	}

	public static String toJson(Object object, boolean prettyPrint) {
		final GsonBuilder builder = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		final Gson gson = (prettyPrint ? builder.setPrettyPrinting() : builder).create();

		return gson.toJson(object);
	}

	/**
	 * Null gives null; otherwise a new list of decoded rules in the collection's iteration order.
	 */
	protected static List getPrettifiedRules(Collection<String> rules) {
		if (rules == null) {
			return null;
		}

		ArrayList<String> result = new ArrayList<String>(rules.size());

		for (String rule : rules) {
			result.add(prettyPrintRule(rule));
		}

		return result;
	}

	static String convertDecToAscii(String rule) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < rule.length();) {
			int step = 0;

			// Only exactly two characters between dollar signs are decoded, so "a$65$b" gives
			// "aAb". A dollar not closed three places later is copied as text.
			if (rule.charAt(i) == '$' && i + 3 < rule.length()
					&& rule.charAt(i + 3) == '$') {
				try {
					String substr = rule.substring(i + 1, i + 3);
					char c = (char) Integer.parseInt(substr);
					sb.append(c);
					step = 4;
				} catch (NumberFormatException nfe) {
					// A two-character group that is not a number is skipped whole, and nothing is
					// appended for it.
					step = 4;
				}
			} else {
				sb.append(rule.charAt(i));
				step = 1;
			}

			i += step;
		}

		return sb.toString();
	}

	public static String prettyPrintRule(String rule) {
		rule = rule.replaceAll("\\$\\_\\$", "_");
		rule = rule.replaceAll("\\_", " "); // this also turns the former $_$ into a space

		return convertDecToAscii(rule);
	}

	public static StringBuffer appendHeader(String title, StringBuffer writer) {
		writer.append("\n________________________________________________________________________\n");
		writer.append(title + "\n");
		writer.append("------------------------------------------------------------------------\n");
		return writer;
	}

	public static StringBuilder appendHeader(String title, StringBuilder writer) {
		writer.append("\n________________________________________________________________________\n");
		writer.append(title + "\n");
		writer.append("------------------------------------------------------------------------\n");
		return writer;
	}

	public static StringBuffer appendNewLine(StringBuffer writer) {
		writer.append("\n");
		return writer;
	}

	public static StringBuffer appendTitle(String title, StringBuffer writer) {
		writer.append("\n========================================================================\n*\n* ");
		writer.append(title + "\n");
		writer.append("*\n========================================================================\n");
		return writer;
	}
}
