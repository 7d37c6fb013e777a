/*
 * Full-screen zoomable view of one map image, optionally animated as a loop of frames. The image
 * key from the launching intent is looked up in the presenter's Volley cache and, when no bitmap
 * is there, loaded through Glide; for surge images a full bitmap is also fetched on a background
 * thread. When the presenter holds loop images, their URLs are downloaded through Volley,
 * completions are counted by mFirstAttempt, and once all are accounted for a LoopHandler cycles
 * frames every 500 ms. The activity toggles the presenter's zoom-visible flag that other screens
 * check, and adjusts its minimized state and landing-request interval.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity for zooming In / Zooming out of large bitmap image.
 */
public class MagnifierActivity extends Activity implements DownloadImageTaskListener {

    private ZoomableImageView 	mImageView = null;
    private ImageView 			mCloseButton = null;

    private Bitmap 				mBitmap		= null;

    private Matrix 				mMatrix			= null;
    private Presenter 			mPresenter 		= null;
    /**
     * Each inner list describes one loop frame; only its element at index 1 is used, as the frame
     * URL.
     */
    private List<List<String>> 	mLoopImages		= null;

    /**
     * Frame URLs in reverse order of mLoopImages; every LoopHandler shares this array, so its
     * order is the playback order.
     */
    private String[] mUrls		= null ;
    private static final String CACHE_KEY = "Loop";


    /*
     * Handler to support loop images..
     */
    private Handler 	mHandler 				= null;
    /**
     * Download bookkeeping: the loop starts when downloaded-so-far reaches to-be-downloaded, with
     * both successes and errors counted.
     */
    private int 		mLoopImagesToBeDownloaded 				= 0;
    private int 		mLoopImagesDownloadedSoFar 				= 0;

    /**
     * Maps each frame URL to the key its bitmap is read from; entries start with a null value and
     * get the URL only after a successful non-immediate response, so failed frames keep a null
     * key.
     */
    private HashMap<String, String> mUrlToCacheMap = new LinkedHashMap<String, String>(); //LinkedHashMap is used to keep the order same

    /**
     * Single background thread used only for the blocking Glide fetch of surge images.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v("BelnoTra" , "MagnifierActivity : onCreate() START" );
        setContentView(R.layout.activity_magnifier);
        mPresenter = Presenter.getInstance(this);
        Intent intent = getIntent();
        String key = intent.getStringExtra("BitmapKey");
        boolean isLayerImageAvailable = intent.getBooleanExtra("isSurgeImage", false);
        // Get the bitmap for the key from the Volley cache
        DiskCache.CacheData bitmapCacheData = mPresenter.getBitmapFromVolleyCache(key);
        mImageView = findViewById(R.id.magnifier_activty_image);

        // A cache entry without a bitmap, or no entry at all, falls back to loading the key
        // directly through Glide, so the key must also be a source Glide can load.
        if(bitmapCacheData != null) {
            mBitmap = bitmapCacheData.mBitmap;
            if(mBitmap != null){
                mImageView.setImageBitmap(mBitmap);
            }else{
                Glide.with(this)
                        .load(key)
                        .centerInside()
                        .into(mImageView );
            }
        }else {
            Glide.with(this)
                    .load(key)
                    .centerInside()
                    .into(mImageView );
        }

        if(isLayerImageAvailable) {
            Handler handler = new Handler(Looper.getMainLooper());
            // submit().get() blocks until the bitmap is ready, which is why it runs on the
            // executor; the result is posted to the main looper because views may only be touched
            // there. A failed fetch leaves the image Glide shows above.
            executor.execute(() -> {
                //Background work here
            try {
                this.mBitmap =   Glide.with(this).asBitmap().load(key).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            handler.post(() -> {
                //UI Thread work here
                    mImageView.setImageBitmap(this.mBitmap);

            });
        });
        }

        mCloseButton = findViewById(R.id.closeBtn);

        // The close button is only offered in portrait; in landscape, back rotates to portrait
        // instead (see onBackPressed).
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.setOnClickListener(mOnClickListener);
        }
        else {
            mCloseButton.setVisibility(View.GONE);
        }


        // Start a loop like Handler if the image is layer.
        mLoopImages = mPresenter.getLoopImages();
        if( (mLoopImages != null) && (!mLoopImages.isEmpty()) ) {


            // Loop image already downloaded to disk cache mustn't be downloaded again.
            DiskCache.CacheData loopCacheData = mPresenter.getBitmapFromCache(CACHE_KEY+"0");
            // When the first frame ("Loop0") is already in the disk cache and valid, the download
            // is skipped and playback starts after 500 ms.
            if( (loopCacheData != null) && (loopCacheData.mBitmap != null) && (loopCacheData.isValid ) ) {
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages,  0, mUrls, mUrlToCacheMap );
                mHandler.sendEmptyMessageDelayed(0, Constants.LOOP_IMAGE_INTERVAL);
            }
            else {

                String url = null;
                int counter = 0;
                mUrls = new String[mLoopImages.size()];

                // Walks mLoopImages from last to first, so the last entry becomes mUrls[0];
                // entries with fewer than two elements are skipped and leave a null slot at the
                // end of mUrls, since the array has the full list size.
                for(int i = mLoopImages.size() -1; i >= 0; i--) {
                    List<String> imagedatas = mLoopImages.get(i);
                    if( (imagedatas != null) && (imagedatas.size() >= 2) ) {
                        url = imagedatas.get(1);
                        mUrls[counter] = url;
                        mUrlToCacheMap.put(url, null );

                        counter++;
                    }
                }
                // Counts every slot of mUrls, including any left null by skipped entries.
                mLoopImagesToBeDownloaded = mUrls.length;
                mLoopImagesDownloadedSoFar = 0;

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Downloads are capped at the full screen width and half the screen height.
                int maxImageHeight = metrics.heightPixels /2;
                int maxImageWidth = metrics.widthPixels ;

                mPresenter.downloadImageBitmapThroughVolley(mUrls, mFirstAttempt, maxImageWidth, maxImageHeight);

            }
        }



        Log.v("BelnoTra" , "MagnifierActivity : onCreate() END" );
    }


    private ImageLoader.ImageListener mFirstAttempt = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            Log.v("BelnoTra" , "ImageListener : onErrorResponse() START" );
            Log.e("BelnoTra", error.getMessage(), error.getCause());
            // An error still counts as a finished download, so one failing frame does not stop the
            // loop from starting; its map entry keeps a null value.
            mLoopImagesDownloadedSoFar++;
            Log.v("BelnoTra" , "mLoopImagesDownloadedSoFar = " + mLoopImagesDownloadedSoFar);
            Log.v("BelnoTra" , "mLoopImagesToBeDownloaded = " + mLoopImagesToBeDownloaded);
            if(mLoopImagesDownloadedSoFar == mLoopImagesToBeDownloaded) {
                Log.v("BelnoTra" , "Loop image downloading is completed");
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages,  0, mUrls, mUrlToCacheMap );
                mHandler.sendEmptyMessageDelayed(0, Constants.LOOP_IMAGE_INTERVAL);
            }
            Log.v("BelnoTra" , "ImageListener : onErrorResponse() END" );
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {


            Log.v("BelnoTra" , "ImageListener : onResponse() START with isImmediate = " +  isImmediate);

            // Immediate responses, delivered during the request call itself, are counted and
            // mapped only when they carry the cached bitmap; otherwise the later delivery is.
            if(!isImmediate || container.getBitmap() != null) {

                mLoopImagesDownloadedSoFar++;
                Log.v("BelnoTra" , "mLoopImagesDownloadedSoFar = " + mLoopImagesDownloadedSoFar);
                Log.v("BelnoTra" , "mLoopImagesToBeDownloaded = " + mLoopImagesToBeDownloaded);

                mUrlToCacheMap.put(container.getRequestUrl(), container.getRequestUrl());

            }

            // E.g. with three URLs, the third non-immediate response or error brings the count to
            // 3 and starts a fresh LoopHandler at frame 0.
            if(mLoopImagesDownloadedSoFar == mLoopImagesToBeDownloaded) {
                Log.v("BelnoTra" , "Loop image downloading is completed");
                mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages,  0, mUrls, mUrlToCacheMap );
                mHandler.sendEmptyMessageDelayed(0, Constants.LOOP_IMAGE_INTERVAL);
            }


            Log.v("BelnoTra" , "ImageListener : onResponse() END" );
        }
    };

    @Override
    public void onBackPressed() {
        Log.v("BelnoTra" , "MagnifierActivity : onBackPressed() START" );
        // Back in landscape only requests portrait and keeps the activity; a second back, in
        // portrait, finishes it. The cleanup below runs in both cases.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            this.finish();
        }

        Log.v("BelnoTra" , "Analytics sendEvent : eventCategory = Maps , eventAction = Closed");
        mPresenter.setZoomInActivityVisible(false);

        if(mHandler != null) {
            mHandler.removeMessages(0);
        }

        if(mPresenter != null)  mPresenter.cancelDownloadImageBitmapThroughVolley();

    }

    private View.OnClickListener mOnClickListener = view -> onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        Log.v("BelnoTra" , "Analytics sendView = Zoom Page");

        mPresenter.setAppMinimized(false);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());

        // 5 * 60 * 1000 = 300000 ms between landing requests while the zoom page is in front.
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACK_KEY);
        mPresenter.setZoomInActivityVisible(true);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        mPresenter.setAppMinimized(true);
        mPresenter.setAppMinimizedAt(System.currentTimeMillis());

        // Leaving the app drops the interval to 2000 ms and records when the app was minimized.
        mPresenter.setLandingRequestMinTimeInterval(Constants.LANDING_REQ_MINIMUM_TIME_INTERVAL_FROM_BACKGROUND);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.setOnClickListener(mOnClickListener);
            // Zoom state is reset on each rotation; landscape allows up to 4x, portrait up to 3x.
            mImageView.reset();
            mImageView.setMaxZoom(3.0f);
            Log.v("BelnoTra", "MagnifierActivity : Rotated to portrait");
            Log.v("BelnoTra" , "Analytics sendEvent : eventCategory = Maps , eventAction = Rotated to Portrait");
        }
        else {
            mCloseButton.setVisibility(View.GONE);
            mImageView.reset();
            mImageView.setMaxZoom(4.0f);
            Log.v("BelnoTra", "MagnifierActivity : Rotated to landscape");

            Log.v("BelnoTra" , "Analytics sendEvent : eventCategory = Maps , eventAction = Rotated to Landscape");
        }
    }

    @Override
    public void onImageDownloaded(Object obj) {

        DiskCache.CacheData loopCacheData = null;
        // DownloadImageTaskListener callback; playback starts only once the first frame ("Loop0")
        // has a bitmap in the cache.
        if(mPresenter != null) 	loopCacheData = mPresenter.getBitmapFromCache(CACHE_KEY+"0");
        if( (loopCacheData != null) && (loopCacheData.mBitmap != null) ) {
            mHandler = new LoopHandler(mPresenter, mImageView, mLoopImages,  0, mUrls, mUrlToCacheMap );
            mHandler.sendEmptyMessageDelayed(0, Constants.LOOP_IMAGE_INTERVAL);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("BelnoTra", "Alex onDestroy");
        // Stops the pending frame message so the handler no longer updates the view after the
        // activity is destroyed, then cancels outstanding Volley downloads.
        if(mHandler != null) {
            mHandler.removeMessages(0);
        }
        if(mPresenter != null)  {
            mPresenter.cancelDownloadImageBitmapThroughVolley();
            mPresenter.setZoomInActivityVisible(false);
        }
        executor.shutdown();
    }

    /**
     * Static nested class, so it keeps no implicit reference to the activity, only the references
     * passed to it. Each message shows frame mCounter and schedules the next one 500 ms later,
     * wrapping to frame 0 after the last.
     */
    static class  LoopHandler extends Handler {

        Presenter 				mPresenter = null;
        ImageView 				mImageView = null;
        List<List<String>> 		mLoopImages		= null;
        int 					mCounter = 0;
        String[] 				mUrls		= null ;
        HashMap<String, String> mUrlToCacheMap = null;

        ImageLoader.ImageListener mImageListener = null;
        /**
         * The frame this handler decoded and showed last; only it is recycled.
         */
        Bitmap                  mShownFrame = null;


        LoopHandler(Presenter presenter, ImageView imageview, List<List<String>>  images, int counter, String[] urls,  HashMap<String, String> urlToCacheMap ) {

            mPresenter  	= presenter ;
            mImageView 		= imageview;
            mLoopImages		= images	;
            mCounter		= counter ;
            mUrls			= urls ;
            mUrlToCacheMap  = urlToCacheMap ;

        }


        @Override
        public void handleMessage(Message msg) {

            Log.v("BelnoTra", "LoopHandler :  handleMessage() START");

            String 	url = null ;

            // A frame index past mUrls, a missing map or a failed download leaves url null, and
            // the frame is skipped with a log line.
            if( (mUrlToCacheMap != null) && (mUrls != null) && (mUrls.length > mCounter) ) {
                    url = mUrlToCacheMap.get(mUrls[mCounter]);

            }


            DiskCache.CacheData bitmapCacheData = mPresenter.getBitmapFromVolleyCache(url);
            if( (bitmapCacheData != null) && (mImageView != null) && (bitmapCacheData.isValid) ) {
                Log.v("BelnoTra", "LoopHandler : Success to get cache data for url = " + url );
                // The frame this handler showed before is recycled as the new one replaces it; a
                // bitmap it did not decode, such as one Glide loaded and caches, is left alone.
                if (mShownFrame != null && !mShownFrame.isRecycled()) {
                    mShownFrame.recycle();
                }
                mShownFrame = bitmapCacheData.mBitmap;
                mImageView.setImageBitmap(mShownFrame);
            }
            else {
                Log.v("BelnoTra", "LoopHandler : Failed to get cache data for url = " + url );
            }

            mCounter++;
            // E.g. with 4 loop images the counter goes 0, 1, 2, 3 and back to 0.
            if(mCounter >= mLoopImages.size()) {
                Log.v("BelnoTra", "Loop image counter is reset to 0");
                mCounter = 0;
            }

            if( (mLoopImages != null) && (mLoopImages.size() > mCounter) ) {
                sendEmptyMessageDelayed(0, Constants.LOOP_IMAGE_INTERVAL);
            }

            Log.v("BelnoTra", "LoopHandler :  handleMessage() END");
        }

    }
}
