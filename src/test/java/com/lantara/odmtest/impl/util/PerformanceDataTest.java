/*
 * Feeds known durations into PerformanceData and checks each statistic, the cases with too few
 * values, and which values count as outliers.
 */
package com.lantara.odmtest.impl.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PerformanceDataTest {

	private static PerformanceData durations(long... durations) {
		PerformanceData data = new PerformanceData(false);
		for (long duration : durations) {
			data.getPerformanceRawNumbers().add(duration);
		}
		return data;
	}

	@Test
	public void statistics() {
		PerformanceData data = durations(1, 5, 5, 5, 9);

		assertEquals(1, data.min());
		assertEquals(9, data.max());
		assertEquals(25, data.total());
		assertEquals(5.0, data.average(), 0);
		// Population deviation: squared distances 16, 0, 0, 0 and 16 sum to 32, and 32 / 5 = 6.4.
		assertEquals(Math.sqrt(6.4), data.standardDeviation(), 1e-9);
		assertEquals(5.0, data.averageWithoutExtremes(), 0);
		// 1 and 9 lie 4 from the mean, beyond one deviation (about 2.53) but within two (about
		// 5.06).
		assertEquals(Arrays.asList(5L, 5L, 5L), data.getPerformanceRawNumbersWithoutOutliers(1));
		assertEquals(5, data.getPerformanceRawNumbersWithoutOutliers(2).size());
	}

	@Test
	public void standardDeviationKeepsFractions() {
		assertEquals(0.5, durations(1, 2).standardDeviation(), 1e-9);
		// Mean 1.2 and deviation 0.4, so 2, which is 0.8 away, is dropped and the rest average
		// 1.0.
		assertEquals(1.0, durations(1, 1, 1, 1, 2).averageWithoutOutliers(1), 0);
	}

	@Test
	public void tooFewDurationsGiveMinusOne() {
		assertEquals(-1, durations().average(), 0);
		assertEquals(-1, durations(3).standardDeviation(), 0);
		assertEquals(3.0, durations(3).averageWithoutOutliers(1), 0);
		assertEquals(-1, durations(1, 2, 3, 4).averageWithoutExtremes(), 0);
	}
}
