/*
 * Shows a fallback page whose header and body text are picked by the integer "SoftLandingMode"
 * extra (2 for network, 1 for notification), with its own fonts and a stretched branding bar on
 * tablets. The home and back buttons, the home menu item and the system back key all route through
 * onBackAndHomePressed, which hides any progress dialog the shared Presenter is showing. A banner
 * ad is built only when the configuration supplies an ad tag, and its listener shows or hides the
 * ad container and records the outcome in a static flag. onStart and onUserLeaveHint update the
 * Presenter's minimized state, timestamp and landing request interval.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

/**
 * Fallback page shown when the network is unavailable or after a notification.
 * The "SoftLandingMode" extra selects which header and body text are shown.
 */
public class SoftLandingActivity extends Activity {
    /**
     * Static, so it is shared by every instance and keeps the last ad outcome after this activity
     * is gone; true after a failed load, false after a successful one.
     */
    public static boolean failedToReceiveAd;
    private LinearLayout adParent;
    private AdView adView;
    private Presenter mPresenter = null;
    private HurricanesConfiguration mHurricaneConfig;

    /**
     * Shared by both buttons; any other view id is ignored, so attaching it elsewhere has no
     * effect.
     */
    View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        if (id == R.id.home_button || id == R.id.soft_landing_back_button) {
            onBackAndHomePressed();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String headerText = "";
        String bodyText = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_landing);
        mHurricaneConfig = HurricanesConfiguration.getInstance();
        // The layout params are changed in place during onCreate, before the first layout pass, so
        // the new height is used without calling setLayoutParams; for example, density 2.0 gives a
        // height of 100 px.
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Stretch the branding bar image on tablets
            final ImageView image = findViewById(R.id.branding_bar_image);
            if (image != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.height = (int) (Constants.TABLET_BRANDING_BAR_FIX * metrics.density);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        mPresenter = Presenter.getInstance(this);
        // Stays -1 only when the intent has no extras at all; if extras exist but lack the key,
        // getInt returns 0, which matches neither mode, so both texts stay empty.
        int mode = -1;
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
            mode = extras.getInt("SoftLandingMode");

        // Set the text with a TTF font
        TextView headerTextView = findViewById(R.id.header_text);
        TextView bodyTextView = findViewById(R.id.body_text);
        final Typeface tfHeader = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_REGULAR);
        final Typeface tfBody = Typeface.createFromAsset(getAssets(), Constants.ROBOTO_CONDENSED);
        headerTextView.setTypeface(tfHeader);
        bodyTextView.setTypeface(tfBody);

        // Show the correct text in the page: 2 = network, 1 = notification
        if (mode != -1) {
            if (mode == Constants.SOFT_LANDING_MODE_NETWORK) {
                headerText = getString(R.string.soft_landing_header_text_network);
                bodyText = getString(R.string.soft_landing_text_network);
            } else if (mode == Constants.SOFT_LANDING_MODE_NOTIFICATION) {
                headerText = getString(R.string.soft_landing_header_text_notification);
                bodyText = getString(R.string.soft_landing_body_text_notification);
            }
        }

        // Texts are set even for an unknown mode, which clears any default text from the layout.
        headerTextView.setText(headerText);
        bodyTextView.setText(bodyText);

        findViewById(R.id.home_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.soft_landing_back_button).setOnClickListener(mOnClickListener);

        adParent = findViewById(R.id.adLayout);
        // Must follow the adParent lookup, because the ad view is added to that container.
        initializeAdViewSettings();
    }

    private void initializeAdViewSettings() {
        try {
            // The ad takes the full height of its container and the remaining weight, centred
            // horizontally.
            LinearLayout.LayoutParams adparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            adparams.weight = 1.0f;
            adparams.gravity = Gravity.CENTER_HORIZONTAL;
            adView = new AdView(this);
            // Without an ad tag no view is added and no request is sent, so the listener never
            // fires and failedToReceiveAd keeps its previous value.
            if (mHurricaneConfig.getmAdTag() != null) {
                adView.setLayoutParams(adparams);
                adView.setAdUnitId(mHurricaneConfig.getmAdTag());
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdListener(this.listener);
                adParent.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("BelnoTra", "Analytics sendView = Soft Landing");
        // In the foreground the Presenter is given a long request interval (300000); after the
        // user leaves it is set to a short one (2000), each time with the current time as the
        // timestamp.
        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.isAppMinimized();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Same outcome as the home button: hide any progress dialog, then close this page.
        if (itemId == R.id.home) {
            onBackAndHomePressed();
            finish();
            return true;
        } else if (itemId == R.id.refresh) {
            // The refresh item is consumed with no action on this page.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        // The default behaviour finishes the activity first; the progress dialog is hidden
        // afterwards.
        super.onBackPressed();
        onBackAndHomePressed();
    }

    private void onBackAndHomePressed() {

        // Each Presenter and dialog step is checked for null, and any exception is logged, so
        // going back never fails because of the dialog.
        try {
            if (mPresenter != null && mPresenter.getmProgressDialog() != null && mPresenter.getmProgressDialog().isShowing()) {
                mPresenter.hideProgress();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private AdListener listener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // adView is always set before this listener is attached, so only the container is
            // null-checked.
            if(adParent != null){
               adParent.setVisibility(View.GONE);
               adView.setVisibility(View.GONE);
            }
            failedToReceiveAd = true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(adParent != null){
               adParent.setVisibility(View.VISIBLE);
               adView.setVisibility(View.VISIBLE);
            }
            failedToReceiveAd = false;
        }
    };
}
