/*
 * The home tab: the live-stream player (an HLSPlayerFragment in R.id.my_player, fed from the
 * live-stream response) above the active storms (StormItemListAdapter). Arguments: "refresh"
 * (true when the landing activity is loading the feed and will call onWeatherUpdate and
 * autoplayLiveStream) and "uri" (a storm id whose page opens once the feed is loaded). A launch
 * from the storm widget opens its storm's page the same way.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    public HLSPlayerFragment hlsPlayerFragment;
    public View view;
    private RecyclerView mStormList;
    // Storm id whose page opens at the next onWeatherUpdate.
    private String mOpenScreen;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpenScreen = getArguments().getString("uri");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mStormList = view.findViewById(R.id.active_storm_list);
        mStormList.setLayoutManager(new LinearLayoutManager(getActivity()));
        bindStorms();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a refresh the landing activity calls neither onWeatherUpdate nor
        // autoplayLiveStream, so the stream starts from what is loaded already.
        if (!getArguments().getBoolean("refresh"))
            autoplayLiveStream();
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private void bindStorms() {
        List<StormResponse> storms = Presenter.getInstance(getActivity()).getStormResponses();
        mStormList.setAdapter(new StormItemListAdapter(requireActivity(),
                storms != null ? storms : new ArrayList<>()));
    }

    /**
     * Reloads the feed; once it is loaded, the page of the storm uri names opens (null opens
     * none).
     */
    public void refresh(String uri) {
        if (getActivity() == null)
            return;
        mOpenScreen = uri;
        Presenter.getInstance(getActivity()).sendApiRequest(null, true, uri, getActivity());
    }

    /**
     * The feed is loaded: shows its storms and opens the storm page asked for by the uri or by a
     * widget launch.
     */
    public void onWeatherUpdate() {
        if (view == null)
            return;
        bindStorms();
        String stormId = mOpenScreen;
        mOpenScreen = null;
        HurricanesApplication application = HurricanesApplication.getInstance();
        if (stormId == null && Constants.Widget_Screen.equalsIgnoreCase(application.getNavigationSource())) {
            stormId = application.getStormId();
            application.setNavigationSource(null);
            application.setStormId(null);
        }
        // An id that names no loaded storm leaves home as it is.
        if (Presenter.getInstance(getActivity()).isStormIdValid(stormId))
            openStormPage(stormId);
    }

    private void openStormPage(String stormId) {
        TropicsFragment fragment = TropicsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_EXTRA_ID, stormId);
        bundle.putString(Constants.INTENT_EXTRA_PAGE_ID, Constants.INTENT_EXTRA_PAGE_STORMS);
        fragment.setArguments(bundle);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.layout_container, fragment, "")
                .addToBackStack(null)
                .commitAllowingStateLoss();
        ((HurricanesLandingActivity) requireActivity()).markTabAsSelected(Constants.STORMS_TAB);
    }

    /**
     * Starts the live stream that the live-stream response names, or resumes the player already
     * there.
     */
    public void autoplayLiveStream() {
        if (view == null)
            return;
        if (hlsPlayerFragment != null) {
            playExoplayer();
            return;
        }
        String response = HurricanesConfiguration.getInstance().getLiveStreamResponse();
        if (response == null)
            return;
        try {
            JSONObject liveStream = new JSONObject(response);
            String streamUrl = liveStream.optString(Constants.STREAM_URL);
            // The response names no ad, and no ad SDK is on hand to play one.
            if (liveStream.optBoolean(Constants.IS_LIVE_STREAM) && !TextUtils.isEmpty(streamUrl))
                initialiseHLSPlayer(streamUrl, false, false, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the player for streamUrl in R.id.my_player. The ad arguments are not used: the player
     * plays no ads.
     */
    public void initialiseHLSPlayer(String streamUrl, boolean isAdMuted, boolean isAdAvailable,
                                     String localRadarAdURL, String radarAdClickUrl) {
        hlsPlayerFragment = HLSPlayerFragment.newInstance(streamUrl);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.my_player, hlsPlayerFragment)
                .commitAllowingStateLoss();
    }

    public void setUseController(boolean useController) {
        if (hlsPlayerFragment != null && hlsPlayerFragment.getmVideoView() != null)
            hlsPlayerFragment.getmVideoView().setUseController(useController);
    }

    public void pauseExoplayer() {
        if (hlsPlayerFragment != null)
            hlsPlayerFragment.pauseVideo();
    }

    public void playExoplayer() {
        if (hlsPlayerFragment != null)
            hlsPlayerFragment.playVideo();
    }

    public void hideController() {
        if (hlsPlayerFragment != null && hlsPlayerFragment.getmVideoView() != null)
            hlsPlayerFragment.getmVideoView().hideController();
    }

    /**
     * Back leaves full screen first; otherwise it leaves the app.
     */
    public void onBackPressed() {
        if (hlsPlayerFragment != null && hlsPlayerFragment.isVideoFullScreen())
            setVideoToFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            requireActivity().finish();
    }

    /**
     * Turns the screen to the given orientation; any but portrait shows the player alone on the
     * whole screen, without the storm list, bottom bar and action bar.
     */
    public void setVideoToFullScreen(int orientation) {
        if (view == null || hlsPlayerFragment == null)
            return;
        boolean fullScreen = orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        HurricanesLandingActivity activity = (HurricanesLandingActivity) requireActivity();
        activity.setRequestedOrientation(orientation);
        activity.toggleBottomNavigationVisibility(!fullScreen);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (fullScreen)
                actionBar.hide();
            else
                actionBar.show();
        }
        mStormList.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        View player = view.findViewById(R.id.my_player);
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.home_player_height);
        player.setLayoutParams(params);
        hlsPlayerFragment.setVideoFullScreen(fullScreen);
    }
}
