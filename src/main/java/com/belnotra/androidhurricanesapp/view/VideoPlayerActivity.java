package com.belnotra.androidhurricanesapp.view;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;

import androidx.fragment.app.FragmentActivity;

import com.belnotra.androidhurricanesapp.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Plays video and enters Picture-in-Picture as soon as it is created.
 */
public class VideoPlayerActivity extends FragmentActivity {
    /*
     * Intent action for media controls from Picture-in-Picture mode.
     */
    public static final String ACTION_MEDIA_CONTROL = "media_control";

    /*
     * Intent extra for media controls from Picture-in-Picture mode.
     */
    public static final String EXTRA_CONTROL_TYPE = "control_type";

    /*
     * The request code for play action PendingIntent.
     */
    public static final int REQUEST_PLAY = 1;

    /*
     * The intent extra value for play action.
     */
    public static final int CONTROL_TYPE_PLAY = 1;

    /*
     * The intent extra value for pause action.
     */
    public static final int CONTROL_TYPE_PAUSE = 2;

    // Builder object to specify any parameter (aspect ratio, remote actions, etc.) to PiP mode.

    private final PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
    private Rect sourceRectHint;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        afChangeListener =
                new AudioManager.OnAudioFocusChangeListener() {
                    public void onAudioFocusChange(int focusChange) {
                        // Focus changes are not handled
                    }
                };
        // Recomputes the on-screen bounds of the player holder after every layout. These become
        // the PiP source rect hint.
        findViewById(R.id.player_view_holder).addOnLayoutChangeListener(
                (v, l, t, r, b, oL, oT, oR, oB) -> {
                    sourceRectHint = new Rect();
                    findViewById(R.id.player_view_holder).getGlobalVisibleRect(
                            sourceRectHint);
                    setRect(sourceRectHint);
                });
        // No layout has run yet, so sourceRectHint is still null on this first call.
        enterPIP(sourceRectHint);
        // Request audio focus.
        Objects.requireNonNull(audioManager).requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

    }

    /*
     * Updates the actions associated to PiP.
     * Actions describe the media control buttons that appear in PiP mode.
     */
    public void updatePipActions(int requestCode, int iconId, int controlType) {
        final ArrayList<RemoteAction> actions = new ArrayList<>();
        // The request code tells apart PendingIntents that share the same action. The immutable
        // flag is required when targeting Android 12 or higher.
        final PendingIntent intent =
                PendingIntent.getBroadcast(
                        this,
                        requestCode,
                        new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType),
                        PendingIntent.FLAG_IMMUTABLE);
        final Icon icon = Icon.createWithResource(this, iconId);
        // Each call replaces the whole action list with this single action.
        actions.add(new RemoteAction(icon, "", "", intent));
        // set actions on PiP params
        mPictureInPictureParamsBuilder.setActions(actions);
        // update pip params
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /*
     * Transitions the activity to Picture-in-Picture mode.
     */
    public void enterPIP(Rect rect) {
        // PiP aspect ratio must lie between 2.39:1 and 1:2.39.
        mPictureInPictureParamsBuilder.setAspectRatio(new Rational(16, 9));
        // 16:9 is about 1.78, which lies inside the allowed 2.39 range. The builder keeps this
        // ratio for later builds in updatePipActions.
        mPictureInPictureParamsBuilder.setSourceRectHint(rect);
        // Enter PiP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        } else {
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }
    }

    /**
     * This only changes the builder. It takes effect on the next enterPIP or updatePipActions
     * call.
     */
    public void setRect(Rect rect) {
        mPictureInPictureParamsBuilder.setSourceRectHint(rect);
    }

    @Override
    protected void onDestroy() {
        // Gives back the permanent audio focus asked for in onCreate.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
        super.onDestroy();
    }
}
