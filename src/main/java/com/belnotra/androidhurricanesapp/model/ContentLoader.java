/*
 * Fetches the live-stream feed and the active-storm feed on a background thread as soon as it is
 * built, then calls back the screen that built it on the main thread. The constructor queues one
 * task. When the network is up, that task stores the live-stream response on the
 * HurricanesConfiguration singleton and then calls getStormsResponse, which parses the storm JSON
 * into the Presenter singleton. Whether or not anything was fetched, it then posts onWeatherUpdate
 * to a SplashActivity or HurricanesLandingActivity context and hides the progress indicator.
 */
package com.belnotra.androidhurricanesapp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.LandingResponse;
import com.belnotra.androidhurricanesapp.presenter.Network;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.parser.JsonParser;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.SplashActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentLoader {

    private final int mFeedRefreshType;
    /**
     * Each loader owns a single-thread executor, so its fetch steps run in order and off the main
     * thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the completion block may touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Building the object starts the load; no other call is needed.
     */
    public ContentLoader(Context context, int feedRefreshType) {
        mFeedRefreshType = feedRefreshType;
        executor.execute(() -> {
            if (Network.isNetworkAvailable(context)) {
                //Background work here
                try {
                    String liveStreamUrl = HurricanesConfiguration.getInstance().getmLiveStreamUrl();
                    if (liveStreamUrl != null) {
                        String liveStreamResponse = Network.getResponseAsString(liveStreamUrl, mFeedRefreshType);
                        HurricanesConfiguration.getInstance().setLiveStreamResponse(liveStreamResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getStormsResponse(context);
            }
            // Posted outside the network check, so an offline start still reaches onWeatherUpdate
            // and hideProgress.
            handler.post(() -> {
                //UI Thread work here
                if (context instanceof SplashActivity)
                    ((SplashActivity) context).onWeatherUpdate();

                if (context instanceof HurricanesLandingActivity)
                    ((HurricanesLandingActivity) context).onWeatherUpdate();

                Presenter.getInstance(context).hideProgress();
            });
        });
    }

    /**
     * Runs on whatever thread calls it; the constructor calls it from the executor.
     */
    public static void getStormsResponse(Context context) {
        try {
            String url = HurricanesConfiguration.getInstance().getmHurricanesApiUrl();
            if (url == null)
                url = "https://hurricanes.example/hurricane/storms.json.php";
            // Always requests with the NORMALREFRESH ordinal, whatever refresh type the loader was
            // given.
            String activeStormResponse = Network.getResponseAsString(url, ContentManager.FeedRefreshType.NORMALREFRESH.ordinal());
            // If the result is not a LandingResponse, the cast throws and the catch below leaves
            // mLandingResponse as it was.
            Presenter.getInstance(context).mLandingResponse = (LandingResponse) JsonParser.getInstance().parseJson(activeStormResponse, Constants.Response_Landing);
            // The response is stored on the Presenter before parseLandingStorms is called.
            Presenter.getInstance(context).parseLandingStorms();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
