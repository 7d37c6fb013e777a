/*
 * Renders one storm tab as a single list row: a 16:9 map image with a zoom button, an HTML web
 * view and, on the Forecast Cone tab, a separate storm surge image. getView reads the StormTabs
 * data in turn. The surge image is loaded by Glide and opens MagnifierActivity flagged as a surge
 * image. Each image node is loaded by Glide and also requested through the Presenter's Volley
 * download, with this adapter as listener. Each text node is converted, styled and loaded into the
 * web view. mViewHolder and mBitmapKey are shared by getView, the download callbacks and the map
 * click listener, so they reflect the row and image bound last; data must come through setResponse
 * or updateAdapter before getView fills anything.
 */
package com.belnotra.androidhurricanesapp.model.adapters.storms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.model.diskcache.DiskCache;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.MagnifierActivity;

import java.util.List;

/**
 * The adapter class to display the storms's tab image and text
 *
 * <p>
 * Handle view clicks
 */
public class StormsTabAdapter extends BaseAdapter implements DownloadImageTaskListener, ImageLoader.ImageListener {

    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    private Presenter mPresenter = null;
    private StormTabs mStormTabResponse = null;
    /**
     * Current image key, set by setResponse, getView and onResponse; unlike the surge click, the
     * map click listener sends this key as it stands, so the magnifier opens whichever URL was
     * stored last.
     */
    private String mBitmapKey = null;
    private Activity mActivity = null;
    /**
     * Holder of the row bound last in getView; onResponse draws into its map view and does nothing
     * while it is still null.
     */
    private ViewHolder mViewHolder = null;
    private int mReqWidth = 0;
    /**
     * The download target is the full screen width by half the screen height; a 1080 by 1920
     * display gives 1080 by 960.
     */
    private int mReqHeight = 0;

    /**
     * The activity must be non-null, since its window supplies the display metrics here and in
     * getView.
     */
    public StormsTabAdapter(Context context, Activity activity) {
        Log.v("BelnoTra","StormsTabAdapter : Constructor() START");
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPresenter = Presenter.getInstance(mContext);
        mActivity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mReqHeight = displayMetrics.heightPixels / 2;
        mReqWidth = displayMetrics.widthPixels;
    }

    /**
     * Set the response object to display
     */
    public void setResponse(StormTabs response, String bitmapKey){
        mStormTabResponse = response;
        mBitmapKey = bitmapKey;

    }

    @Override
    public int getCount() {
        Log.v("BelnoTra","StormsTabAdapter : getCount() START");
        // One row only; getItem ignores the position and returns the whole StormTabs, which is
        // null until set.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return mStormTabResponse;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("BelnoTra","StormsTabAdapter : getView() START");
        // A fresh row is inflated, sized and given a holder; a recycled row recovers its holder
        // from the tag and keeps its earlier layout params.
        if(convertView == null){
            Log.v("BelnoTra","StormsTabAdapter : convert view is null, so inflating it");
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.hurricane_watch_item_layout, null);

            mViewHolder.sMap = convertView.findViewById(R.id.hurricane_tab_map);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Dynamically set the height (9:16) depending upon screen
            int width = displayMetrics.widthPixels;
            // Integer arithmetic gives a 16:9 box, so a width of 1080 yields 1080 * 9 / 16 = 607
            // pixels, with the fraction dropped.
            int height = width * Constants.MAP_HEIGHT_RATIO / Constants.MAP_WIDTH_RATIO;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            Log.v("BelnoTra","StromsTabAdapter set map width = "+width+" , height = "+height);
            mViewHolder.sMap.setLayoutParams(lp);

            mViewHolder.sWebView = convertView.findViewById(R.id.hurricane_tab_web_view);
            HurricaneUtility.setLayerType(mViewHolder.sWebView);

            mViewHolder.sZoomButton = convertView.findViewById(R.id.hurricane_tab_magnifier_button);
            // The surge image view is looked up only at inflation; its visibility is decided again
            // on every bind below.
            mViewHolder.stormSurgeImage = convertView.findViewById(R.id.hurricane_storm_surge);

            convertView.setTag(mViewHolder);
        } else {
            Log.v("BelnoTra","StormsTabAdapter : convert view is available, so reusing it");
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Without a response the row is returned holding only its inflated layout.
        if(mStormTabResponse != null){
            Log.v("BelnoTra","StromsTabAdapter : response is available");
            List<StormNodes> responseList = mStormTabResponse.getstormNodes();

            // The surge image is shown only when a surge source exists and the tab name matches
            // Forecast Cone in any letter case; the empty check runs first, so the tab name is
            // read only when a source exists.
            if(!TextUtils.isEmpty(mStormTabResponse.getStormSurgeSrc()) && mStormTabResponse.getStormTabName().equalsIgnoreCase("Forecast Cone")){
                mViewHolder.stormSurgeImage.setVisibility(View.VISIBLE);
                // Glide scales the surge image with fitCenter, unlike the map, which uses
                // centerInside.
                Glide.with(mContext)
                        .load(mStormTabResponse.getStormSurgeSrc())
                        .fitCenter()
                        .into(mViewHolder.stormSurgeImage);
                try {
                    // Surge clicks open the magnifier with the surge URL and the isSurgeImage flag
                    // and clear the loop images; mContext must be an Activity for the cast that
                    // disables the transition animation.
                    mViewHolder.stormSurgeImage.setOnClickListener(v -> {
                        Intent zoomIntent = new Intent(mContext, MagnifierActivity.class);
                        zoomIntent.putExtra("BitmapKey", mStormTabResponse.getStormSurgeSrc());
                        zoomIntent.putExtra("isSurgeImage", true);
                        mPresenter.setLoopImages(null);
                        mContext.startActivity(zoomIntent);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Hiding the view in this branch keeps a recycled row from showing a surge image
                // left over from an earlier tab.
                mViewHolder.stormSurgeImage.setVisibility(View.GONE);
            }

            // Nodes are visited in order and rebind the same views, so the last image node decides
            // the map and the last text node decides the web view content.
            if(responseList != null && !responseList.isEmpty()){
                for(StormNodes stormNodeResponse : responseList){
                    Object type = stormNodeResponse.getStormNodeType();

                    //add image and text
                    if(type instanceof String){
                        if(type.toString().equalsIgnoreCase("image")){
                            // Locked on the adapter, the same monitor the download callbacks take,
                            // so the shared holder and key are not rewritten while a callback
                            // reads them.
                            synchronized (this) {
                                mBitmapKey = "Tropics_" + position;
                                // The loading drawable remains until Glide or the Volley response
                                // supplies a bitmap, and the placeholder key is replaced by the
                                // URL below.
                                mViewHolder.sMap.setImageResource(R.drawable.loading);
                                mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                                String[] imageUrls = new String[1];
                                imageUrls[0] = stormNodeResponse.getStormNodeSrc();
                                // Glide shows the image at once, while the Volley request below
                                // fetches a copy limited to mReqWidth by mReqHeight that
                                // onResponse later draws over the map.
                                Glide.with(mContext)
                                        .load(imageUrls[0])
                                        .centerInside()
                                        .into(mViewHolder.sMap);
                                mBitmapKey = imageUrls[0];
                                // The position becomes both views' id and the URL their tag; the
                                // map click handler here reads mBitmapKey, not these tags.
                                mViewHolder.sMap.setId(position);
                                mViewHolder.sZoomButton.setId(position);
                                mViewHolder.sMap.setTag(imageUrls[0]);
                                mViewHolder.sZoomButton.setTag(imageUrls[0]);

                                // Rewired on each bind so a recycled row still triggers the shared
                                // listener below.
                                mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                                mViewHolder.sMap.setOnClickListener(mOnClickListener);

                                //Get the image bitmap from URL
                                mPresenter.downloadImageBitmapThroughVolley(imageUrls, this, mReqWidth, mReqHeight);
                            }
                        }else if(type.toString().equalsIgnoreCase("text")){
                            mViewHolder.sWebView.setVisibility(View.VISIBLE);
                            // The node text is first passed through
                            // HurricaneUtility.UTCtoLocalTimeZone, and only that result is
                            // displayed.
                            String htmlData = HurricaneUtility.UTCtoLocalTimeZone(stormNodeResponse.getStormNodeText());

                            // Same surge condition as above; the heading is appended after the
                            // node text, so it appears only on tabs that also show the surge
                            // image.
                            if(!TextUtils.isEmpty(mStormTabResponse.getStormSurgeSrc()) && mStormTabResponse.getStormTabName().equalsIgnoreCase("Forecast Cone")){
                                htmlData = htmlData + "<h1>Storm Surge Forecast</h1>";
                            }

                            // The stylesheet link is prepended last, so it precedes both the node
                            // text and any surge heading.
                            htmlData = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />" + htmlData;
                            mViewHolder.sWebView.getSettings().setJavaScriptEnabled(true);
                            // The asset base URL lets the relative HTMLstyling.css link resolve to
                            // the app assets; JavaScript is enabled just before the load.
                            mViewHolder.sWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
                        }
                    }
                }
            }
        }
        Log.v("BelnoTra","StormsTabAdapter : getView() END");
        return convertView;
    }

    /**
     * Handle zoom image button and map image click
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("BelnoTra","StormsTabAdapter : OnClickListener() START");
            Log.v("BelnoTra","Analytics sendEvent : eventCategory = Maps , eventAction = Zoomed");
            Intent zoomIntent = new Intent(mContext, MagnifierActivity.class);
            // mBitmapKey is sent as it stands, so the image opened is the one stored by the last
            // getView or onResponse, not necessarily the view clicked.
            zoomIntent.putExtra("BitmapKey",mBitmapKey);
            // Loop images are cleared and then set from each image node in turn, so the last image
            // node's list wins, and null remains when there is none.
            mPresenter.setLoopImages(null);

            if(mStormTabResponse != null){
                List<StormNodes> responseList = mStormTabResponse.getstormNodes();
                if(responseList != null && !responseList.isEmpty()){
                    for(StormNodes stormNodeResponse : responseList){
                        Object type = stormNodeResponse.getStormNodeType();

                        if(type instanceof String){
                            if(type.toString().equalsIgnoreCase("image")){
                                    mPresenter.setLoopImages(stormNodeResponse.getLoopImages());
                            }
                        }
                    }
                }
            }
            // mContext must be an Activity because of the cast on the next line, which opens the
            // magnifier without a transition animation.
            mContext.startActivity(zoomIntent);
            ((Activity)mContext).overridePendingTransition(0,0);
            Log.v("BelnoTra","StormsTabAdapter : OnClickListener() END");
        }
    };

    /**
     * Only swaps the data; mBitmapKey is untouched and no change notification is sent, so the
     * caller must trigger a redraw.
     */
    public void updateAdapter(StormTabs response){
        Log.v("BelnoTra","StormsTabAdapter : update() START");
        mStormTabResponse = response;
        Log.v("BelnoTra","StormsTabAdapter : update() END");
    }

    /**
     * Called by PNS Image Loader task when full res Image Bitmap has been downloaded
     */
    @Override
    public void onImageDownloaded(Object object){
        Log.v("BelnoTra","StormsTabAdapter : onImageDownloaded() START");
        // Draws the bitmap cached under mBitmapKey only when the presenter, the cache entry, its
        // bitmap and both views are present; any missing piece leaves the row unchanged.
        synchronized (this) {
            // The argument must be a UserData whose views are an ImageView and an ImageButton, or
            // the casts throw ClassCastException.
            ImageView mMap = (ImageView) ((UserData) object).mMap;
            ImageButton mZoomButton = (ImageButton) ((UserData) object).mZoomButton;

            DiskCache.CacheData cacheData = null;
            if (mPresenter != null) {
                cacheData = mPresenter.getBitmapFromCache(mBitmapKey);
            }
            Bitmap downloadedBitmap = null;
            if (cacheData != null) {
                downloadedBitmap = cacheData.mBitmap;
            }
            if (downloadedBitmap != null) {
                if (mMap != null && mZoomButton != null) {
                    mMap.setImageBitmap(downloadedBitmap);
                    mZoomButton.setVisibility(View.VISIBLE);
                    mMap.setOnClickListener(mOnClickListener);
                }
            }
        }
        Log.v("BelnoTra","StormsTabAdapter : onImageDownloaded() END");
    }

    /**
     * Pairs the map view and zoom button that a finished download should fill.
     */
    private class UserData {
        private View mMap;
        private View mZoomButton;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        synchronized (this) {
            // Errors are only logged; the map keeps the Glide image or the loading drawable.
            Log.e("BelnoTra", error.getMessage(), error.getCause());
        }
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
        synchronized (this) {
            // Calls flagged isImmediate are skipped; only a later delivery with a non-null bitmap
            // is drawn into the last bound row and enables its zoom controls.
            if (!isImmediate) {
                if (mViewHolder != null && mViewHolder.sMap != null)
                    if (response.getBitmap() != null) {
                        mViewHolder.sMap.setImageBitmap(response.getBitmap());
                        mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                        mViewHolder.sMap.setOnClickListener(mOnClickListener);
                        mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                        // The key follows the delivered URL, so the next map click and cache
                        // lookup use this image.
                        mBitmapKey = response.getRequestUrl();
                    }
            }
        }
    }

    /**
     * Views of one inflated row, stored as the row's tag so they are found once per inflation.
     */
    private static class ViewHolder {
        private ImageView sMap;
        private WebView sWebView;
        private ImageButton sZoomButton;
        /**
         * Separate surge view, shown or hidden on every bind depending on the tab.
         */
        private ImageView stormSurgeImage;
    }

    /**
     * To perform all cleanup here.
     */
    public void release(){
        // Drops the context, inflater, presenter, response and click listener; getView and the
        // click paths use these fields, so the adapter must not bind rows afterwards.
        Log.v("BelnoTra","StormsTabAdapter : release() START");
        mLayoutInflater = null;
        mContext = null;
        mOnClickListener = null;
        mPresenter = null;
        mStormTabResponse = null;
        Log.v("BelnoTra","StormsTabAdapter : release() END");
    }
}
