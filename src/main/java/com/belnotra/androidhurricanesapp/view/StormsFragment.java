/*
 * Bottom tab 1: the active storms of the loaded feed (StormItemListAdapter). A storm's view button
 * opens its page.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

public class StormsFragment extends Fragment {

    public static StormsFragment newInstance() {
        return new StormsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so it is set up directly and returned as
        // the fragment's view.
        RecyclerView stormList = (RecyclerView) inflater.inflate(R.layout.fragment_storms, container, false);
        stormList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reads the storms the Presenter holds when the view is created. If the feed has not
        // loaded and the list is null, the adapter gets an empty list and no rows are shown.
        List<StormResponse> storms = Presenter.getInstance(getActivity()).getStormResponses();
        // The adapter is given the activity rather than this fragment, so its row actions run
        // against the host activity.
        stormList.setAdapter(new StormItemListAdapter(requireActivity(),
                storms != null ? storms : new ArrayList<>()));
        return stormList;
    }
}
