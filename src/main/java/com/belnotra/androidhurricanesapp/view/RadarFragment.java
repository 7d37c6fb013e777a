/*
 * Inflates the radar screen and, only on a fresh creation, adds one WSIMapFragment child set to
 * the local radar type with the configured local radar map. On restore, the child fragment manager
 * brings back the earlier child, so adding it again would stack a second map.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;

/**
 * The local radar map (More): a WSIMapFragment of type "local-radar", which writes its title into
 * this screen's header.
 */
public class RadarFragment extends Fragment {

    public static RadarFragment newInstance() {
        return new RadarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar, container, false);
        if (savedInstanceState == null) {
            WSIMapFragment mapFragment = WSIMapFragment.newInstance();
            // Writes into the bundle newInstance already created, so getArguments must not be null
            // here.
            Bundle bundle = mapFragment.getArguments();
            bundle.putString("mapType", Constants.MAP_LOCAL_RADAR_TYPE);
            bundle.putSerializable(Constants.LOCAL_RADAR_OBJ, HurricanesConfiguration.getInstance().getLocalRadarMap());
            // commit is asynchronous: the map is attached when the pending transaction runs, after
            // this view is returned.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.radar_map_container, mapFragment)
                    .commit();
        }
        return view;
    }
}
