package com.belnotra.androidhurricanesapp.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.belnotra.androidhurricanesapp.common.HurricaneUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    private long now;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Android's clock (DateUtils) runs at the host's time, as on a device.
        now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private String words(long time) {
        String raw = new SimpleDateFormat(Utils.DATE_FORMAT_XML, Locale.US).format(new Date(time));
        // Android's time format puts a narrow no-break space before AM/PM
        return Utils.calculateTimeToShowForAlerts(raw, "begins ", Utils.SDFChooser.DEFAULT_FORMAT, context)
                .replace('\u202F', ' ');
    }

    private static String clock(long time) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(time));
    }

    @Test
    public void alertTimeIsWordedTodayTomorrowOrByWeekday() {
        assertEquals("begins " + clock(now) + " ", words(now));
        long tomorrow = now + DateUtils.DAY_IN_MILLIS - 1000;
        assertEquals("begins  tomorrow at " + clock(tomorrow) + " ", words(tomorrow));
        // three days back, or on in early January, so that the year stays the same
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, later.get(Calendar.DAY_OF_YEAR) > 3 ? -3 : 3);
        String weekday = later.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        assertEquals("begins " + weekday + " at " + clock(later.getTimeInMillis()),
                words(later.getTimeInMillis()));
        assertEquals("", Utils.calculateTimeToShowForAlerts("tonight", "begins ",
                Utils.SDFChooser.DEFAULT_FORMAT, context));
    }

    @Test
    public void utcTimestampInTextBecomesLocalTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals("Landfall near 5:13 PM EST tonight",
                HurricaneUtility.UTCtoLocalTimeZone("Landfall near DT:1700000000 tonight"));
        assertEquals("No landfall expected", HurricaneUtility.UTCtoLocalTimeZone("No landfall expected"));
    }
}
