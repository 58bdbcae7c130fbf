/*
 * Static helpers for test output: finding classpath resources as files, splitting and sanitising
 * file names, decoding encoded rule names, writing text to UTF-8 files, rendering stack traces and
 * dropping an array's first or last element. Checked exceptions from writing are rethrown
 * unchecked through sneakyThrow, so callers need no throws clause.
 */
package com.lantara.odmtest.impl.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Util {
	private static final char EXTENSION_SEPARATOR = '.';
	private static final char DIRECTORY_SEPARATOR = '/';

	public static void trace(Object msg) {
		System.out.println(msg.toString());
	}

	public static List asSortedList(final Collection c) {
		List list = new ArrayList(c);
		// Sorts a copy, so the argument is unchanged. The elements must be mutually Comparable.
		Collections.sort(list);
		return list;
	}

	public static File getResourceFile(String resourceName) {
		File file = null;

		ClassLoader loader = Util.class.getClassLoader();
		URL res = loader.getResource(resourceName);
		if (res != null) {
			try {
				// Null comes back when the resource is missing or its URL is not a valid URI. new
				// File accepts only file-scheme URIs, so the resource must be a plain file.
				file = new File(res.toURI());
			} catch (URISyntaxException u) {
				// ignore
			}
		}

		return file;
	}

	public static String removeExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		} else {
			return filename.substring(0, index);
		}
	}

	public static String getExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		} else {
			return filename.substring(index);
		}
	}

	public static int indexOfExtension(String filename) {
		if (filename == null) {
			return -1;
		}
		int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
		int lastSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);

		// A dot counts only after the last '/': "dir.v2/file" gives -1 and "dir/a.txt" gives 5.
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	public static String createLegalFileName(String fileName) {
		String legalFileName = fileName.replaceAll("[\\/:*?\"<>|]", "_");
		// Replacement keeps the length, so only an empty name reaches this throw.
		if (legalFileName.length() == 0) {
			throw new IllegalStateException("File Name " + fileName
					+ " results in a empty fileName!");
		}

		return legalFileName;
	}

	public static String createLegalFileName(String fileName, String path) {
		String legalFileName = createLegalFileName(fileName);
		// Only the name is sanitised; the path is joined to it unchanged with '/'.
		return path + "/" + legalFileName;
	}
	
	public static String prettyPrintRule(String rule) {
		rule = rule.replaceAll("\\$\\_\\$", " ");
		// Codes are decoded before underscores become spaces, and a group may hold several
		// space-separated codes, so "$65 66$" gives "A B".
		rule = convertDecToAscii3(rule);
		return rule.replaceAll("\\_", " ");
	}
	
	public static String convertDecToAscii3(String rule) {
		if (rule.indexOf('$')<0) {
			return rule;
		}
		
		StringBuilder sb = new StringBuilder();

		int step=1;
		boolean found = false;
		for (int i = 0; i < rule.length(); i += step) {
			if (rule.charAt(i) == '$' && rule.length()>i+1) {
				found = false;
				// find the next $
				int indexOfClosing = rule.indexOf('$', i+1);
				// indexOf starts at i+1, so a found closing '$' always has a positive index. -1
				// means there is none, and the '$' is copied as text, as is a '$' in last
				// position.
				if (indexOfClosing>0) {
					String substr = rule.substring(i+1, indexOfClosing);
					// space separated decimal codes, each one becomes a character
					boolean first = true;
					try {
						for (String t : substr.split(" ")) {
							int x = Integer.parseInt(t);
							if (!first)
								sb.append(" ");
							sb.append((char) x);
							first = false;
						}
						found = true;
					} catch (NumberFormatException nfe) {
						found = false;
						// ignore, deal below
					}
					// On a parse failure only the opening '$' is copied, and scanning resumes at
					// the next character, so the closing '$' can open a new group: "$ab$65$" gives
					// "$abA".
					if (found) {
						step = indexOfClosing-i+1;
					} else {
						sb.append(rule.charAt(i)); // just append
						step = 1;
					}
				} else {
					sb.append(rule.charAt(i)); // just append rest ...
					step = 1;
				}
			} else {
				sb.append(rule.charAt(i));
				step = 1;
			}
		}
		
		return sb.toString();
	}
	

	public static File writeToFile(String fileName, String path, String message) {
		File out;
		Charset charset;
		BufferedWriter writer;

		try {
			charset = Charset.forName("UTF-8");
			
			fileName = Util.createLegalFileName(fileName, path);
			out = new File(fileName);
			
			// With no options this creates the file or truncates an existing one.
			writer = Files.newBufferedWriter(out.toPath(), charset);
			try {
				writer.write(message, 0, message.length());
	
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (Throwable t) {
			// Rethrows any failure, checked or not. The throw only satisfies the compiler, since
			// sneakyThrow never returns.
			throw Util.<RuntimeException>sneakyThrow(t);
		}
		
		return out;
	}

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
    
    public static String [] removeFirst (String [] a)
    {
		// Needs a non-empty array: length 0 gives size -1 and a NegativeArraySizeException.
		// removeLast has the same rule.
		String [] removedFirst = new String [a.length-1];
		for (int i=0; i< a.length-1;i++) {
			removedFirst[i]= a[i+1];
		}
    
		return removedFirst;
    }
    
    public static String [] removeLast (String [] a)
    {
		String [] removedLast = new String [a.length-1];
		for (int i=0; i< a.length-1;i++) {
			removedLast[i]= a[i];
		}
    
		return removedLast;
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
