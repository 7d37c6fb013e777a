/*
 * Supplies ViewPager2 pages for one named screen: three tabs for "Tropics" and "Storms", two
 * otherwise. createFragment reads the tab data from the Presenter singleton and picks the fragment
 * from the tab's nodes. A string node type gives a HurricanesPageTabFragment with the tab index,
 * storm id, page name and tab text as arguments. For Tropics and WatchesWarnings, a map node type
 * is converted with Jackson into a MapNode for a WSIMapFragment. Any missing data or exception
 * falls back to an empty HurricanesPageTabFragment.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewPagerAdapter extends FragmentStateAdapter {
    private final Context mContext;
    String mCurrentStormId;
    String mName;
    Presenter mPresenter;

    public ViewPagerAdapter(Activity activity, String name, String stormId) {
        // The activity must be a FragmentActivity, or this cast throws before the adapter exists.
        super((FragmentActivity) activity);
        this.mContext = activity.getBaseContext();
        this.mName = name;
        mCurrentStormId = stormId;
    }

    /**
     * Looks for a fragment in order: it returns on the first node that gives one, and a node that
     * cannot be converted to a map is skipped in favour of the next node.
     */
    @Override
    public Fragment createFragment(int position) {

        try {
            // Taken again on each call rather than in the constructor, and stored for use within
            // this call.
            mPresenter = Presenter.getInstance(mContext);
            if (mName.equals( "Tropics") || mName.equals( "WatchesWarnings")) {
            PageTabResponse pageTabResponse = mPresenter.getPageTabResponse(mName, position);
                // With no tab data, an empty fragment with no arguments is returned.
                if (pageTabResponse == null) return HurricanesPageTabFragment.newInstance();
                List<PageNodeResponse> nodes = pageTabResponse.getPageTabNodes();
                if (nodes != null && !nodes.isEmpty()) {
                    for(PageNodeResponse pageNodeResponse : nodes){
                        // Only the first node's type is usually checked, because both branches
                        // return; for example, nodes [String, map] give a page tab fragment and
                        // never a map.
                        if(pageNodeResponse.getNodeType() instanceof String) {
                            HurricanesPageTabFragment hurricanesPageTabFragment = HurricanesPageTabFragment.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putInt("TabIndex", position);
                            bundle.putString("StormId", mCurrentStormId);
                            bundle.putString("PageName", mName);
                            // Every page tab fragment created here gets IsRefresh set to true.
                            bundle.putBoolean("IsRefresh",true);
                            String tabName = mPresenter.getPageTabText(mName, position);
                            bundle.putString("TabText", tabName);
                            hurricanesPageTabFragment.setArguments(bundle);
                            return hurricanesPageTabFragment;
                        }else{
                            String nodeText = "";
                            try {
                                // The map label comes from the second node, not the one being
                                // converted; with fewer than two nodes the exception is logged and
                                // the text stays empty.
                                nodeText = nodes.get(1).getNodeText();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            MapNode tropicalCycloneDetailResponse = null;

                            try {
                                // The cast throws if the node type is some other Map, and the
                                // catch below then leaves the result null.
                                HashMap<String, Object> map = (HashMap<String, Object>) pageNodeResponse.getNodeType();
                                JSONObject json = new JSONObject((Map) (map.get("map")));
                                ObjectMapper objectMapper = new ObjectMapper();
                                // Ignoring unknown properties lets map JSON with extra keys still
                                // bind to MapNode.
                                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

                                tropicalCycloneDetailResponse = objectMapper.readValue(json.toString(), MapNode.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(tropicalCycloneDetailResponse != null) {
                                WSIMapFragment mapFragment = WSIMapFragment.newInstance();
                                final Bundle bundle = new Bundle();
                                bundle.putString("nodeText", nodeText);
                                bundle.putString("mapType", "watch-tropicsWatch");
                                bundle.putSerializable("TROPICAL_OBJ", tropicalCycloneDetailResponse);

                                // Only the first tab is marked as tropical, so WatchesWarnings
                                // tabs and later Tropics tabs get false.
                                bundle.putBoolean("isTropical", mName.equals("Tropics") && position == 0);
                                mapFragment.setArguments(bundle);
                                return mapFragment;
                            }
                        }
                    }

                }
            } else if (mName.equals("Storms")) {
                List<StormNodes> nodes;

                StormTabs stormTabs = mPresenter.getStormTabResponse(mCurrentStormId, position);
                // Storm tabs are found by the adapter's storm id, and only string node types make
                // a fragment, so a tab made only of map nodes falls through to the default.
                if (stormTabs != null && stormTabs.getstormNodes() != null) {
                    nodes = stormTabs.getstormNodes();
                    if (nodes != null && !nodes.isEmpty()) {
                        for(StormNodes stormNodes: nodes) {
                            if (stormNodes.getStormNodeType() instanceof String) {
                                HurricanesPageTabFragment hurricanesPageTabFragment = HurricanesPageTabFragment.newInstance();

                                Bundle bundle = new Bundle();
                                    bundle.putInt("TabIndex", position);
                                    bundle.putString("StormId", mCurrentStormId);
                                    bundle.putString("PageName", mName);
                                    bundle.putBoolean("IsRefresh", true);
                                    String tabName = mPresenter.getPageTabText(mName, position);
                                    bundle.putString("TabText", tabName);
                                    hurricanesPageTabFragment.setArguments(bundle);
                                    return hurricanesPageTabFragment;

                                }
                        }

                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Reached for an unknown page name, empty node lists, failed conversions or any caught
        // exception.
        return HurricanesPageTabFragment.newInstance();
    }

    @Override
    public int getItemCount() {
        // mName must not be null here, because unlike createFragment this call is not wrapped in a
        // try block.
        return (mName.equals("Tropics") || mName.equals("Storms")) ? 3 : 2;
    }
}
