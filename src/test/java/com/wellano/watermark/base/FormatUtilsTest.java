/*
 * Checks the date helpers and the decimal pattern formatter with plain JUnit and no Android
 * runtime. Each test feeds in known inputs and compares exact strings or day counts, so a change
 * in the accepted layouts or in rounding fails here.
 */
package com.wellano.watermark.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.text.ParseException;
import java.util.Date;

/** DateUtils and DecimalFormatUtils: plain JUnit. */
public class FormatUtilsTest {

    @Test
    public void dateToStringReadsEachStoredLayoutAndRejectsOthers() throws ParseException {
        // The input carries seconds the target layout lacks, so it is read in a fuller layout than
        // the one it is written in, then cut down to the date.
        assertEquals("2030-01-02", DateUtils.dateToString("2030-01-02 03:04:05", "yyyy-MM-dd"));
        assertEquals("2030-01-02 03:04", DateUtils.dateToString("2030-01-02 03:04", "yyyy-MM-dd HH:mm"));
        // A date-only input comes back with midnight filled in, so missing time fields read as
        // zero.
        assertEquals("2030-01-02 00:00:00", DateUtils.dateToString("2030-01-02", "yyyy-MM-dd HH:mm:ss"));
        assertThrows(ParseException.class, () -> DateUtils.dateToString("soon", "yyyy-MM-dd"));
        // Month 13 is refused rather than rolled into the next year, which shows the parse is not
        // lenient.
        assertThrows(ParseException.class, () -> DateUtils.parseDate("2030-13-01", "yyyy-MM-dd"));
    }

    @Test
    public void differentDaysCountsCalendarDays() throws ParseException {
        Date lateToday = DateUtils.parseDate("2030-03-10 23:00:00", "yyyy-MM-dd HH:mm:ss");
        Date earlyTomorrow = DateUtils.parseDate("2030-03-11 01:00:00", "yyyy-MM-dd HH:mm:ss");
        Date nextMonth = DateUtils.parseDate("2030-04-10 00:30:00", "yyyy-MM-dd HH:mm:ss");
        // The two times are only two hours apart but fall either side of midnight, so a result of
        // 1 (and -1 when swapped) shows the count goes by calendar date.
        assertEquals(1, DateUtils.differentDays(lateToday, earlyTomorrow));
        assertEquals(-1, DateUtils.differentDays(earlyTomorrow, lateToday));
        // March 10 to April 10 spans March's 31 days; the earlier hour on April 10 does not cut
        // the count to 30.
        assertEquals(31, DateUtils.differentDays(lateToday, nextMonth));
        assertEquals(0, DateUtils.differentDays(lateToday, lateToday));
    }

    @Test
    public void decimalFormatAppliesPattern() {
        // The percent sign multiplies by 100 and # drops trailing zeros, so 0.33333 gives 33.33%
        // and 1 gives 100% with no decimals.
        assertEquals("33.33%", DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", 0.33333));
        assertEquals("100%", DecimalFormatUtils.UseApplyPatternMethodFormat("#.##%", 1));
        // With 0 digits trailing zeros are kept, so 2.5 shows as 2.50.
        assertEquals("2.50", DecimalFormatUtils.UseApplyPatternMethodFormat("0.00", 2.5));
    }
}
