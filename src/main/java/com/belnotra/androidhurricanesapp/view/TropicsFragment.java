/*
 * A tabbed page of the storm feed: the tropics page (bottom tab), the watches and warnings page
 * (More menu) or one storm's page (storm list). Arguments: "PageName" ("Tropics",
 * "WatchesWarnings" or "Storms") and, for a storm, "StormId". Shows the page's header and
 * sub-header and a ViewPager2 over ViewPagerAdapter with the tab names from the Presenter.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class TropicsFragment extends Fragment {

    public static TropicsFragment newInstance() {
        Bundle args = new Bundle();
        TropicsFragment fragment = new TropicsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tropics, container, false);
        Presenter presenter = Presenter.getInstance(getActivity());

        String pageName = getArguments().getString(Constants.INTENT_EXTRA_PAGE_ID);
        String stormId = getArguments().getString(Constants.INTENT_EXTRA_ID);

        String header;
        String subHeader;
        List<String> tabNames;
        if (Constants.INTENT_EXTRA_PAGE_STORMS.equals(pageName)) {
            header = presenter.getStormsTabHeaderName(stormId);
            subHeader = presenter.getStormsTabSubHeaderName(stormId);
            tabNames = presenter.getStormsTabsText(stormId);
        } else {
            header = presenter.getPageHeaderName(pageName);
            subHeader = presenter.getPageSubHeaderName(pageName);
            tabNames = presenter.getPageTabsText(pageName);
        }
        ((TextView) view.findViewById(R.id.hurricane_headeview_header_text)).setText(header);
        ((TextView) view.findViewById(R.id.hurricane_headeview_subheader_text)).setText(subHeader);

        ViewPager2 viewPager = view.findViewById(R.id.hurricane_view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getActivity(), pageName, stormId));
        // The adapter has a fixed number of pages; a page the feed has no tab for gets no name.
        new TabLayoutMediator(view.findViewById(R.id.hurricane_tab_layout), viewPager,
                (tab, position) -> tab.setText(position < tabNames.size() ? tabNames.get(position) : ""))
                .attach();
        return view;
    }
}
