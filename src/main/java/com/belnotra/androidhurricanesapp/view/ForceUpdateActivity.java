package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.os.Bundle;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;

/**
 * Shown instead of the landing page when the installed version is below the minimum one: it says
 * the app must be updated, and its button opens the app's store page.
 */
public class ForceUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        findViewById(R.id.force_update_button).setOnClickListener(
                view -> HurricaneUtility.navigateToPlayStore(this, getPackageName()));
    }
}
