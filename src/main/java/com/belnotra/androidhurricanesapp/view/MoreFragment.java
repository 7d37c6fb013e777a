/*
 * Builds the menu list from the configured items and keeps those items in a field, so a clicked
 * row's position maps straight back to its MENU. A click first records the position, then hands
 * the item to openMenuItem. For an app link, openMenuItem launches the other app. For a screen, it
 * builds a fragment with the arguments that type needs, hides the overlay and swaps the fragment
 * into the activity's main container. That swap needs the host activity to be a
 * HurricanesLandingActivity.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;

import java.util.ArrayList;
import java.util.List;

/**
 * The More overlay: lists the configured menu (HurricanesConfiguration.getMenu()) and opens the
 * chosen item's screen in layout_container, under the overlay that it hides. The chosen position
 * is kept in HurricanesApplication, so the item stays marked when More is shown again.
 */
public class MoreFragment extends Fragment {

    /**
     * Holds the items in the same order as the adapter's titles, so list position i is item i. It
     * is never null once onCreateView has run.
     */
    private List<MENU> menuItems;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        menuItems = HurricanesConfiguration.getInstance().getMenu();
        // A null menu becomes an empty list, so the title loop and the click lookup still work and
        // show no rows.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        List<String> titles = new ArrayList<>();
        for (MENU item : menuItems) {
            titles.add(item.getTitle());
        }
        ListView menuList = view.findViewById(R.id.more_list_view);
        menuList.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.more_list_item, titles));
        // Single choice mode lets setItemChecked mark exactly one row. A negative stored position
        // marks none.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int selected = HurricanesApplication.getInstance().getSelectedMenuItem();
        if (selected >= 0) {
            menuList.setItemChecked(selected, true);
        }
        menuList.setOnItemClickListener((parent, itemView, position, id) -> {
            // The position is stored before opening, so even an app link, which leaves More open,
            // stays marked the next time More is shown.
            HurricanesApplication.getInstance().setSelectedMenuItem(position);
            openMenuItem(menuItems.get(position));
        });
        return view;
    }

    /**
     * Picks the fragment and its arguments from the item's type string. A type with no case, and
     * an app link, return before any transaction, so the overlay stays visible.
     */
    private void openMenuItem(MENU item) {
        HurricanesConfiguration configuration = HurricanesConfiguration.getInstance();
        Bundle bundle = new Bundle();
        Fragment fragment;
        switch (item.getType()) {
            case Constants.WEATHER_NEWS:
                bundle.putString("articleUrl", configuration.getmWeatherNewsUrl());
                bundle.putString("headerTitle", item.getTitle());
                fragment = WeatherNewsFragment.newInstance();
                break;
            // Plan & prepare reuses the web page screen with its own URL, under the item's title.
            case Constants.PLAN_ANDPREPARE:
                bundle.putString("articleUrl", configuration.getmPlanPrepareUrl());
                bundle.putString("headerTitle", item.getTitle());
                fragment = WeatherNewsFragment.newInstance();
                break;
            case Constants.HEADLINES:
                fragment = HeadlinesFragment.newInstance();
                break;
            case Constants.SETTINGS:
                fragment = SettingsFragment.newInstance();
                break;
            case Constants.RADAR:
                fragment = RadarFragment.newInstance();
                break;
            case Constants.WATCHES_AND_WARNINGS:
                // Tells TropicsFragment to load the watches and warnings page's header, sub-header
                // and tabs instead of the tropics page.
                bundle.putString(Constants.INTENT_EXTRA_PAGE_ID, Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS);
                fragment = TropicsFragment.newInstance();
                break;
            case Constants.APPLINK:
                // Another app: More stays open underneath.
                openApp(item.getPackageName());
                return;
            default:
                return;
        }
        // Replaces any arguments newInstance set, such as TropicsFragment's empty bundle.
        // Headlines, settings and radar get an empty bundle.
        fragment.setArguments(bundle);
        HurricanesLandingActivity activity = (HurricanesLandingActivity) requireActivity();
        activity.hideMoreContainer();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with the item's type, so it can be looked up by that type later.
        transaction.replace(R.id.layout_container, fragment, item.getType());
        // Back pops this replace and brings back the previous screen in layout_container.
        transaction.addToBackStack(null);
        // A click can arrive after the activity has saved its state. This commit then does not
        // throw, but the change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Launches the installed app, or opens its store page when it is not installed.
     */
    private void openApp(String packageName) {
        Context context = requireContext();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Both tests must pass: the utility's installed check and a non-null launch intent. An
        // installed app without a launcher activity still goes to its store page.
        if (HurricaneUtility.isAppInstalled(context, packageName) && launchIntent != null) {
            startActivity(launchIntent);
        } else {
            HurricaneUtility.navigateToPlayStore(context, packageName);
        }
    }
}
