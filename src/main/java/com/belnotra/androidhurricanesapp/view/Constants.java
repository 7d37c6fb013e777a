/*
 * Holds the string keys, labels, asset paths and numeric settings that other code refers to by
 * name, all as static members, so no instance is ever needed. Each member that is final with a
 * literal initializer is a compile-time constant that Java copies into every class that reads it,
 * so changing one only takes effect in classes that are recompiled. The few static fields without
 * final can be reassigned at run time, and every reader sees the latest value. Members with no
 * access modifier can be seen only inside this package.
 */
package com.belnotra.androidhurricanesapp.view;

/**
 * Purpose: This class contain all constant value used across the project
 */
public class Constants {

    /**
     * Holds the same text as TROPICAL_OBJ, so the two names produce one identical key and cannot
     * be told apart by value.
     */
    public static final String WATCH_OBJ = "TROPICAL_OBJ";
    public static final String PAGE_ID_TROPICS = "tropics";
    public static final String PAGE_ID_WATCHES_WARNINGS = "watcheswarnings";
    public static final String INTENT_EXTRA_PAGE_ID = "PageName";
    public static final String INTENT_EXTRA_PAGE_STORMS = "Storms";
    public static final String INTENT_EXTRA_PAGE_TROPICS = "Tropics";
    public static final String INTENT_EXTRA_PAGE_WATCHES_WARNINGS = "WatchesWarnings";
    public static final String INTENT_EXTRA_ID = "StormId";
    /**
     * Package-private, like several analytics labels below, so only classes in this package can
     * read it.
     */
    static final String ANALYTICS_EVENT_ACTION_FOR_TAB = "Tab: ";
    public static final String ANALYTICS_MAP_EVENT_CATEGORY = "Maps";
    public static final String ANALYTICS_MAP_EVENT_ACTION_ZOOM_OPENED = "Zoomed";
    static final String ANALYTICS_MAP_EVENT_ACTION_ZOOM_CLOSED = "Closed";
    static final String ANALYTICS_MAP_EVENT_ACTION_ROTATED_TO_LANDSCAPE = "Rotated to Landscape";
    static final String ANALYTICS_MAP_EVENT_ACTION_ROTATED_TO_PORTRAIT = "Rotated to Portrait";
    static final String ANALYTICS_PLAN_AND_PREPARE_PAGE = "Plan & Prepare";
    static final String ANALYTICS_TROPICS_PAGE = "Tropics Now";
    static final String ANALYTICS_STORM_CENTRE_PAGE = "Storm Center";
    static final String ANALYTICS_LIVE_MAP_PAGE = "Live Map";
    static final String ANALYTICS_WEATHER_NEWS_PAGE = "Weather News";
    static final String ANALYTICS_WATCH_AND_WARNING_PAGE = "Watches & Warnings";
    static final String ANALYTICS_ZOOM_PAGE = "Zoom Page";
    static final String ANALYTICS_SETTINGS = "Notification Settings";
    static final String ANALYTICS_SOFT_LANDING = "Soft Landing";
    public static final String ANALYTICS_PUSH_ALERT_EVENT_ACTION_STORM_UPDATES = "Storm Update";
    public static final String ANALYTICS_PUSH_ALERT_EVENT_ACTION_MET_UPDATES = "Met Update";
    public static final String ANALYTICS_PUSH_ALERT_EVENT_CATEGORY = "Push Alert Opened";
    public static final String ANALYTICS_APP_RATE_FIRST_REQUEST_CATEGORY = "First Request";
    public static final String ANALYTICS_APP_RATE_FOLLOW_UP_REQUEST_CATEGORY = "Followup Request";
    public static final String ANALYTICS_APP_RATE_EVENT_ACTION_YES = "Yes";
    public static final String ANALYTICS_APP_RATE_EVENT_ACTION_NO = "No";
    public static final String ANALYTICS_APP_RATE_EVENT_ACTION_REMIND_ME = "Remind Me";
    public static final String UNDERSCORE = "_";
    /**
     * Not final, so it is neither inlined nor fixed: any code can reassign it at run time, and
     * every reader then sees the new value.
     */
    public static String VIDEO_FRAGMENT = "VIDEO_FRAGMENT";
    public static final String YOU_TUBE_EVENT_CATEGORY = "YouTube Video";
    public static final String AD_START = "adStart";
    public static final String AD_COMPLETE = "adComplete";
    public static final String AD_CONTENT_URL_TAG = "AD_CONTENT_URL";

    public static final String PLAYER_PLAY = "playerPlay";
    public static final String PLAYER_PLAY_RESUME = "playerResumePlay";
    public static final String PLAYER_PAUSE = "playerPause";
    public static final String ROTATE_HORIZONTAL = "rotateHorizontal";
    public static final String ROTATE_VERTICAL = "rotateVertical";
    public static final String STORMID = "stormId";
    public static final String ASSET_PATH = "file:///android_asset/";
    public static final String CSS_STYLE_PATH = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";
    public static final String MIME_ENCODING = "utf-8";
    public static final String MIME_TYPE = "text/html";
    public static final String HEADLINES = "Headlines";
    /**
     * A plain count of 3, set at compile time and inlined into each reader.
     */
    public static final int HEADLINES_COUNT = 3;
    public static final String PARSE_ALL_STORMS_CHANNEL = "AllStorms";
    public static final String PARSE_LOCAL_STORMS_CHANNEL = "LocalStorms";
    public static final String PARSE_MET_UPDATES_CHANNEL = "MetsUpdates";
    public static final String LOG_TAG = "BelnoTra";
    public static final String SETTINGS = "Settings";
    public static final String APPLINK = "AppLink";
    public static final String PLAN_ANDPREPARE = "PlanAndPrepare";
    public static final String RADAR = "Radar";
    public static final String WEATHER_NEWS = "WeatherNews";
    public static final String WATCHES_AND_WARNINGS = "WatchesAndWarnings";
    public static final String CHANNELS = "happ_push_subscriptions";
    /**
     * A compile-time true, so blocks guarded by it stay in place; setting it to false reaches only
     * the classes recompiled afterwards.
     */
    public static final boolean LOCAL_LOG = true;
    public static final String TROPICAL_OBJ = "TROPICAL_OBJ";
    public static final String LOCAL_RADAR_OBJ = "LOCAL_RADAR_OBJ";
    public static final String MAP_TROPICAL_TYPE = "storm-tracker";
    public static final String MAP_WATCH_TYPE = "watch-tropicsWatch";
    public static final String MAP_LOCAL_RADAR_TYPE = "local-radar";
    /**
     * Together with MAP_WIDTH_RATIO this gives a 16:9 shape; for a width of 1280 the matching
     * height is 1280 * 9 / 16 = 720.
     */
    public static final int MAP_HEIGHT_RATIO = 9;
    public static final int MAP_WIDTH_RATIO = 16;
    /**
     * 2 * 1000 = 2000; read with the 2-second note, the unit is milliseconds.
     */
    public static final int LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND = 2 * 1000; // 2 sec
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, 150 times the interval above.
     */
    public static final int LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY = 5 * 60 * 1000; // 5 min
    static final String INTENT_EXTRA_TAB_TEXT = "TabText";
    static final String INTENT_EXTRA_TAB_INDEX = "TabIndex";
    static final String INTENT_EXTRA_IS_REFRESH = "IsRefresh";
    public static final String INTENT_EXTRA_SOFT_LANDING_MODE = "SoftLandingMode";
    /**
     * Tab positions run from 0 to 4 with no gaps, one value per tab, so a new tab needs the next
     * free number.
     */
    public static final int HOME_TAB = 0;
    public static final int STORMS_TAB = 1;
    public static final int TROPICS_TAB = 2;
    public static final int TRACKER_TAB = 3;
    public static final int MORE_TAB = 4;
    public static final String OPEN_FULL_SCREEN = "openFullScreen";
    /**
     * Relative font paths with no leading slash; these fields are not final and so can be
     * reassigned at run time, and only ROBOTO_REGULAR among them is public.
     */
    static String DROID_SERIF_BOLD_ITALIC = "fonts/DroidSerif-BoldItalic.ttf";
    static String ROBOTO_BLACK = "fonts/Roboto-Black.ttf";
    static String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    static String ROBOTO_CONDENSED = "fonts/Roboto-Condensed.ttf";
    static String ROBOTO_CONDENSED_BOLD = "fonts/Roboto-BoldCondensed.ttf";
    public static String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final int PIP_MODE_OFF = 2;
    public static final String PINS = "Pins";
    static final int I_TIMEINTERVAL_FOREGROUND_COMSCORE = 300;
    static final String ANALYTICS_GPS_SHARED_EVENT_CATEGORY = "GPS Shared";
    static final String ANALYTICS_GPS_SHARED_EVENT_ACTION_ALLOWED = "Allowed";
    static final String ANALYTICS_GPS_SHARED_EVENT_ACTION_REJECTED = "Rejected";
    static final String ANALYTICS_LANDING_PAGE = "Landing Page";
    static final String ANALYTICS_NOTIFICATION = "Notification";
    /**
     * Shares its text with ANALYTICS_PUSH_ALERT_EVENT_ACTION_MET_UPDATES, so an event carrying it
     * cannot be told apart from that one by this string alone.
     */
    static final String ANALYTICS_IN_APP_ALERT_EVENT_CATEGORY = "Met Update";
    static final String ANALYTICS_IN_APP_ALERT_EVENT_ACTION_CLICKED = "Clicked";
    /**
     * Mutable and package-wide, with no initializer, so it starts as false and holds whatever code
     * in this package last set.
     */
    static boolean locationAccessFlag;
    static final String app_Screen = "from-app";
    public static final String Navigation_Source_Entry = "source-of-navigation";
    public static final String Widget_Screen = "from-widget-app";
    public static final String CATEGORY_1_HURRICANE = "Category 1 Hurricane";
    public static final String CATEGORY_2_HURRICANE = "Category 2 Hurricane";
    public static final String CATEGORY_3_HURRICANE = "Category 3 Hurricane";
    public static final String CATEGORY_4_HURRICANE = "Category 4 Hurricane";
    public static final String CATEGORY_5_HURRICANE = "Category 5 Hurricane";
    public static final String TROPICAL_DEPRESSION = "Tropical Depression";
    public static final String TROPICAL_STORM = "Tropical Storm";
    public static final String REMNANTS_OF = "Remnants Of";
    public static final String POST_TROPICAL_CYCLONE = "Post-Tropical Cyclone";
    public static final String SUBTROPICAL_DEPRESSION = "Subtropical Depression";
    public static final String SUBTROPICAL_STORM = "Subtropical Storm";
    /**
     * An HTML h1 heading rather than plain text, so it shows as a heading only where the markup is
     * rendered.
     */
    public static final String STORM_SURGE_FORECAST = "<h1>Storm Surge Forecast</h1>";
    static final int TABLET_BRANDING_BAR_FIX = 50;
    static final int LOOP_IMAGE_INTERVAL = 500;
    public static final String INTENT_EXTRA_BITMAP_KEY = "BitmapKey";
    static final int MINIMUM_TEXT_SIZE_FACTOR = 3;
    public static final String PREF_FIRST_RUN = "FirstRun";
    public static final String PREF_FIRST_RUN_CARNIVAL = "FirstRunCarnival";
    public static final String PREF_FIRST_RUN_TIME_STAMP = "FirstRunTimeStamp";
    /**
     * The first rating request uses 5 launches and 7 days; the follow-up uses 15 launches and 31
     * days, three times the launches and more than four times the days.
     */
    public static final int APP_RATE_FIRST_REQUEST_LAUNCHES_UNTIL_PROMPT = 5;
    public static final int APP_RATE_FIRST_REQUEST_DAYS_UNTIL_PROMPT = 7;
    public static final int APP_RATE_FOLLOW_UP_REQUEST_LAUNCHES_UNTIL_PROMPT = 15;
    public static final int APP_RATE_FOLLOW_UP_REQUEST_DAYS_UNTIL_PROMPT = 31;
    public static final String PREF_IS_FIRST_REQUEST = "IsFirstRequest";
    public static final String PREF_DONT_SHOW_AGAIN = "DontShowAgain";
    public static final String PREF_APP_GOT_RATED = "AppGotRated";
    public static final String PREF_LAUNCH_COUNT = "LaunchCount";
    public static final String PREF_DAYS_UNTIL_PROMPT = "PrefDaysUntilPrompt";
    public static final String PREF_LAUNCHES_UNTIL_PROMPT = "LaunchesUntilPrompt";
    public static final String VIDEO_TITLE = "video_title";
    public static final String PUSH_PREF_SET = "push_pref_set";
    public static final String PUSH_TOKEN = "braze_push_token";
    public static final String IS_LIVE_STREAM = "is_live_stream";
    /**
     * Shares the value 1 with SOFT_LANDING_MODE_NOTIFICATION, so an int alone does not show which
     * of the two was meant.
     */
    public static final int Response_Landing = 1;
    public static final String STREAM_URL = "stream_url";
    /**
     * Not final, so it can be reassigned at run time and is not copied into the classes that read
     * it.
     */
    public static String PRE_ROLL_COUNT = "pre_roll_count";
    public static final String DAI_AD_TAG = "dai_ad_tag";
    public static final String DAI_DESCRIPTION_URL = "dai_description_url";
    public static final String DAI_EVENT_LABEL = "dai_event_label";
    public static final String DAI_LIVESTREAM_ASSETKEY = "Dai_LiveStream_Key";
    public static final String DAI_PLAYER_VIDEO_EVENT = "DAI Livestream Event";
    /**
     * The soft-landing modes take the distinct values 1 and 2, so a plain int comparison tells
     * them apart.
     */
    public static final int SOFT_LANDING_MODE_NOTIFICATION = 1;
    public static final int SOFT_LANDING_MODE_NETWORK = 2;
}
