/*
 * Tests DatetimeUtils on compact strings: yyyyMMdd dates, HHmmss times and yyyyMMddHHmmss
 * date-times. It checks validation, formatting into named layouts, and conversion to Calendar and
 * Date. The formatters return invalid input unchanged and do not throw. Conversion errors raise
 * InvalidDateException whose message is one of the class's ERR constants.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.exception.InvalidDateException;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DatetimeUtilsTest {

	@Test
	public void validatesDatesTimesAndLeapYears() {
		// Leap years follow the Gregorian rule: 2008 and 2000 have 29 February, while 2009 does
		// not and 1900, a century not divisible by 400, does not either. April 31, month 13 and a
		// 7-character string are all rejected.
		assertTrue(DatetimeUtils.isValidDate("20080229"));
		assertFalse(DatetimeUtils.isValidDate("20090229"));
		assertTrue(DatetimeUtils.isValidDate("20000229"));
		assertFalse(DatetimeUtils.isValidDate("19000229"));
		assertFalse(DatetimeUtils.isValidDate("20090431"));
		assertFalse(DatetimeUtils.isValidDate("20091301"));
		assertFalse(DatetimeUtils.isValidDate("2009122"));
		// Hours run 00 to 23 and minutes 00 to 59, and a time without seconds is rejected.
		assertTrue(DatetimeUtils.isValidTime("235959"));
		assertFalse(DatetimeUtils.isValidTime("240000"));
		assertFalse(DatetimeUtils.isValidTime("236000"));
		assertFalse(DatetimeUtils.isValidTime("2359"));
		// A date-time is valid only when both its date half and its time half are valid, so
		// 24:00:00 and 30 February both fail.
		assertTrue(DatetimeUtils.isValidDateTime("20091231235959"));
		assertFalse(DatetimeUtils.isValidDateTime("20091231240000"));
		assertFalse(DatetimeUtils.isValidDateTime("20090230000000"));
	}

	@Test
	public void formatsEachToken() {
		// STANDARD_DATE_FORMAT gives yyyy/MM/dd and DISPLAY_DATE_FORMAT gives dd/MM/yyyy.
		assertEquals("2009/12/23", DatetimeUtils.formatDateString("20091223", DatetimeUtils.STANDARD_DATE_FORMAT));
		assertEquals("23/12/2009", DatetimeUtils.formatDateString("20091223", DatetimeUtils.DISPLAY_DATE_FORMAT));
		// Month 13 is invalid, so the input is returned unchanged.
		assertEquals("20091323", DatetimeUtils.formatDateString("20091323", DatetimeUtils.DISPLAY_DATE_FORMAT));
		assertEquals("21:59:59", DatetimeUtils.formatTimeString("215959", DatetimeUtils.STANDARD_TIME_FORMAT));
		// The 24-hour display drops the seconds. The 12-hour display maps 21 to 09 with no AM or
		// PM marker.
		assertEquals("21:59", DatetimeUtils.formatTimeString("215959", DatetimeUtils.DISPLAY_TIME_FORMAT_HH24));
		assertEquals("09:59", DatetimeUtils.formatTimeString("215959", DatetimeUtils.DISPLAY_TIME_FORMAT_HH12));
		// TRANSACTION gives dd/MM/yyyy HH:mm and STANDARD gives yyyy/MM/dd HH:mm. A date-only or
		// time-only layout picks the matching half of the date-time.
		assertEquals("23/12/2009 21:59", DatetimeUtils.formatDateTimeString("20091223215959", DatetimeUtils.TRANSACTION_DATETIME_FORMAT));
		assertEquals("2009/12/23 21:59", DatetimeUtils.formatDateTimeString("20091223215959", DatetimeUtils.STANDARD_DATETIME_FORMAT));
		assertEquals("23/12/2009", DatetimeUtils.formatDateTimeString("20091223215959", DatetimeUtils.DISPLAY_DATE_FORMAT));
		assertEquals("09:59", DatetimeUtils.formatDateTimeString("20091223215959", DatetimeUtils.DISPLAY_TIME_FORMAT_HH12));
		assertEquals("09:59 PM", DatetimeUtils.formatDateTimeString("20091223215959", DatetimeUtils.DISPLAY_TIME_FROMAT_WITH_PERIOD));
		// Hour 00 appears as 12 with AM, and 21 appears as 09 with PM.
		assertEquals("12:15 AM", DatetimeUtils.formatDateTimeString("20091223001500", DatetimeUtils.DISPLAY_TIME_FROMAT_WITH_PERIOD));
		// Hour 24 with minute 60 is invalid, so the input is echoed back.
		assertEquals("20091223246000", DatetimeUtils.formatDateTimeString("20091223246000", DatetimeUtils.STANDARD_DATETIME_FORMAT));
		// Hour 00 becomes 12, 15 becomes 03, and 12 and 09 stay as they are. Results are always
		// two digits.
		assertEquals("12", DatetimeUtils.convertHH24ToHH12("00"));
		assertEquals("03", DatetimeUtils.convertHH24ToHH12("15"));
		assertEquals("12", DatetimeUtils.convertHH24ToHH12("12"));
		assertEquals("09", DatetimeUtils.convertHH24ToHH12("09"));
	}

	@Test
	public void convertsStringsAndDates() throws Exception {
		// The Calendar month is zero-based, hence DECEMBER. Milliseconds are 0, so the round trip
		// to the compact string and the Date comparison are exact.
		Calendar calendar = DatetimeUtils.convertStrToCalendar("20091223215959");
		assertEquals(2009, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
		assertEquals(23, calendar.get(Calendar.DAY_OF_MONTH));
		assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(59, calendar.get(Calendar.SECOND));
		assertEquals(0, calendar.get(Calendar.MILLISECOND));
		assertEquals("20091223215959", DatetimeUtils.getCompactDateTimeStr(calendar));

		Date date = DatetimeUtils.convertToDate("20091223215959");
		assertEquals(calendar.getTime(), date);
		// A Date argument is returned as the same instance, not a copy.
		assertSame(date, DatetimeUtils.convertToDate(date));
		// The default layout is dd/MM/yyyy HH:mm. A null Date gives "", a null pattern gives the
		// compact form, and any other pattern is applied as a date pattern.
		assertEquals("23/12/2009 21:59", DatetimeUtils.formatDate(date));
		assertEquals("", DatetimeUtils.formatDate(null));
		assertEquals("20091223215959", DatetimeUtils.formatDate(date, null));
		assertEquals("2009-12", DatetimeUtils.formatDate(date, "yyyy-MM"));
		try {
			// A string too short to be a date-time gives ERR_INVALID_STRING_FORMAT. An argument
			// that is neither a String nor a Date gives ERR_INVALID_DATE_CLASS.
			DatetimeUtils.convertToDate("2009");
			fail();
		} catch (InvalidDateException e) {
			assertEquals(DatetimeUtils.ERR_INVALID_STRING_FORMAT, e.getMessage());
		}
		try {
			DatetimeUtils.convertToDate(Integer.valueOf(2009));
			fail();
		} catch (InvalidDateException e) {
			assertEquals(DatetimeUtils.ERR_INVALID_DATE_CLASS, e.getMessage());
		}
	}
}
