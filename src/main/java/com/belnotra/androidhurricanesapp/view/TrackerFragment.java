/*
 * The storm tracker (bottom tab): a WSIMapFragment given this fragment's arguments (mapType
 * "storm-tracker", TROPICAL_OBJ and LOCAL_RADAR_OBJ).
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;

public class TrackerFragment extends Fragment {

    public static TrackerFragment newInstance() {
        Bundle args = new Bundle();
        TrackerFragment fragment = new TrackerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracker, container, false);
        // After a restore the child fragment manager brings the map back itself.
        if (savedInstanceState == null) {
            WSIMapFragment mapFragment = WSIMapFragment.newInstance();
            mapFragment.getArguments().putAll(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.tracker_map_container, mapFragment)
                    .commit();
        }
        return view;
    }
}
