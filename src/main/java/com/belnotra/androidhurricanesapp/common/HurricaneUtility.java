package com.belnotra.androidhurricanesapp.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class to handle common methods
 */

public class HurricaneUtility {

    public interface CustomAdSizes{
         /**
          * Leaderboard width in dp; widths above it get the wider ad.
          */
         int ADS_LEADERBOARD=728;
    }


    /**
     * Android app linking with play store for cross launching
     * @param context Context object
     * @param packageName packageName string
     */
    public static void navigateToPlayStore(Context context, String packageName){


        // Uses the market: scheme; if no app handles it, a toast is shown instead.
        try {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW);
            browseIntent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(browseIntent);
        }catch (Exception e){

            Toast.makeText(context,"No App can perform this action",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * check the App is installed or not
     * @param context Context object
     * @param packageName possible package name
     * @return  boolean true or false
     */
    public static boolean isAppInstalled(Context context, String packageName){
        try {
            PackageManager manager = context.getPackageManager();
            manager.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);

        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * check for location providers are available or not for location service
     * @param context CONTEXT object
     * @return boolean result true or false
     */
    public static boolean isLocationProvidersAvailable(Context context){
        // This starts at LOCATION_MODE_OFF (0), so a missing setting reports no providers.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     *  check for permissions are available or not
     * @param context Context object
     * @param permissions permission array string format
     * @return boolean true or false
     */
    public static  boolean isPermissionGranted(Context context,String[] permissions){
        // An empty array counts as granted.
        for(String permission:permissions){
            if ( context.checkSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }
        return true;
    }


    /**
     * smart ad layout size
     * @param width int - width
     * @return  AdSize information
     */
    public static AdSize getCustomAdSize(int width) {
        // The test is strictly greater, so exactly 728 still gets BANNER. The argument is compared
        // as a width, for example the result of convertPixelsToDp.
        if(width > CustomAdSizes.ADS_LEADERBOARD){
            return AdSize.LEADERBOARD;
        }
        return AdSize.BANNER;
    }

    /**
     * Convert pixels to dp
     * @param pixel pixel value
     * @param context context object
     * @return dp value
     */
    public static int convertPixelsToDp(float pixel,Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is one px per dp. For example, 1080 px at 480 dpi gives 1080 / 3 = 360 dp. The
        // fraction is truncated.
        float dp = pixel / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) dp;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Set layer type for certain phones
     * @param webView web view to switch to software rendering
     */

    public static void setLayerType(WebView webView){
        String productID = Build.PRODUCT;
        List<String> listExceptions = Arrays.asList("starqltesq","star2qltesq","starqlteue","star2qlteue");
        // This is an exact match on Build.PRODUCT; all other devices keep their current layer
        // type.
        if(listExceptions.contains(productID)){
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Utility Method to Convert UTC Time format to Local Time Zone
     * @param textToParse text containing a "DT:" prefixed epoch timestamp
     * @return text with the timestamp replaced by local time, or the input unchanged
     */
    public static String UTCtoLocalTimeZone(String textToParse){
        try{
            String utcTime, dtToken, localTime, longName, abbreviatedName;
            if(textToParse.contains("DT:")) {
                // Takes exactly the 10 characters after the first "DT:" as epoch seconds. Fewer
                // characters or non-digits throw, and the text is returned unchanged.
                utcTime = textToParse.substring(textToParse.indexOf("DT:") + 3, textToParse.indexOf("DT:") + 13);
                // Seconds times 1000 gives milliseconds for Date. The time is formatted in the
                // device's zone with US AM/PM markers.
                localTime = new SimpleDateFormat("h:mm a", Locale.US).format(new Date((Long.parseLong(utcTime) * 1000)));
                // The zone is named by its daylight time when the timestamp falls in it.
                longName = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date(Long.parseLong(utcTime) * 1000)),TimeZone.LONG);
                abbreviatedName = getAbbreviated(longName);
                dtToken ="DT:"+utcTime;
                // Replaces every copy of this same "DT:" token; other timestamps are left as they
                // are.
                textToParse = textToParse.replace(dtToken,localTime + " " +abbreviatedName);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // A null input also ends up here and is returned as null.
        return textToParse;
    }

    //function that breaks a string into words and chooses first characters
    private static String getAbbreviated(String string){
        // For example, "Eastern Standard Time" gives "EST". An empty word from repeated spaces
        // throws, and the caller catches it.
        StringBuilder sb = new StringBuilder();
        for (String s : string.split(" "))
            sb.append(s.charAt(0));
        return String.valueOf(sb);
    }

}
