/*
 * Checks DateUtil and LocationUtil against values worked out by hand. The date checks cover which
 * dates each repeat rule (0 to 5) gives between two days, both ends included, and the
 * Sunday-to-Saturday edges of a month's weeks. The other checks cover month lengths and distances
 * in metres.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;

import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.LocationUtil;

import org.junit.Test;

import java.util.Date;

/** The date and distance rules the plans and sign-ins rest on. */
public class RulesTest {
	private static Date day(String s) {
		return DateUtil.parse(s, "yyyy-MM-dd");
	}

	@Test
	public void dateItemsFollowEachRepeatRule() {
		Date start = day("2026-12-02"), end = day("2027-01-06");	// a Wednesday to a Wednesday
		assertEquals("2026-12-02", DateUtil.getDateItems(start, end, 0));
		// Rule 1 gives every day, with both ends included: 30 December days from the 2nd plus 6
		// January days make 36.
		assertEquals(36, DateUtil.getDateItems(start, end, 1).split(",").length);
		String work = DateUtil.getDateItems(day("2026-12-04"), day("2026-12-08"), 2);
		// Rule 2 keeps weekdays. The 4th is a Friday, so Saturday the 5th and Sunday the 6th drop
		// out. Rule 3 on the next line keeps just those two days.
		assertEquals("2026-12-04,2026-12-07,2026-12-08", work);
		assertEquals("2026-12-05,2026-12-06", DateUtil.getDateItems(day("2026-12-04"), day("2026-12-08"), 3));
		assertEquals("2026-12-02,2026-12-09,2026-12-16,2026-12-23,2026-12-30,2027-01-06",
				DateUtil.getDateItems(start, end, 4));
		// Rule 5 repeats on the start's day of the month. An end of 1 February stops the range
		// before 2 February.
		assertEquals("2026-12-02,2027-01-02", DateUtil.getDateItems(start, day("2027-02-01"), 5));
		assertEquals("", DateUtil.getDateItems(day("2026-12-07"), day("2026-12-11"), 3));
	}

	@Test
	public void monthGridRunsFromSundayToSaturday() {
		// December 2026: the 1st is a Tuesday, the 31st a Thursday
		assertEquals("2026-11-29", DateUtil.toString(DateUtil.getFirstDayOfWeek(day("2026-12-01")), "yyyy-MM-dd"));
		// The week end crosses into the next month and year: Thursday the 31st runs on to Saturday
		// the 2nd.
		assertEquals("2027-01-02", DateUtil.toString(DateUtil.getLastDayOfWeek(day("2026-12-31")), "yyyy-MM-dd"));
		// A date that already falls on a Sunday is its own week start.
		assertEquals("2026-11-01", DateUtil.toString(DateUtil.getFirstDayOfWeek(day("2026-11-01")), "yyyy-MM-dd"));
		assertEquals(28, DateUtil.getLastDayOfMonth(2027, 2));
		assertEquals(29, DateUtil.getLastDayOfMonth(2028, 2));
	}

	@Test
	public void distanceIsMetresOnTheEarth() {
		// one thousandth of a degree of latitude is about 111 m; Beijing to Shanghai about 1068 km
		assertEquals(111, LocationUtil.getDistance(39.915, 116.404, 39.916, 116.404), 1);
		assertEquals(1068000, LocationUtil.getDistance(39.9042, 116.4074, 31.2304, 121.4737), 5000);
		assertEquals(0, LocationUtil.getDistance(30.0, 120.0, 30.0, 120.0), 0.001);
	}
}
