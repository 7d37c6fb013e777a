package com.belnotra.androidhurricanesapp.common;

/**
 * One item of the More menu (remote config FLAVOR_MORE_MENU, parsed with Gson). type names the
 * screen the item opens, one of the Constants SETTINGS, RADAR, WEATHER_NEWS, PLAN_ANDPREPARE,
 * HEADLINES, APPLINK and WATCHES_AND_WARNINGS; packageName is the app an app link opens.
 */
public class MENU {

    private String title;
    private String type;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }
}
