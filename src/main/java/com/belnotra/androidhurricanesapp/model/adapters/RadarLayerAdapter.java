package com.belnotra.androidhurricanesapp.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.response.RadarLayer;

import java.util.List;

/**
 * The configured radar layers as rows of the layer chooser (a DialogPlus), the selected one
 * checked. Picking a row closes the chooser and hands the layer to the listener; a click on the
 * chooser's header just closes it.
 */
public class RadarLayerAdapter extends BaseAdapter implements OnItemClickListener, OnClickListener {

    public interface OnRadarLayerChangedListener {
        void onRadarLayerChanged(RadarLayer radarLayer);
    }

    private final Context mContext;
    private final List<RadarLayer> mRadarLayers;
    private final OnRadarLayerChangedListener mListener;
    private int mSelected;

    public RadarLayerAdapter(Context context, int selected, OnRadarLayerChangedListener listener) {
        mContext = context;
        mSelected = selected;
        mListener = listener;
        mRadarLayers = HurricanesConfiguration.getInstance().getRadarLayers();
    }

    @Override
    public int getCount() {
        return mRadarLayers.size();
    }

    @Override
    public RadarLayer getItem(int position) {
        return mRadarLayers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.radar_layer_item, parent, false);
        }
        CheckedTextView title = convertView.findViewById(R.id.radar_layer_title);
        title.setText(getItem(position).getTitle());
        title.setChecked(position == mSelected);
        return convertView;
    }

    /**
     * The header row has no layer, so a click on it changes nothing.
     */
    @Override
    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
        if (item instanceof RadarLayer) {
            mSelected = mRadarLayers.indexOf(item);
            dialog.dismiss();
            mListener.onRadarLayerChanged((RadarLayer) item);
        }
    }

    @Override
    public void onClick(DialogPlus dialog, View view) {
        dialog.dismiss();
    }
}
