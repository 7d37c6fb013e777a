/*
 * Shows one tab of a hurricane page as a list, picking the adapter from the page name in the
 * arguments: "Tropics" and "WatchesWarnings" use a PageTabAdapter fed by the presenter's page-tab
 * response, and "Storms" uses a StormsTabAdapter fed by the storm-tab response for the current
 * storm id. The host calls onNewIntentFragment to reload the same response into the existing
 * adapter and redraw it. onStart and onResume share the isSendScreen flag so that a screen-view
 * analytics event is logged once per visit, and never while the zoom activity is visible.
 * onDestroy releases whichever adapter was created.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.adapters.page.PageTabAdapter;
import com.belnotra.androidhurricanesapp.model.adapters.storms.StormsTabAdapter;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class HurricanesPageTabFragment extends Fragment{

    private Presenter mPresenter = null;
    /**
     * Sentinel for a missing "TabIndex" argument; while mTabIndex equals it, no adapter is built
     * or refreshed.
     */
    private int INVALID = -1;

    private String mName = null ;
    private String mCurrentStormId = "" ;
    private int mTabIndex = INVALID ;
    private String mTabText = null;

    private StormsTabAdapter mStormsTabAdapter = null;
    private PageTabAdapter mTropicsTabAdapter = null;

    private boolean isRefresh = false;
    /**
     * True when the next onResume may log analytics; onStart clears it after logging so the
     * onResume that immediately follows does not log a second time.
     */
    private boolean isSendScreen = true;

    public HurricanesPageTabFragment(){
    }

    public static HurricanesPageTabFragment newInstance() {
        Bundle args = new Bundle();
        HurricanesPageTabFragment fragment = new HurricanesPageTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View view      = inflater.inflate(R.layout.page_tab_fragment, container, false);

        Log.v("BelnoTra" , "HurricanesWatchTab : onCreate() START");
        mPresenter = Presenter.getInstance(getActivity() );

        ListView listView = view.findViewById(R.id.page_tab_listView);

        Bundle bundle = getArguments();

        // All five values come from the arguments bundle, so the fragment must be created with
        // arguments holding these keys; getArguments is dereferenced without a null check.
        mTabIndex       = bundle.getInt("TabIndex", INVALID) ;
        mCurrentStormId = bundle.getString("StormId") ;
        mName           = bundle.getString("PageName");
        isRefresh       = bundle.getBoolean("IsRefresh", false);
        mTabText        = bundle.getString("TabText");

        Log.v("BelnoTra" , "HurricanesWatch : mName = " + mName + " , mCurrentStormId = " + mCurrentStormId);

        if(  (mName != null) && (mTabIndex != INVALID)   ) {

            // Names are compared ignoring case, so "tropics" and "TROPICS" pick the same adapter;
            // any other name leaves the list with no adapter.
            if(mName.equalsIgnoreCase("Tropics") || mName.equalsIgnoreCase("WatchesWarnings") ) {
                mTropicsTabAdapter = new PageTabAdapter(getActivity(), getActivity());
                // The second argument is a key built from page name and tab index, e.g. "Tropics"
                // and tab 2 give "Tropics_2".
                mTropicsTabAdapter.setResponse( mPresenter.getPageTabResponse(mName, mTabIndex ) , mName + "_" + mTabIndex) ;

                if (mTropicsTabAdapter != null) {
                    listView.setAdapter(mTropicsTabAdapter);
                }
            }
            else if(  (!mCurrentStormId.isEmpty()) &&  	(mName.equalsIgnoreCase("Storms")  )  ) {
                mStormsTabAdapter = new StormsTabAdapter(getActivity(), getActivity());
                mStormsTabAdapter.setResponse( mPresenter.getStormTabResponse(mCurrentStormId, mTabIndex) , mCurrentStormId + "_" +  mTabIndex);

                if (mStormsTabAdapter != null) {
                    listView.setAdapter(mStormsTabAdapter);
                }
            }
        }

        Log.v("BelnoTra" , "HurricanesWatchTab  : onCreate() END");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs only when the flag is set, then clears it; on a first launch onStart logs and the
        // following onResume only re-arms the flag.
        if( (isSendScreen) && (!mPresenter.isZoomInActivityVisible() ) ) {
            helperLogAnalytics();
            isSendScreen   = false;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if( (isSendScreen) && (!mPresenter.isZoomInActivityVisible() ) ) {
            helperLogAnalytics();
        }

        // Re-armed unconditionally, so a resume that is not preceded by onStart, such as returning
        // from a pause without a stop, logs the screen again.
        isSendScreen   = true;
    }

    public void onNewIntentFragment(Intent intent ) {


        // Nothing is reloaded unless the intent carries IsRefresh=true; adapters that were never
        // created in onCreateView are skipped.
        if(intent.getBooleanExtra("IsRefresh", false)) {

            if( (mName != null) &&  (mTabIndex != INVALID)) {

                if(mName.equalsIgnoreCase("Tropics") || mName.equalsIgnoreCase("WatchesWarnings") ) {
                    if( mTropicsTabAdapter != null) {
                        mTropicsTabAdapter.setResponse( mPresenter.getPageTabResponse(mName, mTabIndex ) , mName + "_" + mTabIndex);
                        mTropicsTabAdapter.notifyDataSetChanged();
                    }
                }
                else if( (!mCurrentStormId.isEmpty()) && (mName.equalsIgnoreCase("Storms")) ) {
                    if( mStormsTabAdapter != null) {
                        mStormsTabAdapter.setResponse( mPresenter.getStormTabResponse(mCurrentStormId, mTabIndex ) , mCurrentStormId + "_" + mTabIndex);
                        mStormsTabAdapter.notifyDataSetChanged();
                    }
                }

            }
        }

        // Clears the flag on the intent itself so the same intent passed in again does not trigger
        // another reload.
        intent.putExtra("IsRefresh",  false );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mStormsTabAdapter != null) {
            mStormsTabAdapter.release();
            mStormsTabAdapter = null;
        }
        if(mTropicsTabAdapter != null) {
            mTropicsTabAdapter.release();
            mTropicsTabAdapter = null;
        }

    }

    private void helperLogAnalytics() {

        // Suppressed for fragments created with IsRefresh=true in their arguments.
        if(!isRefresh) {

            if(mName != null) {

                String eventCategory = null;
                String eventAction = null;
                String eventLabel = null;

                if(mName.equalsIgnoreCase("Tropics") ) {
                    eventCategory = "Tropics Now";
                }
                else if(mName.equalsIgnoreCase("WatchesWarnings") ) {
                    eventCategory = "Watches & Warnings";
                }
                else if(mName.equalsIgnoreCase("Storms")   ) {
                    eventCategory = "Storm Center";

                    // The storm's id becomes the event label; if the presenter has no response for
                    // the current storm id, the label stays null.
                    if(mPresenter.getStormResponse(mCurrentStormId)  != null) {
                        eventLabel = mPresenter.getStormResponse(mCurrentStormId ).getId();
                    }

                }

                // An event is only logged when the page name matched one of the three categories
                // and a tab text was supplied, e.g. tab text "Map" gives the action "Tab: Map".
                if( (eventCategory != null) && (mTabText != null) ) {
                    eventAction = "Tab: " + mTabText;
                    Log.v("BelnoTra", "Analytics sendEvent : eventCategory = "  + eventCategory + " , eventAction = " + eventAction + " , eventLabel = " + eventLabel);
                }
            }
        }

    }
}
