/*
 * Plays the live stream (an HLS playlist) in a media3 PlayerView. Argument: the stream URL under
 * Constants.STREAM_URL. The player lives as long as the fragment's view. It hands the landing
 * activity the play/pause action for the PiP window, follows the full-screen button through the
 * landing activity, and stops when the PiP window is dismissed (ScreenMode.PLAYKIT_FRAGMENT_CLOSE).
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.ScreenMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HLSPlayerFragment extends Fragment {

    public View rootView;
    private PlayerView mVideoView;
    private ExoPlayer mPlayer;
    private boolean isVideoFullScreen;

    public static HLSPlayerFragment newInstance(String streamUrl) {
        HLSPlayerFragment fragment = new HLSPlayerFragment();
        Bundle args = new Bundle();
        args.putString(Constants.STREAM_URL, streamUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hls_player, container, false);
        mVideoView = rootView.findViewById(R.id.videoView);

        String streamUrl = requireArguments().getString(Constants.STREAM_URL);
        mPlayer = new ExoPlayer.Builder(requireContext()).build();
        mPlayer.setMediaSource(new HlsMediaSource.Factory(new DefaultDataSource.Factory(requireContext()))
                .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl))));
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
        mVideoView.setPlayer(mPlayer);
        mVideoView.setFullscreenButtonClickListener(fullScreen ->
                ((HurricanesLandingActivity) requireActivity()).setVideoToFullScreen(fullScreen
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // Registered while the view lives: the close event comes while the activity is stopped.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mVideoView.setPlayer(null);
        mPlayer.release();
        mPlayer = null;
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeEvent(ScreenMode screenMode) {
        // The PiP window was dismissed: the stream stops. playVideo or the controller's play
        // button prepares it again.
        if (screenMode == ScreenMode.PLAYKIT_FRAGMENT_CLOSE && mPlayer != null) {
            mPlayer.stop();
        }
    }

    public PlayerView getmVideoView() {
        return mVideoView;
    }

    /**
     * Hands the landing activity the one PiP action that fits the player's state: pause while it
     * plays, play while it is paused.
     */
    public void getPlayPauseAction() {
        if (mPlayer == null)
            return;
        HurricanesLandingActivity activity = (HurricanesLandingActivity) getActivity();
        if (mPlayer.getPlayWhenReady()) {
            activity.updatePipActions(HurricanesLandingActivity.REQUEST_PAUSE, R.drawable.ic_pip_pause,
                    HurricanesLandingActivity.CONTROL_TYPE_PAUSE);
        } else {
            activity.updatePipActions(HurricanesLandingActivity.REQUEST_PLAY, R.drawable.ic_pip_play,
                    HurricanesLandingActivity.CONTROL_TYPE_PLAY);
        }
    }

    public boolean isVideoFullScreen() {
        return isVideoFullScreen;
    }

    void setVideoFullScreen(boolean fullScreen) {
        isVideoFullScreen = fullScreen;
        mVideoView.setFullscreenButtonState(fullScreen);
    }

    public void pauseVideo() {
        if (mPlayer != null) {
            mPlayer.pause();
            getPlayPauseAction();
        }
    }

    public void playVideo() {
        if (mPlayer != null) {
            if (mPlayer.getPlaybackState() == Player.STATE_IDLE)
                mPlayer.prepare();
            mPlayer.play();
            getPlayPauseAction();
        }
    }
}
