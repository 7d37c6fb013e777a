/*
 * Renders a single page tab as one list row that holds a map image, a zoom button and an HTML web
 * view, filled from the nodes of a PageTabResponse. getView walks the nodes. An image node starts
 * a Glide load into the map and also asks the Presenter for a Volley download sized to the screen,
 * with this adapter as listener. A text node is wrapped with a stylesheet link and loaded into the
 * web view. The mViewHolder and mBitmapKey fields are shared by getView, the download callbacks
 * and the click listener, so they describe the row and image bound last; data must be supplied
 * through setResponse or updateAdapter before getView can fill anything.
 */
package com.belnotra.androidhurricanesapp.model.adapters.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.belnotra.androidhurricanesapp.model.response.PageNodeResponse;
import com.belnotra.androidhurricanesapp.model.response.PageTabResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.listeners.DownloadImageTaskListener;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.MagnifierActivity;

import java.util.List;

/**
 * The adapter class to display the page's tab image and text
 *
 * <p>
 * Handle view clicks
 */
public class PageTabAdapter extends BaseAdapter implements DownloadImageTaskListener, ImageLoader.ImageListener {

    private LayoutInflater mLayoutInflater = null;
    private Context mContext = null;
    private Presenter mPresenter = null;
    private PageTabResponse mResponse = null;
    /**
     * Key for the current image: set by setResponse, replaced by the node's image URL in getView,
     * by the clicked view's tag in the click listener and by the request URL in onResponse, and
     * used as the cache key in onImageDownloaded.
     */
    private String mBitmapKey = null;
    private Activity mActivity = null;
    /**
     * Holder of the row bound last in getView; onResponse draws the downloaded bitmap into its map
     * view, so a response arriving before any getView is ignored.
     */
    private ViewHolder mViewHolder = null;
    /**
     * Target size for the Volley download: full screen width and half the screen height, measured
     * once in the constructor.
     */
    private int mReqWidth = 0;
    private int mReqHeight = 0;

    /**
     * The activity must be non-null because its window supplies the display metrics; on a 1080 by
     * 1920 display the download target becomes 1080 wide by 960 high.
     */
    public PageTabAdapter(Context context, Activity activity) {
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
    public void setResponse(PageTabResponse response, String bitmapKey){
        mResponse = response;
        mBitmapKey = bitmapKey;
    }

    @Override
    public int getCount() {
        // Always one row: the whole response is shown as a single item, so getItem ignores the
        // position and returns the response, which is null until it is set.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return mResponse;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and sized; a recycled row already carries its ViewHolder as
        // its tag and keeps the layout params set here.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.hurricane_watch_item_layout, null);

            mViewHolder.sMap = convertView.findViewById(R.id.hurricane_tab_map);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Dynamically set the height (9:16) depending upon screen
            int width = displayMetrics.widthPixels;
            // Integer arithmetic gives a 16:9 box; a screen 1080 pixels wide gives 1080 * 9 / 16 =
            // 607 pixels high, with the fraction dropped.
            int height = width * Constants.MAP_HEIGHT_RATIO / Constants.MAP_WIDTH_RATIO;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            Log.v("BelnoTra","PageTabAdapter set map width = "+width+" , height = "+height);
            mViewHolder.sMap.setLayoutParams(lp);

            mViewHolder.sWebView = convertView.findViewById(R.id.hurricane_tab_web_view);
            HurricaneUtility.setLayerType(mViewHolder.sWebView);

            mViewHolder.sZoomButton = convertView.findViewById(R.id.hurricane_tab_magnifier_button);
            // The holder is stored on the row so that the else branch can recover it when the list
            // recycles this view.
            convertView.setTag(mViewHolder);
        } else {
            Log.v("BelnoTra","PageTabAdapter : convert view is available, so reusing it");
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // With no response yet, the row is returned holding only its inflated layout.
        if(mResponse != null){
            Log.v("BelnoTra","PageTabAdapter : response is available");
            List<PageNodeResponse> responseList = mResponse.getPageTabNodes();
            // Nodes are visited in order and all rebind the same views, so with several image
            // nodes the last one decides the map, and the same holds for text nodes in the web
            // view.
            if(responseList != null && !responseList.isEmpty()){
                for(PageNodeResponse pageNodeResponse : responseList){
                    Object type = pageNodeResponse.getNodeType();

                    //add image and text
                    if(type instanceof String){
                        if(type.toString().equalsIgnoreCase("image")){
                            // Locked on the adapter, the same monitor taken by onImageDownloaded,
                            // onResponse and onErrorResponse, so the shared holder and key are not
                            // rewritten while a callback uses them.
                            synchronized (this) {
                                mBitmapKey = "Tropics_" + position;
                                // The loading drawable shows until Glide or the Volley response
                                // delivers a bitmap; the placeholder key above is replaced by the
                                // URL a few steps later.
                                mViewHolder.sMap.setImageResource(R.drawable.loading);
                                mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                                String[] imageUrls = new String[1];
                                imageUrls[0] = pageNodeResponse.getNodeSrc();
                                // Glide fills the map straight from the URL, scaled to fit inside
                                // the view, while the Volley request below fetches a copy limited
                                // to mReqWidth by mReqHeight that onResponse later draws over it.
                                Glide.with(mContext)
                                        .load(imageUrls[0])
                                        .centerInside()
                                        .into(mViewHolder.sMap);
                                mBitmapKey = imageUrls[0];
                                // Both views get the position as their id and the URL as their
                                // tag; the click listener reads that tag to choose the image to
                                // magnify.
                                mViewHolder.sMap.setId(position);
                                mViewHolder.sZoomButton.setId(position);
                                mViewHolder.sMap.setTag(imageUrls[0]);
                                mViewHolder.sZoomButton.setTag(imageUrls[0]);

                                // Listeners are attached on every bind, so a recycled row always
                                // points at the shared listener below.
                                mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                                mViewHolder.sMap.setOnClickListener(mOnClickListener);

                                //Get the image bitmap from URL
                                mPresenter.downloadImageBitmapThroughVolley(imageUrls, this, mReqWidth, mReqHeight);
                            }
                        }else if(type.toString().equalsIgnoreCase("text")){
                            mViewHolder.sWebView.setVisibility(View.VISIBLE);
                            // The relative href resolves against the asset base URL given below,
                            // so HTMLstyling.css is read from the app assets and styles the node's
                            // HTML text.
                            String htmlData = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />" + pageNodeResponse.getNodeText();
                            // JavaScript is enabled before the load, so scripts inside the node
                            // text can run.
                            mViewHolder.sWebView.getSettings().setJavaScriptEnabled(true);
                            mViewHolder.sWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
                        }

                    }
                }
            }
        }
        Log.v("BelnoTra","PageTabAdapter : getView() END");
        return convertView;
    }

    /**
     * Handle zoom image button and map image click
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the URL stored in getView, so the clicked view decides which image the
            // magnifier opens.
            mBitmapKey = (String)view.getTag();
            Intent zoomIntent = new Intent(mContext, MagnifierActivity.class);
            zoomIntent.putExtra("BitmapKey",mBitmapKey);
            // Loop images are cleared first and then set from each image node in turn, so the last
            // image node's list is passed on; with no image node the magnifier finds null.
            mPresenter.setLoopImages(null);

            if(mResponse != null){
                List<PageNodeResponse> responseList = mResponse.getPageTabNodes();
                if(responseList != null && !responseList.isEmpty()){
                    for(PageNodeResponse pageNodeResponse : responseList){
                        Object type = pageNodeResponse.getNodeType();

                        if(type instanceof String){
                            if(type.toString().equalsIgnoreCase("image")){
                                mPresenter.setLoopImages(pageNodeResponse.getLoopImages());
                            }
                        }
                    }
                }
            }
            // mContext must be an Activity, since it is cast to call overridePendingTransition(0,
            // 0), which opens the magnifier without a transition animation.
            mContext.startActivity(zoomIntent);
            ((Activity)mContext).overridePendingTransition(0,0);
        }
    };

    /**
     * Only swaps the response: mBitmapKey stays as it was and no change notification is sent, so
     * the caller has to trigger a redraw.
     */
    public void updateAdapter(PageTabResponse response){
        Log.v("BelnoTra","PageTabAdapter : update() START");
        mResponse = response;
        Log.v("BelnoTra","PageTabAdapter : update() END");
    }

    /**
     * Called by PNS Image Loader task when full res Image Bitmap has been downloaded
     */
    @Override
    public void onImageDownloaded(Object object){
        Log.v("BelnoTra","PageTabAdapter : onImageDownloaded() START");
        // Looks up the bitmap cached under mBitmapKey and draws it only when the presenter, the
        // cache entry, its bitmap and both target views are all present; otherwise the row is left
        // unchanged.
        synchronized (this) {
            // The argument must be a UserData holding an ImageView and an ImageButton, or these
            // casts throw ClassCastException.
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
        Log.v("BelnoTra","PageTabAdapter : onImageDownloaded() END");
    }

    /**
     * Pairs the map view and zoom button that a finished download should be drawn into.
     */
    private class UserData {
        private View mMap;
        private View mZoomButton;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        synchronized (this) {
            // Failures are only logged; the row keeps whatever Glide or the loading drawable
            // already shows.
            Log.e("BelnoTra", error.getMessage(), error.getCause());
        }
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
        synchronized (this) {
            // Calls flagged isImmediate are skipped; only a later delivery with a non-null bitmap
            // is drawn into the last bound row, which also enables the zoom controls.
            if (!isImmediate) {
                if (mViewHolder != null && mViewHolder.sMap != null)
                    if (response.getBitmap() != null) {
                        mViewHolder.sMap.setImageBitmap(response.getBitmap());
                        mViewHolder.sZoomButton.setOnClickListener(mOnClickListener);
                        mViewHolder.sMap.setOnClickListener(mOnClickListener);
                        mViewHolder.sZoomButton.setVisibility(View.VISIBLE);
                        // The key follows the delivered URL, so later cache lookups use the image
                        // just shown.
                        mBitmapKey = response.getRequestUrl();
                    }
            }
        }
    }

    /**
     * Views of one inflated row, kept as the row's tag so the lookups are done once per inflation.
     */
    private static class ViewHolder {
        private ImageView sMap;
        private WebView sWebView;
        private ImageButton sZoomButton;
    }

    /**
     * To perform all cleanup here.
     */
    public void release(){
        // Drops the references to the context, inflater, presenter, response and click listener;
        // getView, the click handling and the callbacks all use these fields, so the adapter must
        // not bind rows after this.
        Log.v("BelnoTra","PageTabAdapter : release() START");
        mLayoutInflater = null;
        mContext = null;
        mOnClickListener = null;
        mPresenter = null;
        mResponse = null;
        Log.v("BelnoTra","PageTabAdapter : release() END");
    }
}
