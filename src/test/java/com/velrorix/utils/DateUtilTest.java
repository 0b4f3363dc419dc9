package com.velrorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtilTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatsUnixSecondsInLocalTime() {
        // 1500000000 s is 2017-07-14 02:40 UTC, 10:40 at GMT+8
        assertEquals("07-14 10:40", DateUtil.getDateWithOutYear(1500000000));
        assertEquals("2017-07-14 10:40", DateUtil.returnDateWithDayAndTime(1500000000L));
    }

    @Test
    public void sessionTimeNamesTodayYesterdayAndOlderYears() {
        int now = (int) (System.currentTimeMillis() / 1000);
        String hhmm = new SimpleDateFormat("HH:mm").format(new Date(now * 1000L));
        assertEquals(hhmm, DateUtil.getSessionTime(now));
        String yesterday = new SimpleDateFormat("HH:mm").format(new Date((now - 86400) * 1000L));
        assertEquals("昨天 " + yesterday, DateUtil.getSessionTime(now - 86400));
        Calendar old = Calendar.getInstance();
        old.set(old.get(Calendar.YEAR) - 3, Calendar.MARCH, 5, 12, 0);
        assertEquals(old.get(Calendar.YEAR) + "-03-05", DateUtil.getSessionTime((int) (old.getTimeInMillis() / 1000)));
    }

    @Test
    public void roleChangeDateCountsOnlyEarlierDays() {
        String[] today = DateUtil.getCurrentDate().split("-");
        int y = Integer.parseInt(today[0]);
        int m = Integer.parseInt(today[1]);
        int d = Integer.parseInt(today[2]);
        assertFalse(DateUtil.isDateAfter(y, m, d));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(DateUtil.isDateAfter(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void secondClickWithinASecondIsIgnored() throws Exception {
        Thread.sleep(1100);
        assertTrue(DateUtil.clickable());
        assertFalse(DateUtil.clickable());
    }
}
