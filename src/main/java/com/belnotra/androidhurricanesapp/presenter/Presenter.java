/*
 * Keeps one shared Presenter that holds the app's landing data and answers screen queries about
 * it, and it also owns the progress, alert and app-rating dialogs. parseLandingStorms must run
 * once mLandingResponse holds a response: it copies out the storms list and the two pages, and
 * every page lookup (by id "tropics" or "watcheswarnings") and storm lookup (by storm id, ignoring
 * case) reads those copies. Dialogs and the network check go through mContext, which must be an
 * Activity when a dialog is shown and can be swapped with setContext. Images come through a Volley
 * queue whose ImageLoader memory cache holds nothing, while DiskCache stores bitmaps on demand.
 * release tears everything down and clears the singleton, so the next getInstance builds a fresh
 * Presenter.
 */
package com.belnotra.androidhurricanesapp.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.OkHttpStack;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.model.response.Notification;
import com.belnotra.androidhurricanesapp.model.response.PageResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.listeners.LandingResponseListener;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.SoftLandingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the presenter class for the application. All the business logic is
 * written in this class and this class acts like the bridge between Model and
 * View components
 */
public class Presenter {

    private static final String TAG = "BelnoTra";

    //Context
    private Context mContext;

    /**
     * Parsed landing payload that parseLandingStorms, handlePushNotificationClick and
     * getInAppNotification read; release frees its content but leaves this reference set.
     */
    public LandingResponse mLandingResponse;
    /**
     * The one progress dialog this class can reach; showProgress replaces it, and hideProgress,
     * the cancel listener and cancelCurrentRunningTask set it back to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Backs getBitmapFromCache, putBitmapIntoCache and invalidateBitmapIntoCache; it is null after
     * release, and each of those methods checks for null and then does nothing.
     */
    private DiskCache mDiskCache;

    // Flag which is used to determine when the application has been minimised
    private boolean isAppMinimized;

    // Timestamp at which the application has been last minimised
    private long mAppMinimizedAt;

    // Minimum time interval between landing api requests
    private long mLandingRequestMinTimeInterval;

    //flag to indicate whether to check for error or not
    private boolean isCheckError;

    //screen to be open
    private String mOpenScreen = null;

    //flag to indicate whether the zoom-in activity is visible
    private boolean isZoomInActivityVisible;

    //Volley Request Queue object
    private RequestQueue mVolleyRequestQueue;
    //Volley ImageLoader object
    private ImageLoader mVolleyImageLoader;

    //CustomLocationManager instance
    private CustomLocationManager mCustomLocationManager;
    //location dialog to be shown or not
    private boolean isLocationDialogToBeShown = true;

    //Loop images
    private List<List<String>> mLoopImages;

    //SingleTon
    private static Presenter sPresenter;

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    /**
     * Constructor.
     * Private to create a singleton object of the Presenter class
     *
     * @param pContext - context
     */
    private Presenter(Context pContext) {
        Log.v(TAG, "Presenter : Constructor START");
        mProgressDialog = null;
        mDiskCache = null;

        isAppMinimized = false;
        // Starts at construction time so that a caller reading getAppMinimizedAt before any
        // setAppMinimizedAt gets a real timestamp and not zero.
        mAppMinimizedAt = System.currentTimeMillis();
        // Default from Constants; the presenter only stores it and hands it back, and callers
        // change it through setLandingRequestMinTimeInterval.
        mLandingRequestMinTimeInterval = Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY;
        // true is the resting value; sendApiRequest overwrites it per request and hideProgress
        // puts it back to true.
        isCheckError = true;
        isZoomInActivityVisible = false;

        mLandingResponse = null;

        mContext = pContext;
        // DiskCache, the Volley queue and the location manager are all built from the first
        // context passed in, and setContext does not rebuild them.
        mDiskCache = new DiskCache(mContext);

        // OkHttpStack serves as the queue's HTTP transport, and Volley.newRequestQueue starts the
        // queue at once, so requests can be added straight away.
        mVolleyRequestQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
        // With VolleyInMemoryCache, ImageLoader never gets a bitmap from memory, so every get goes
        // through the request queue.
        mVolleyImageLoader = new ImageLoader(mVolleyRequestQueue, new VolleyInMemoryCache());

        mCustomLocationManager = new CustomLocationManager(pContext);
        Log.v(TAG, "Presenter : Constructor END");
    }

    /**
     * @return - singleton object of the Presenter class
     */
    public static synchronized Presenter getInstance(Context pContext) {
        // synchronized keeps two threads from building two instances. Only the context of the
        // first call is used; later calls get the same object whatever context they pass, so a new
        // Activity has to call setContext before it shows dialogs.
        if (sPresenter == null) {
            sPresenter = new Presenter(pContext);
        }

        return sPresenter;
    }

    /**
     * @param pContext - context
     */
    public void setContext(Context pContext) {
        // Replaces only the context used for dialogs, string lookups, intents and the network
        // check; the cache, queue and location manager keep their original context.
        this.mContext = pContext;
    }

    /**
     * This method sends the API request
     *
     * @param pLandingResponseListener - callback listener
     * @param pCheckError              -  flag to determine whether to check for error or not
     * @param pOpenScreen              -  screen to be open
     * @param pActivity                - Activity reference
     */
    public void sendApiRequest(LandingResponseListener pLandingResponseListener,
                               boolean pCheckError, String pOpenScreen, Activity pActivity) {
        Log.v(TAG, "Presenter : sendApiRequest() START");
        //first check if there is network connection
        isCheckError = pCheckError;
        // Both values are kept until hideProgress resets them to true and null, so anything
        // reading them in between sees this request's settings.
        mOpenScreen = pOpenScreen;

        // The connectivity check runs only when pCheckError is true; with false the loader starts
        // even when offline, and no alert is shown.
        if (pCheckError && !isNetworkAvailable()) {
            // A null cancel listener makes the alert's positive button just dismiss it.
            showAlert(mContext.getString(R.string.alert_message_network_not_available),
                    mContext.getString(R.string.alert_positive_text), null);
        } else {
            //create pns content obj and load content in background
            new ContentLoader(pActivity, ContentManager.FeedRefreshType.NORMALREFRESH.ordinal());
        }
        Log.v(TAG, "Presenter : sendApiRequest() END");
    }

    /**
     * This method shows a ProgressDialog
     *
     * @param pCancelable - Flag indicating whether the ProgressDialog
     *                    should be cancelable or not
     * @param pActivity   - Activity reference
     */
    public void showProgress(boolean pCancelable, Activity pActivity) {
        Log.v(TAG, "Presenter : showProgress() START");

        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // dismissed through hideProgress; pair every showProgress with one hideProgress.
        mProgressDialog = new ProgressDialog(pActivity, R.style.CustomDialogTheme);
        mProgressDialog.setMessage(mContext.getString(R.string.please_wait_text) + "...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(pCancelable);
        // When cancelable, pressing back sets the field to null before calling
        // cancelCurrentRunningTask, so that call finds no dialog and returns without another
        // dismiss.
        if (pCancelable) {
            mProgressDialog
                    .setOnCancelListener(di -> {
                        mProgressDialog = null;
                        cancelCurrentRunningTask();
                    });
        }

        // Not showing on a finishing Activity avoids attaching a dialog window to an Activity that
        // is closing.
        if (mProgressDialog != null && !pActivity.isFinishing()) {
            mProgressDialog.show();
        }
        Log.v(TAG, "Presenter : showProgress() END");
    }

    /**
     * This method dismisses ProgressDialog if its visible
     */
    public void hideProgress() {
        // Resets the per-request state even when no dialog is showing, so the next sendApiRequest
        // starts from the defaults.
        isCheckError = true;
        mOpenScreen = null;

        Log.v(TAG, "Presenter : hideProgress() START");

        // mContext must be an Activity here because of the cast; on a finishing Activity the
        // dismiss is skipped, but the field is still cleared below.
        if (!((Activity) mContext).isFinishing() && mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        mProgressDialog = null;

        Log.v(TAG, "Presenter : hideProgress() END");
    }

    /**
     * Method to show an alert dialog
     *
     * @param pMessageToBeShown   - message to be shown in the alert dialog
     * @param pPositiveButtonText - text to be shown for the positive button
     * @param pOnCancelListener   - listener reference in case the action needs to be handled on the
     *                            click of cancel button
     */
    public void showAlert(String pMessageToBeShown, String pPositiveButtonText,
                          final DialogInterface.OnCancelListener pOnCancelListener) {

        Log.v(TAG, "Presenter : showAlert() START with message = " + pMessageToBeShown);

        // mContext must be an Activity; no alert is built while it is finishing.
        if (!((Activity) mContext).isFinishing()) {

            AlertDialog.Builder lBuilder = new AlertDialog.Builder(mContext, R.style.CustomAppCompatAlertDialogStyle);
            lBuilder.setTitle(R.string.app_name);
            lBuilder.setMessage(pMessageToBeShown);

            if (pOnCancelListener != null) {
                lBuilder.setOnCancelListener(pOnCancelListener);
            }

            // With a null button text the alert has no button and closes only by back press or
            // outside touch, which cancels it.
            if (pPositiveButtonText != null) {
                lBuilder.setPositiveButton(pPositiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            // cancel() fires the OnCancelListener while dismiss() does not, so
                            // when a listener is supplied, the positive button runs the same
                            // action as backing out.
                            if (pOnCancelListener != null) {
                                dialog.cancel();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }

            AlertDialog dialog = lBuilder.create();
            dialog.show();
        }
    }

    /**
     * Method to parse storms data from landingresponse
     */
    public void parseLandingStorms() {
        Log.v(TAG, "Presenter : parseLandingStorms() START");
        if (mLandingResponse != null) {
            mStormResponses = mLandingResponse.getStormResponse();
            mTropicsResponse = mLandingResponse.getPageResponse().getTropicsResponse();
            mWatchesWarningResponse = mLandingResponse.getPageResponse().getWatchesWarningResponse();
        }
        Log.v(TAG, "Presenter : parseLandingStorms() END");
    }

    /**
     * Method to get PageTab Response
     *
     * @return PageTabResponse
     */
    public PageTabResponse getPageTabResponse(String pPageId, int pTabIndex) {

        Log.v(TAG, "Presenter : getPageTabResponse() START with pageid = " + pPageId
                + " , tabIndex = " + pTabIndex);

        // Returns null when the page id is unknown, the page is not loaded, or the index is not
        // below the tab count; for example, with 3 tabs an index of 3 gives null. pPageId must be
        // non-null.
        PageTabResponse lPageTabResponse = null;
        List<PageTabResponse> lTabResponses = null;

        if (pPageId.equalsIgnoreCase("tropics") && mTropicsResponse != null) {
            lTabResponses = mTropicsResponse.getPageTabs();
            if (lTabResponses != null && !lTabResponses.isEmpty() && lTabResponses.size() > pTabIndex) {
                lPageTabResponse = lTabResponses.get(pTabIndex);
            }
        } else if (pPageId.equalsIgnoreCase("watcheswarnings")
                && mWatchesWarningResponse != null) {
            lTabResponses = mWatchesWarningResponse.getPageTabs();
            if (lTabResponses != null && !lTabResponses.isEmpty() && lTabResponses.size() > pTabIndex) {
                lPageTabResponse = lTabResponses.get(pTabIndex);
            }
        }

        Log.v(TAG, "Presenter : getPageTabResponse() END");
        return lPageTabResponse;
    }

    /**
     * Method to get StormTab Response
     *
     * @return StormTabs
     */
    public StormTabs getStormTabResponse(String pStormId, int pTabIndex) {

        Log.v(TAG, "Presenter : getStormTabResponse() START with tabIndex = " + pTabIndex);

        StormTabs lStormTabs = null;
        List<StormTabs> lTabResponses = null;

        // Finds the storm by id, ignoring case, through getStormResponse; null id, unknown id or
        // no storms all return null.
        StormResponse lStormResponse = getStormResponse(pStormId);
        if (lStormResponse != null) {
            lTabResponses = lStormResponse.getStormTabs();
            if (lTabResponses != null && !lTabResponses.isEmpty() && lTabResponses.size() > pTabIndex) {
                lStormTabs = lTabResponses.get(pTabIndex);
                // Copies the storm-level surge source onto the tab object in place; the tab stays
                // in the storm's list, so later lookups of that tab also see the value. An empty
                // source leaves the tab's own value as it is.
                if (!TextUtils.isEmpty(lStormResponse.getStormSurgeSrc())) {
                    lStormTabs.setStormSurgeSrc(lStormResponse.getStormSurgeSrc());
                }
            }
        }

        Log.v(TAG, "Presenter : getStormTabResponse() END");
        return lStormTabs;
    }

    /**
     * pEditor still holds the uncommitted LaunchCount increment from
     * checkIfAppRateDialogToBeShown. Every way out of this dialog commits the editor, so the
     * increment is saved together with the user's choice.
     */
    private void showAppRateDialog(final SharedPreferences.Editor pEditor, final boolean pIsFirstRequest) {

        AlertDialog.Builder lBuilder = new AlertDialog.Builder(mContext, R.style.CustomAppCompatAlertDialogStyle);
        String appTitle = mContext.getString(R.string.app_name);
        lBuilder.setTitle(appTitle);
        lBuilder.setMessage(mContext.getString(R.string.app_rate_message_prefix) + " " + appTitle + " "
                + mContext.getString(R.string.app_rate_message_suffix));

        lBuilder.setPositiveButton(R.string.app_rate_button_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Once AppGotRated is set, checkIfAppRateDialogToBeShown returns early on every
                // later launch.
                pEditor.putBoolean("AppGotRated", true);
                pEditor.commit();
                // pIsFirstRequest decides whether the analytics event goes under "First Request"
                // or "Followup Request"; all three buttons and the cancel path split the same way.
                if (pIsFirstRequest) {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("First Request", "Yes", null, 0L);
                    }
                    Log.v(TAG, "Analytics sendEvent : eventCategory = First Request , eventAction = Yes");
                } else {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("Followup Request", "Yes", null, 0L);
                    }
                    Log.v(TAG, "Analytics sendEvent : eventCategory = Followup Request , eventAction = Yes");
                }
                // The market scheme opens the Play Store app. If no installed app handles it,
                // ActivityNotFoundException leads to the web store page for the same package.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + mContext.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + mContext.getPackageName())));
                }
            }
        });
        // "Remind me later" pushes the next prompt out through clickLater, and that call also
        // commits the editor.
        lBuilder.setNeutralButton(R.string.app_rate_remind_later_text, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            clickLater(pEditor, pIsFirstRequest);
        });
        lBuilder.setNegativeButton(R.string.app_rate_no_thanks_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // DontShowAgain stops all future prompts, in the same way AppGotRated does.
                pEditor.putBoolean("DontShowAgain", true);
                pEditor.commit();
                if (pIsFirstRequest) {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("First Request", "No", null, 0L);
                    }

                    Log.v(TAG, "Analytics sendEvent : eventCategory = First Request , eventAction = No");
                } else {
                    if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                        HurricanesConfiguration.getInstance().getGaTracker().logEvent("Followup Request", "No", null, 0L);
                    }

                    Log.v(TAG, "Analytics sendEvent : eventCategory = Followup Request , eventAction = No");
                }
            }
        });
        // Backing out of the dialog or touching outside it counts as "remind me later", so the
        // schedule is always reset and committed.
        lBuilder.setOnCancelListener(dialog -> {
            clickLater(pEditor, pIsFirstRequest);
        });

        AlertDialog lDialog = lBuilder.create();
        lDialog.show();
    }

    public void clickLater(final SharedPreferences.Editor pEditor, final boolean pIsFirstRequest) {
        // Ask the user again 15 launches and 31 days later
        pEditor.putLong("LaunchesUntilPrompt", Constants.APP_RATE_FOLLOW_UP_REQUEST_LAUNCHES_UNTIL_PROMPT);
        // Stores the follow-up thresholds that checkIfAppRateDialogToBeShown compares against on
        // later launches.
        pEditor.putLong("PrefDaysUntilPrompt", Constants.APP_RATE_FOLLOW_UP_REQUEST_DAYS_UNTIL_PROMPT);
        // Restarts the day count from now and sets the launch count to zero. This overwrites the
        // increment already in the editor, so the next check starts counting again from 1.
        pEditor.putLong("FirstRunTimeStamp", System.currentTimeMillis());
        pEditor.putLong("LaunchCount", 0);
        // From here on, events log as "Followup Request", because checkIfAppRateDialogToBeShown
        // passes this stored value as pIsFirstRequest.
        pEditor.putBoolean("IsFirstRequest", false);
        pEditor.commit();
        if (pIsFirstRequest) {
            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("First Request", "Remind Me", null, 0L);
            }
            Log.v(TAG, "Analytics sendEvent : eventCategory = First Request , eventAction = Remind Me");
        } else {
            if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
                HurricanesConfiguration.getInstance().getGaTracker().logEvent("Followup Request", "Remind Me", null, 0L);
            }
            Log.v(TAG, "Analytics sendEvent : eventCategory = Followup Request , eventAction = Remind Me");
        }
    }

    /**
     * This method dismisses the progress dialog if it is showing
     */
    public void cancelCurrentRunningTask() {

        Log.v(TAG, "Presenter : cancelApiRequest() START");

        // Only dismisses and clears the progress dialog; no loader or Volley request is stopped
        // here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        Log.v(TAG, "Presenter : cancelApiRequest() START");
    }

    public LandingResponse getLandingResponse() {
        return mLandingResponse;
    }

    public String getLiveStreamResponse() {
        return mLiveStreamResponse;
    }

    public int getPageTabCount(String pPageId) {
        Log.v(TAG, "Presenter : getPageTabCount() START with pageId = " + pPageId);

        // Returns 0 for a null or unknown page id or a page not yet parsed; the page's tab list
        // itself must be non-null. The two ids differ, so at most one branch matches.
        int lTabCount = 0;
        if (pPageId != null) {
            if (mTropicsResponse != null && pPageId.equalsIgnoreCase("tropics")) {
                lTabCount = mTropicsResponse.getPageTabs().size();
            }

            if (mWatchesWarningResponse != null && pPageId.equalsIgnoreCase("watcheswarnings")) {
                lTabCount = mWatchesWarningResponse.getPageTabs().size();
            }
        }
        Log.v(TAG, "Presenter : getPageTabCount() END");
        return lTabCount;
    }

    public String getPageHeaderName(String pPageId) {
        // An empty string, not null, is the result for a null id, an unknown id or an unloaded
        // page, so callers can set it on a view directly.
        String lHeaderName = "";
        if (pPageId != null) {
            if (mTropicsResponse != null && pPageId.equalsIgnoreCase("tropics")) {
                lHeaderName = mTropicsResponse.getPageName();
            }

            if (mWatchesWarningResponse != null && pPageId.equalsIgnoreCase("watcheswarnings")) {
                lHeaderName = mWatchesWarningResponse.getPageName();
            }
        }
        return lHeaderName;
    }

    public String getPageSubHeaderName(String pPageId) {
        String lSubHeaderName = "";
        if (pPageId != null) {
            if (mTropicsResponse != null && pPageId.equalsIgnoreCase("tropics")) {
                lSubHeaderName = mTropicsResponse.getPageSubhead();
            }

            if (mWatchesWarningResponse != null && pPageId.equalsIgnoreCase("watcheswarnings")) {
                lSubHeaderName = mWatchesWarningResponse.getPageSubhead();
            }
        }
        return lSubHeaderName;
    }

    public String getPageTabText(String pPageId, int pTabIndex) {
        Log.v(TAG, "Presenter : getPageTabText() START with pageId = " + pPageId
                + " , tabIndex = " + pTabIndex);

        // Returns null for an unknown page. Unlike getPageTabResponse, the index goes straight to
        // List.get, so callers must pass an index below getPageTabCount.
        String lText = null;
        if (pPageId != null) {
            if (mTropicsResponse != null && pPageId.equalsIgnoreCase("tropics")) {
                lText = mTropicsResponse.getPageTabs().get(pTabIndex).getPageTabName();
            }

            if (mWatchesWarningResponse != null && pPageId.equalsIgnoreCase("watcheswarnings")) {
                lText = mWatchesWarningResponse.getPageTabs().get(pTabIndex).getPageTabName();
            }
        }

        Log.v(TAG, "Presenter : getPageTabText() END");
        return lText;
    }

    public List<String> getPageTabsText(String pPageId) {
        Log.v(TAG, "Presenter : getPageTabsText() START with pageId = " + pPageId);

        // Always returns a list, which is empty when nothing matches, and keeps the server's tab
        // order.
        List<String> lText = new ArrayList<>();
        if (pPageId != null) {
            if (mTropicsResponse != null && pPageId.equalsIgnoreCase("tropics")) {
                for (PageTabResponse response : mTropicsResponse.getPageTabs()) {
                    lText.add(response.getPageTabName());
                }
            }

            if (mWatchesWarningResponse != null && pPageId.equalsIgnoreCase("watcheswarnings")) {
                for (PageTabResponse response : mWatchesWarningResponse.getPageTabs()) {
                    lText.add(response.getPageTabName());
                }
            }
        }

        Log.v(TAG, "Presenter : getPageTabsText() END");
        return lText;
    }

    public int getStormsCount() {
        int lStormCount = 0;

        // Returns 0 before parseLandingStorms has run or when the landing response has no storms.
        if (mStormResponses != null && !mStormResponses.isEmpty()) {
            lStormCount = mStormResponses.size();
        }

        return lStormCount;
    }

    public int getStormsTabCount(String pStormId) {
        Log.v(TAG, "Presenter : getStormsTabCount() START with stormId = " + pStormId);

        int lTabCount = 0;

        // Every storm in the list needs a non-null id, because equalsIgnoreCase is called on it;
        // the first case-insensitive match wins.
        if (mStormResponses != null
                && pStormId != null
                && mStormResponses != null && !mStormResponses.isEmpty()) {

            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                    lTabCount = stormResponse.getStormTabs().size();
                    break;
                }
            }
        }

        Log.v(TAG, "Presenter : getStormTabResponse() END");
        return lTabCount;
    }

    public String getStormsTabText(String pStormId, int pTabIndex) {
        Log.v(TAG, "Presenter : getStromsTabText() START with tabIndex = " + pTabIndex);

        // Returns null when no storm matches; for a matching storm the index is not range-checked,
        // so it must be below getStormsTabCount.
        String lText = null;
        if (mStormResponses != null && !mStormResponses.isEmpty() && pStormId != null) {

            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                    lText = stormResponse.getStormTabs().get(pTabIndex).getStormTabName();
                    break;
                }
            }
        }

        Log.v(TAG, "Presenter : getStromsTabText() END");
        return lText;
    }

    public List<String> getStormsTabsText(String pStormId) {
        Log.v(TAG, "Presenter : getStromsTabsText() START stormId = " + pStormId);

        // Finds the first matching storm and then lists its tab names in order; the result is
        // empty, never null, when there is no match.
        List<String> lText = new ArrayList<>();
        if (mStormResponses != null && !mStormResponses.isEmpty() && pStormId != null) {

            StormResponse stormResponseObj = null;
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                    stormResponseObj = stormResponse;
                    break;
                }
            }

            if (stormResponseObj != null) {
                for (StormTabs stormTabsItem : stormResponseObj.getStormTabs()) {
                    lText.add(stormTabsItem.getStormTabName());
                }
            }
        }

        Log.v(TAG, "Presenter : getStromsTabText() END");
        return lText;
    }

    /**
     * The storm name serves as the header, and an empty string comes back when nothing matches.
     */
    public String getStormsTabHeaderName(String pStormId) {
        if (pStormId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                    return stormResponse.getStorm_Name();
                }
            }
        }

        return "";
    }

    /**
     * The storm type serves as the subheader, with an empty string as the fallback.
     */
    public String getStormsTabSubHeaderName(String pStormId) {
        if (pStormId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                    return stormResponse.getStormType();
                }
            }
        }

        return "";
    }

    /**
     * Maps a position in the landing storm list to its id; an index at or past the size gives an
     * empty string.
     */
    public String getStormsId(int pIndex) {
        if (mStormResponses != null && !mStormResponses.isEmpty() && mStormResponses.size() > pIndex) {
            return mStormResponses.get(pIndex).getId();
        }

        return "";
    }

    public boolean isStormIdValid(String pId) {
        if (pId != null && mStormResponses != null && !mStormResponses.isEmpty()) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear search by id, ignoring case, returning the first match or null; getStormTabResponse
     * depends on it.
     */
    public StormResponse getStormResponse(String pId) {
        Log.v(TAG, "Presenter : getStormResponse() START");
        StormResponse lStormResponse = null;
        if (mStormResponses != null && !mStormResponses.isEmpty() && pId != null) {
            for (StormResponse stormResponse : mStormResponses) {
                if (stormResponse.getId().equalsIgnoreCase(pId)) {
                    lStormResponse = stormResponse;
                    break;
                }
            }
        }

        Log.v(TAG, "Presenter : getStormResponse() END");
        return lStormResponse;
    }

    /**
     * This method release all the resources and destroy this singleton object
     */
    public void release() {

        Log.v(TAG, "Presenter : release() START");
        // After this, methods that use mContext fail until setContext is called; nulling
        // sPresenter at the end means later getInstance callers get a new object instead.
        mContext = null;

        if (mLandingResponse != null) {
            mLandingResponse.release();
        }

        mTropicsResponse = null;
        mWatchesWarningResponse = null;

        mStormResponses = null;

        // Releasing and nulling the disk cache turns the three cache methods into no-ops on this
        // object.
        if (mDiskCache != null) {
            mDiskCache.release();
        }

        mDiskCache = null;

        if (mCustomLocationManager != null) {
            mCustomLocationManager.release();
        }

        // Stopping the queue halts its dispatch threads; the queue reference stays set, and the
        // new instance made by the next getInstance builds its own queue.
        if (mVolleyRequestQueue != null) {
            mVolleyRequestQueue.stop();
        }

        sPresenter = null;
        Log.v(TAG, "Presenter : release() END");
    }

    public DiskCache.CacheData getBitmapFromCache(String pKey) {
        DiskCache.CacheData lCacheData = null;
        // Returns null when the cache has been released or the key is null; otherwise it returns
        // what DiskCache gives back for the key.
        if (mDiskCache != null && pKey != null) {
            lCacheData = mDiskCache.get(pKey);
        }

        return lCacheData;
    }

    /**
     * ImageRequest.parseNetworkResponse is protected; this subclass only widens it to public, so
     * getBitmapFromVolleyCache can decode cached bytes outside the queue.
     */
    private static class CustomVolleyImageRequest extends ImageRequest {

        public CustomVolleyImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                        Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        }

        @Override
        public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Reads a raw entry from Volley's own response cache, so pKey must be the cache key under
     * which the queue stored the image response.
     */
    public DiskCache.CacheData getBitmapFromVolleyCache(String pKey) {
        if (mVolleyRequestQueue != null && mVolleyRequestQueue.getCache() != null) {
            final Cache.Entry lEntry = mVolleyRequestQueue.getCache().get(pKey);
            if (lEntry != null) {
                // The throwaway request only decodes bytes, so it carries no URL or listeners, and
                // max sizes of 0 mean the image is not scaled down. Decoding runs on the calling
                // thread.
                Response<Bitmap> lResponse =
                        new CustomVolleyImageRequest(null, null, 0, 0, null, null)
                                .parseNetworkResponse(new NetworkResponse(lEntry.data, lEntry.responseHeaders));
                DiskCache.CacheData lCacheData = new DiskCache.CacheData();
                lCacheData.mBitmap = lResponse.result;
                // Bytes that don't decode to an image count as a miss.
                lCacheData.isValid = lResponse.result != null;
                // Returns null when nothing is cached under the key, but a CacheData with isValid
                // false when bytes exist and fail to decode, so callers can tell the two cases
                // apart.
                return lCacheData;
            }
        }

        return null;
    }

    public void putBitmapIntoCache(String pKey, Bitmap pBitmap) {
        // A null key or bitmap, or a released cache, makes the put a silent no-op.
        if (mDiskCache != null && pKey != null && pBitmap != null) {
            mDiskCache.put(pKey, pBitmap);
        }
    }

    public void invalidateBitmapIntoCache(String pKey) {
        // Removes one entry from DiskCache; a null key or released cache does nothing.
        if (mDiskCache != null && pKey != null) {
            mDiskCache.invalidate(pKey);
        }
    }

    public void handlePushNotificationClick(String pStormId) {

        Log.v(TAG, "Presenter : handlePushNotificationClick() START with pageId = " + pStormId);

        Intent lIntent = null;
        // Three outcomes. Landing loaded and the id matches a storm: open the landing screen on
        // that storm. Landing loaded but no match: soft landing in notification mode. No landing
        // data: soft landing, in network mode when offline and notification mode otherwise.
        if (mLandingResponse != null) {
            if (mStormResponses != null) {

                StormResponse stormResponseObj = null;
                for (StormResponse stormResponse : mStormResponses) {
                    // A null pStormId does not throw here, since equalsIgnoreCase(null) is false;
                    // it falls through to the soft landing screen.
                    if (stormResponse.getId().equalsIgnoreCase(pStormId)) {
                        stormResponseObj = stormResponse;
                        break;
                    }
                }

                if (stormResponseObj != null) {
                    lIntent = new Intent(mContext, HurricanesLandingActivity.class);
                    // The matched storm's own id is passed, not the argument, so the extra keeps
                    // the server's casing even when the argument's casing differs.
                    lIntent.putExtra("uri", stormResponseObj.getId());
                    lIntent.putExtra("PageName", "Storms");
                }
            }

            // Covers both a storm list that was never parsed and an id that is not in it.
            if (lIntent == null) {
                lIntent = new Intent(mContext, SoftLandingActivity.class);
                lIntent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NOTIFICATION);
            }

            mContext.startActivity(lIntent);
        } else {
            if (!isNetworkAvailable()) {
                //Active network is not there, show soft landing view
                lIntent = new Intent(mContext, SoftLandingActivity.class);
                lIntent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NETWORK);
                mContext.startActivity(lIntent);
            } else {
                //Active network is available, show soft landing view
                lIntent = new Intent(mContext, SoftLandingActivity.class);
                lIntent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NOTIFICATION);
                mContext.startActivity(lIntent);
            }
        }

        //Analytics
        if (HurricanesConfiguration.getInstance().getGaTracker() != null) {
            HurricanesConfiguration.getInstance().getGaTracker()
                    .logEvent("Push Alert Opened", "Storm Update", pStormId, 0L);
        }

        Log.v(TAG, "Analytics sendEvent : eventCategory = Push Alert Opened , eventAction = Storm Update , eventLabel = "
                + pStormId);

        Log.v(TAG, "Presenter : handlePushNotificationClick() END");
    }

    public List<Notification> getInAppNotification() {

        // Returns null rather than an empty list when no landing response has loaded.
        if (mLandingResponse != null) {
            return mLandingResponse.getNotifications();
        }

        return null;
    }

    public void checkIfAppRateDialogToBeShown() {

        Log.v(TAG, "Presenter : checkIfAppRateDialogToBeShown() START");

        // Either opt-out flag ends the check before the launch counter is touched, so neither the
        // counter nor the schedule changes after the user has answered.
        SharedPreferences lPrefs = mContext.getSharedPreferences(mContext.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
        if (lPrefs.getBoolean("DontShowAgain", false)) {
            Log.v(TAG, "User has choosen not to show app rate dialog");
            return;
        }
        if (lPrefs.getBoolean("AppGotRated", false)) {
            Log.v(TAG, "User has already rated the app");
            return;
        }

        SharedPreferences.Editor editor = lPrefs.edit();

        // Increment launch counter
        long launchCount = lPrefs.getLong("LaunchCount", 0) + 1;
        // The increment goes into the editor only; it is committed below, by the dialog buttons,
        // or by clickLater.
        editor.putLong("LaunchCount", launchCount);

        // Get time install was first completed
        long launchTimeStamp = lPrefs.getLong("FirstRunTimeStamp", 0);
        // Every value falls back to 0 or false when unset. With no stored values at all, the first
        // check gets launchCount 1 >= 0 and now >= 0 + 0, so the dialog shows straight away.
        long launchesUntilPrompt = lPrefs.getLong("LaunchesUntilPrompt", 0);
        long daysUntilPrompt = lPrefs.getLong("PrefDaysUntilPrompt", 0);
        boolean isFirstRequest = lPrefs.getBoolean("IsFirstRequest", false);
        Log.v(TAG, "launchCount = " + launchCount + " , launchTimeStamp = " + launchTimeStamp);
        Log.v(TAG, "launchesUntilPrompt = " + launchesUntilPrompt + " , daysUntilPrompt = " + daysUntilPrompt);
        // Both conditions must hold. For example, with LaunchesUntilPrompt 15 and
        // PrefDaysUntilPrompt 31, launch 15 only prompts once 31 days have passed since
        // FirstRunTimeStamp; before that it just saves the count.
        if (launchCount >= launchesUntilPrompt) {
            Log.v(TAG, "launches condition gets satisfied");
            // daysUntilPrompt is a long, so the whole product is computed in long arithmetic and a
            // large day count cannot overflow the way int math would.
            if (System.currentTimeMillis() >= launchTimeStamp + (daysUntilPrompt * 24 * 60 * 60 * 1000)) {
                Log.v(TAG, "days condition gets satisfied");
                // Show app rate dialog
                showAppRateDialog(editor, isFirstRequest);

            } else {
                editor.commit();
            }
        } else {
            editor.commit();
        }

        Log.v(TAG, "Presenter : checkIfAppRateDialogToBeShown() END");
    }

    /**
     * The presenter only stores the minimised flag, its timestamp and the request interval;
     * callers read and write them through these accessors to decide when to refresh.
     */
    public boolean isAppMinimized() {
        return isAppMinimized;
    }

    public void setAppMinimized(boolean pIsAppMinimized) {
        this.isAppMinimized = pIsAppMinimized;
    }

    public long getAppMinimizedAt() {
        return mAppMinimizedAt;
    }

    public void setAppMinimizedAt(long pAppMinimizedAt) {
        this.mAppMinimizedAt = pAppMinimizedAt;
    }

    public long getLandingRequestMinTimeInterval() {
        return mLandingRequestMinTimeInterval;
    }

    public void setLandingRequestMinTimeInterval(long pLandingRequestMinTimeInterval) {
        this.mLandingRequestMinTimeInterval = pLandingRequestMinTimeInterval;
    }

    public boolean isNetworkAvailable() {

        // A missing ConnectivityManager or no active network both count as offline;
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo =
                connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Filled only by parseLandingStorms and set to null by release; every page and storm lookup
     * reads these fields rather than mLandingResponse.
     */
    private PageResponse mTropicsResponse;
    private PageResponse mWatchesWarningResponse;
    private List<StormResponse> mStormResponses;

    private String mLiveStreamResponse;

    public PageResponse getTropicsResponse() {
        return mTropicsResponse;
    }

    public PageResponse getWatchesWarningResponse() {
        return mWatchesWarningResponse;
    }

    /**
     * Returns the field itself, so callers see the same list object that the storm lookups search.
     */
    public List<StormResponse> getStormResponses() {
        return mStormResponses;
    }

    /**
     * Only stored here for screens to read; the presenter's own logic never reads it.
     */
    public boolean isZoomInActivityVisible() {
        return isZoomInActivityVisible;
    }

    public void setZoomInActivityVisible(boolean pZoomInActivityVisible) {
        this.isZoomInActivityVisible = pZoomInActivityVisible;
    }

    /**
     * Plain holder through which screens pass loop image lists to each other; the presenter never
     * reads them itself.
     */
    public List<List<String>> getLoopImages() {
        return mLoopImages;
    }

    public void setLoopImages(List<List<String>> pLoopImages) {
        mLoopImages = pLoopImages;
    }

    /**
     * Never hands a bitmap back or keeps one, so ImageLoader answers each get through the queue,
     * where Volley's own response cache can still serve repeats.
     */
    private static class VolleyInMemoryCache implements ImageLoader.ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            return null; //return null as we are using DiskCache.java to cache bitmaps
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            //do nothing as we are using DiskCache.java to cache bitmaps
        }
    }

    public void downloadImageBitmapThroughVolley(String[] pImageUrls, ImageLoader.ImageListener pImageListener, int pImageWidth, int pImageHeight) {
        Log.v(TAG, "Presenter : downloadImageBitmapThroughVolley() START");
        // ImageLoader.get must be called on the main thread. Every URL reports to the same
        // listener, so the listener has to tell results apart, for example by the container's
        // request URL.
        if (mVolleyImageLoader != null && pImageUrls != null && pImageUrls.length > 0) {
            for (String imageUrl : pImageUrls) {
                mVolleyImageLoader.get(imageUrl, pImageListener, pImageWidth, pImageHeight);
            }
        }

        Log.v(TAG, "Presenter : downloadImageBitmapThroughVolley() END");
    }

    public void cancelDownloadImageBitmapThroughVolley() {
        Log.v(TAG, "Presenter : cancelDownloadImageBitmapThroughVolley() START");
        if (mVolleyRequestQueue != null) {
            // The filter accepts everything, so this cancels every pending request in the shared
            // queue, not only the image loads started above.
            mVolleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        Log.v(TAG, "Presenter : cancelDownloadImageBitmapThroughVolley() END");
    }

    public void enableLocationManager() {
        Log.v(TAG, "Presenter : enableLocationManager() START");
        // Unlike disableLocationManager and setLocationUpdateListener, this call has no null check
        // on the location manager.
        mCustomLocationManager.enable();
        Log.v(TAG, "Presenter : enableLocationManager() END");
    }

    public void disableLocationManager() {
        Log.v(TAG, "Presenter : disableLocationManager() START");

        if (mCustomLocationManager != null) {
            mCustomLocationManager.disable();
        }

        Log.v(TAG, "Presenter : disableLocationManager() END");
    }

    public void setLocationUpdateListener(CustomLocationManager.LocationUpdateListener pListener) {
        if (mCustomLocationManager != null) {
            mCustomLocationManager.setLocationUpdateListener(pListener);
        }
    }

    /**
     * Starts true, so the location dialog may show until a caller sets it to false; the presenter
     * only stores this flag.
     */
    public boolean isLocationDialogToBeShown() {
        return isLocationDialogToBeShown;
    }

    public void setLocationDialogToBeShown(boolean pIsLocationDialogToBeShown) {
        this.isLocationDialogToBeShown = pIsLocationDialogToBeShown;
    }

}
