package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;

import java.util.ArrayList;

/**
 * Push alert settings: met updates on or off, and storm alerts for all storms, local storms or
 * none. Each change sends the whole channel list through CarnivalPushManager; the screen shows
 * the list the push SDK last accepted, and goes back to it when a change fails.
 */
public class SettingsFragment extends Fragment implements SubscriptionListener {

    private Switch metSwitch;
    private RadioGroup stormGroup;
    /**
     * True while the stored choice is put on screen, so that doing so sends nothing.
     */
    private boolean isShowingStoredChoice;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        metSwitch = view.findViewById(R.id.settings_met_switch);
        metSwitch.setText(HurricanesConfiguration.getInstance().getmSettingsMetHeader());
        stormGroup = view.findViewById(R.id.settings_storm_group);
        showStoredChoice();

        metSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isShowingStoredChoice) {
                return;
            }
            if (isChecked) {
                CarnivalPushManager.subscribeMetUpdate(this, getStormChannel(), requireContext());
            } else {
                CarnivalPushManager.unsubscribeMetUpdates(this, getStormChannel(), requireContext());
            }
        });
        stormGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isShowingStoredChoice) {
                return;
            }
            boolean isMetOn = metSwitch.isChecked();
            if (checkedId == R.id.settings_all_storms) {
                CarnivalPushManager.subscribeAllUpdates(this, isMetOn, requireContext());
            } else if (checkedId == R.id.settings_local_storms) {
                CarnivalPushManager.subscribeLocalUpdates(this, isMetOn, requireContext());
            } else if (checkedId == R.id.settings_no_storms) {
                CarnivalPushManager.unsubscribeAllAndLocalUpdates(this, isMetOn, requireContext());
            }
        });
        return view;
    }

    /**
     * The storm channel chosen on screen, or null for none.
     */
    private String getStormChannel() {
        int checkedId = stormGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.settings_all_storms) {
            return Constants.PARSE_ALL_STORMS_CHANNEL;
        } else if (checkedId == R.id.settings_local_storms) {
            return Constants.PARSE_LOCAL_STORMS_CHANNEL;
        }
        return null;
    }

    /**
     * Shows the stored choice. getCurrentSubscriptions calls back only for a non-empty stored set,
     * so None with the met switch off stands until it does.
     */
    private void showStoredChoice() {
        onRefreshStatus(true, new ArrayList<>());
        CarnivalPushManager.getCurrentSubscriptions(this, requireActivity());
    }

    @Override
    public void onSubscriptionChangeStatus(boolean pIsSuccess) {
        // On success the screen already shows the new choice; on failure it shows the stored one
        // again.
        if (!pIsSuccess && isAdded()) {
            showStoredChoice();
        }
    }

    @Override
    public void onRefreshStatus(boolean pIsSuccess, ArrayList<String> pChannels) {
        isShowingStoredChoice = true;
        metSwitch.setChecked(pChannels.contains(Constants.PARSE_MET_UPDATES_CHANNEL));
        if (pChannels.contains(Constants.PARSE_ALL_STORMS_CHANNEL)) {
            stormGroup.check(R.id.settings_all_storms);
        } else if (pChannels.contains(Constants.PARSE_LOCAL_STORMS_CHANNEL)) {
            stormGroup.check(R.id.settings_local_storms);
        } else {
            stormGroup.check(R.id.settings_no_storms);
        }
        isShowingStoredChoice = false;
    }
}
