/*
 * Shows the splash screen, turns off in-app notifications, keeps the launch intent's navigation
 * source and storm id, saves the push token and subscribes to push channels. A single-thread
 * executor then checks the network off the main thread. With a network, it loads the storm data
 * and posts back to the main thread, which opens the landing page after a short delay; without
 * one, it opens the soft landing page in network mode. Going back or stopping cancels the pending
 * launch and closes the splash.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.core.splashscreen.SplashScreen;

import com.belmefen.sdk.Marigold;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.presenter.Network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Splash screen: loads the storm data and then opens the landing page,
 * or the soft landing page when no network is available.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_TIME = 100;
    private Handler mSplashHandler = null;
    /**
     * These are static, so values from an earlier launch persist into later instances unless a new
     * intent carries a navigation source.
     */
    private static Intent localIntent;
    private static String mNavigationSource;
    private static String mStormId;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        Marigold marigoldSdk = new Marigold();
        marigoldSdk.setInAppNotificationsEnabled(false);
        /**set location permission as true*/
        Constants.locationAccessFlag = true;

        localIntent = getIntent();
        // The storm id is read only when a navigation source is present.
        if (localIntent != null && localIntent.getExtras() != null && localIntent.getExtras().getString("source-of-navigation") != null) {
            mNavigationSource = localIntent.getExtras().getString("source-of-navigation");
            mStormId = localIntent.getExtras().getString("stormId");
        }
        HurricanesApplication.getInstance().savePushToken();

        /**Subscribe to channels*/
        CarnivalPushManager.subscribeToChannels(this);

        executor.execute(() -> {
            // Runs on the executor thread, so the network check and the storm load do not block
            // the UI.
            boolean isNetworkAvailable = Network.isNetworkAvailable(this);
            if (isNetworkAvailable) {
                ContentLoader.getStormsResponse(this);
                handler.post(() -> {
                    // Posted to the main-looper handler, so onWeatherUpdate and its Handler are
                    // created on the main thread. A splash the user has left opens nothing.
                    if (!isFinishing())
                        onWeatherUpdate();
                });
            } else {
                Intent softLandingIntent = new Intent(this, SoftLandingActivity.class);
                // Mode 2 makes SoftLandingActivity show the network texts.
                softLandingIntent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NETWORK);
                softLandingIntent.putExtra("navigationSource", true);
                startActivity(softLandingIntent);
                finish();
            }
        });

    }

    public void onWeatherUpdate() {
        /**Initiate splash handler*/
        mSplashHandler = new Handler();
        // The landing page opens after SPLASH_TIME (100 ms); keeping the runnable pending lets
        // onBackPressed and onStop cancel it.
        mSplashHandler.postDelayed(runnable, SPLASH_TIME);
    }

    @Override
    public void onBackPressed() {
        if (mSplashHandler != null)
            mSplashHandler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler is null when the storm load has not finished yet, so there is nothing to
        // cancel.
        if (mSplashHandler !=null){
            mSplashHandler.removeCallbacks(runnable);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private final Runnable runnable = () -> {
        final Intent intent = new Intent(SplashActivity.this, HurricanesLandingActivity.class);
        // Widget launches are recognised case-insensitively, and the storm id is handed to the
        // application only when the original intent still carries one, before the landing page
        // starts.
        if (mNavigationSource != null && mNavigationSource.equalsIgnoreCase("from-widget-app")) {
            if (localIntent != null && localIntent.getExtras() != null && localIntent.getExtras().getString("stormId") != null) {
                HurricanesApplication.getInstance().setNavigationSource(mNavigationSource);
                HurricanesApplication.getInstance().setStormId(mStormId);
            }
        }
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    };

}
