/*
 * Static helpers for sizing images, checking and filtering news feeds, loading the raw config
 * JSON, wording alert times, choosing date patterns, parsing HTML, reading the stored push token
 * and reading the picture-in-picture app-op. The alert-time path works like this:
 * calculateTimeToShowForAlerts gets a pattern from chooseDateFormat, parses the raw time and
 * extracts the clock part from a relative date string. It then normalizes that part with
 * to12HourFormat and uses DateUtils.isToday and isTomorrow to choose among the today, tomorrow
 * and weekday wordings.
 */
package com.belnotra.androidhurricanesapp.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;

import androidx.annotation.NonNull;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.androidhurricanesapp.model.NewsFeed;
import com.belnotra.androidhurricanesapp.model.SectionFeed;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * Selected by SDFChooser.NOTIFICATION_FORMAT; DATE_FORMAT_XML_ALERT is selected by
     * ALERT_FORMAT and DATE_FORMAT_XML is the default.
     */
    public static final String DATE_FORMAT_GMT = "EEE, dd MMM yyyy HH:mm:ss Z";
    public static final String DATE_FORMAT_XML = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_XML_ALERT = "yy:MM:dd:HH:mm:ss";
    public static final String DATE_FORMAT_DISPLAY = "M/d, h:mm aa";
    /**
     * Matches the whole string from 0:00 to 23:59 with an optional leading zero, such as "7:05" or
     * "19:30"; "24:00" and "7:5" do not match.
     */
    public static final String TIME24HOURS_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
    public static final String ALERT_START_TIME_PREFIX = "begins ";

    public static void setImageAspectRatio(Activity activity, View imageView) {
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;

            //The image needs to be 16:9;
            //height divide by width is 9 divide by 16 which is 0.5625
            int finalHeight = (int) (0.5625f * screenWidth);
            // Changes the existing layout params in place: a 1080-pixel-wide screen gives 0.5625 ×
            // 1080 = 607.5, truncated to 607. Nothing happens when the activity is null.
            imageView.getLayoutParams().height = finalHeight;
        }
    }

    public static boolean checkFeed(NewsFeed newsFeed) {
        // True only for a non-null feed whose item list is non-null and has at least one entry.
        return newsFeed != null && newsFeed.getItems() != null && newsFeed.getItems().size() > 0;
    }

    public static void ignoreSectionFeeds(NewsFeed newsFeed) {
        if (newsFeed != null) {
            // Removes SectionFeed items in place through the iterator, so the caller's own list is
            // modified; the item list is not null-checked here.
            Iterator<DataFeed> iterator = newsFeed.getItems().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof SectionFeed) {
                    iterator.remove();
                }
            }
        }
    }

    public static String loadJSONFromAsset(HurricanesApplication app) {

        String json = null;

        try {
            InputStream is;
            is = app.getResources().openRawResource(R.raw.config);

            // available() is taken as the whole resource size, and the resource is then read in
            // one call into a buffer of that size.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decoded as UTF-8; an IOException returns null rather than an empty string.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * calculateTimeToShowForAlerts : this method helps calculate how time should be shown on alert tab
     * 3 cases are possible- today , tomorrow, after tomorrow.
     */
    public static String calculateTimeToShowForAlerts(String rawTime, String prefix, int dateFormatIndex, Context context) {
        String useTime = "";
        // Locale.US keeps day and month names such as "Mon" or "Jan" parsing in English whatever
        // the device language.
        DateFormat formatter = new SimpleDateFormat(chooseDateFormat(dateFormatIndex), Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        Date date;
        String day;

        try {
            // A string that does not fit the chosen pattern ends in the catch below and returns
            // "".
            date = formatter.parse(rawTime);

            Calendar messageDateTime = Calendar.getInstance();
            messageDateTime.setTime(date);

            String relativeDateTimeString = (String) DateUtils.getRelativeDateTimeString(context,
                    date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0x00000064);
            // Full English weekday name such as "Friday", used only in the wording for later days.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
            day = sdf.format(date);
            // Keeps what follows the first comma and its space: "Jun 5, 3:00 PM" gives "3:00 PM".
            // With no comma, indexOf returns -1 and only the first character is dropped.
            String time = relativeDateTimeString.substring(relativeDateTimeString.indexOf(",") + 2);

            if (DateUtils.isToday(date.getTime())) {
                String todaysTime = to12HourFormat(context,
                        time).toUpperCase().replace("A.M.", "AM").replace("P.M.", "PM");
                // Example: prefix "begins " and "3:00 PM" give "begins 3:00 PM " with a trailing
                // space.
                useTime = prefix + todaysTime + " ";

            } else if (isTomorrow(date)) {
                String tomorrowTime = to12HourFormat(context,
                        time).toUpperCase().replace("A.M.", "AM").replace("P.M.", "PM");
                useTime = prefix + " tomorrow at " + tomorrowTime + " ";
            } else {
                String daysCompleteInfo = to12HourFormat(context,
                        time).toUpperCase().replace("A.M.", "AM").replace("P.M.", "PM");
                // Example: "begins Friday at 3:00 PM", with no trailing space, unlike the other
                // two cases.
                useTime = prefix + day + " at " + daysCompleteInfo;

            }
        } catch (ParseException e) {
            useTime = "";
        }
        return useTime;

    }

    // check if date is tomorrow or not
    private static boolean isTomorrow(Date date) {
        boolean value;
        try {
            // Adds one day to now and compares both year and day of year, so for December 31 a
            // date on January 1 of the next year still counts as tomorrow.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            Calendar dateToCheck = Calendar.getInstance();
            dateToCheck.setTime(date);
            value = dateToCheck.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                    && dateToCheck.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    public static String to12HourFormat(Context context, String timeCame) {
        String result = timeCame;
        // Only 24-hour strings are rewritten; text such as "3:00 PM" is returned unchanged.
        if (timeCame.matches(TIME24HOURS_PATTERN)) {
            String state;
            DateFormat inputFormat = new SimpleDateFormat("H:mm");
            // h gives hours 1 to 12, so "19:30" becomes "7:30 PM" and "00:15" becomes "12:15 AM".
            // Lowercase "am" or "pm" in that output is then swapped for the app's string
            // resources.
            DateFormat outputFormat = new SimpleDateFormat("h:mm a");
            try {
                Date d = inputFormat.parse(timeCame);
                state = outputFormat.format(d);
                state = state.replace("am", context.getString(R.string.am));
                state = state.replace("pm", context.getString(R.string.pm));
            } catch (ParseException e) {
                e.printStackTrace();
                state = timeCame;
            }
            result = state;
        }
        return result;
    }

    /**
     * for chooseDateFormat to decide which date format to use.
     */
    public interface SDFChooser {
        /**
         * Passed as dateFormatIndex to calculateTimeToShowForAlerts and resolved by
         * chooseDateFormat.
         */
        int DEFAULT_FORMAT = 0;
        int ALERT_FORMAT = 1;
        int NOTIFICATION_FORMAT = 2;
    }

    //for chooseDateFormat to decide which date format to use.
    public static String chooseDateFormat(int dateType) {
        // Any index other than 1 or 2, including negative ones, falls back to DATE_FORMAT_XML.
        switch (dateType) {
            case SDFChooser.ALERT_FORMAT:
                return DATE_FORMAT_XML_ALERT;
            case SDFChooser.NOTIFICATION_FORMAT:
                return DATE_FORMAT_GMT;
            default:
                return DATE_FORMAT_XML;
        }
    }

    /**
     * Function to convert raw Html into fully parsed html using new API
     * @param html Raw Html
     * @return spanned html
     */
    @NonNull
    public static Spanned fromHtml(@Deprecated String html) {
        // Legacy mode separates block elements with two newlines; this overload of Html.fromHtml
        // exists from API 24 on.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getPushToken(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Reads from a preferences file named after the package and returns "" when no token has
        // been stored.
        return sharedPreferences.getString("braze_push_token", "");
    }

public static int getPIPModeSettings(Context context){
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        // From Android Q on, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow; both
        // return an AppOpsManager mode such as MODE_ALLOWED for this app's uid and package.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(), HurricanesApplication.getInstance().getPackageName())
                :appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(), HurricanesApplication.getInstance().getPackageName());
}
}
