/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * fetches the details of a callout; there is no detail service here, so the details are the
 * callout's own texts, reported on the main thread.
 */
package com.wsi.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

public class WSIMapCalloutDetailProvider {

    public interface ChangeListener {
        void detailsUpdated();
    }

    private ChangeListener mListener;

    public void fetchDetailsFor(WSIMapCalloutInfoList infoList, ChangeListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.detailsUpdated();
            }
        });
    }

    public void cancel() {
        mListener = null;
    }
}
