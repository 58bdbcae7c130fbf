/*
 * Checks the two rule-name decoders, which disagree on codes that are not numbers, and the
 * file-name helpers.
 */
package com.lantara.odmtest.impl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void logUtilDecodesRuleNames() {
		assertEquals("Rule One", LogUtil.prettyPrintRule("Rule$_$One"));
		assertEquals("Is Adult", LogUtil.prettyPrintRule("Is_Adult"));
		// A number between dollar signs becomes the character with that code; LogUtil drops a code
		// that is not a number.
		assertEquals("Age>18", LogUtil.prettyPrintRule("Age$62$18"));
		assertEquals("ab", LogUtil.prettyPrintRule("a$xy$b"));
	}

	@Test
	public void utilDecodesRuleNames() {
		assertEquals("Is Adult rule", Util.prettyPrintRule("Is_Adult$_$rule"));
		// Util reads several space-separated codes in one pair and leaves text that does not
		// decode as it was.
		assertEquals("A B", Util.prettyPrintRule("$65 66$"));
		assertEquals("a$x$b", Util.prettyPrintRule("a$x$b"));
		assertEquals("cost$", Util.prettyPrintRule("cost$"));
	}

	@Test
	public void fileNames() {
		assertEquals("dir/a_b_c______d", Util.createLegalFileName("a/b:c*?\"<>|d", "dir"));
		assertEquals(5, Util.indexOfExtension("dir/x.txt"));
		assertEquals(-1, Util.indexOfExtension("a.b/c"));
		assertEquals(-1, Util.indexOfExtension("abc"));
	}

	@Test(expected = IllegalStateException.class)
	public void emptyFileNameIsRejected() {
		Util.createLegalFileName("");
	}
}
