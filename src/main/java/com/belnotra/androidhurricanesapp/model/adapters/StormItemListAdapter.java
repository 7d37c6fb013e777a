/*
 * Binds the active-storm list from the Presenter singleton to cards in a RecyclerView. Each card
 * takes its name and type text from the storm's first tab, and only when that tab holds an image
 * node. Its icon and category digit come from matching the storm-type string. Its view button
 * opens a TropicsFragment for that storm in the landing activity and marks tab 1 as selected.
 * Everything is recomputed on each bind, including parsing the SVG resources.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.response.StormNodes;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.model.response.StormTabs;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.TropicsFragment;

import java.util.List;

public class StormItemListAdapter extends RecyclerView.Adapter<StormItemListAdapter.viewHolder> {

    private Activity mContext;
    private List<StormResponse> stormResponses;
    /**
     * Singleton that supplies per-storm tab data for binding.
     */
    private final Presenter mPresenter;

    public StormItemListAdapter(Activity context, List<StormResponse> stormResponses) {
        this.mContext = context;
        this.stormResponses = stormResponses;
        mPresenter = Presenter.getInstance(mContext);
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_storm_layout, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // A position past the end of the list binds nothing.
        if (stormResponses.size() > position) {
            StormResponse stormResponse = stormResponses.get(position);
            // Tab index 0 of this storm; when it is missing or has no image node, the title and
            // description stay empty.
            holder.storm_title_text.setText("");
            holder.storm_desc_text.setText("");
            StormTabs stormTabResponse = mPresenter.getStormTabResponse(stormResponse.getId(), 0);
            if (stormTabResponse != null) {
                List<StormNodes> stormNodes = stormTabResponse.getstormNodes();
                if (stormNodes != null && !stormNodes.isEmpty()) {
                    // Title and description are set only when some node's type equals "image",
                    // ignoring case; several such nodes just set the same values again.
                    for (StormNodes node : stormNodes) {
                        Object stormTypeObj = node.getStormNodeType();
                        if (stormTypeObj instanceof String) {
                            if (((String) stormTypeObj).equalsIgnoreCase("image")) {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int screenWidth = displayMetrics.widthPixels;
                                // Gives a 16:9 height with integer division: a width of 1080 gives
                                // 1080*9/16 = 9720/16 = 607 (607.5 truncated). The size is only
                                // logged.
                                int mapHeight = screenWidth * Constants.MAP_HEIGHT_RATIO / Constants.MAP_WIDTH_RATIO;
                                Log.v("BelnoTra", "StromsTabAdapter " + "set map width = " + screenWidth + " , height = " + mapHeight);
                                holder.storm_title_text.setText(stormResponse.getStorm_Name());
                                holder.storm_desc_text.setText(stormResponse.getStorm_Type());
                            }
                        }

                    }
                }
            }
            // Depression and storm icons are parsed from raw resources on every bind, outside the
            // try, so a parse failure here is not caught by the catch below.
            SVG depressionSvg = SVGParser.getSVGFromResource(mContext.getResources(), R.raw.hurricane_td);
            PictureDrawable depressionDrawable = depressionSvg.createPictureDrawable();
            SVG stormSvg = SVGParser.getSVGFromResource(mContext.getResources(), R.raw.hurricane_ts);
            PictureDrawable stormDrawable = stormSvg.createPictureDrawable();
            try {
                SVG svg = SVGParser.getSVGFromResource(mContext.getResources(), R.raw.hurricane_alert);
                // Picture-based drawables are drawn through a software layer on this view.
                holder.storm_image_type.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // Remnants, post-tropical, tropical depression and subtropical depression share
                // the first icon with no digit. Any other type, or a null one (which throws and is
                // caught below), shows no icon and no digit.
                holder.storm_image_type.setImageDrawable(null);
                holder.storm_type_text.setText("");
                if (stormResponse.getStormType().equalsIgnoreCase("Remnants Of") || stormResponse.getStormType().equalsIgnoreCase("Post-Tropical Cyclone") || stormResponse.getStormType().equalsIgnoreCase("Tropical Depression") || stormResponse.getStormType().equalsIgnoreCase("Subtropical Depression")) {
                    holder.storm_image_type.setImageDrawable(depressionDrawable);
                    holder.storm_type_text.setText("");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Tropical Storm") || stormResponse.getStormType().equalsIgnoreCase("Subtropical Storm")) {
                    holder.storm_image_type.setImageDrawable(stormDrawable);
                    holder.storm_type_text.setText("");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Category 1 Hurricane")) {
                    holder.storm_image_type.setImageDrawable(svg.createPictureDrawable());
                    holder.storm_type_text.setText("1");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Category 2 Hurricane")) {
                    holder.storm_image_type.setImageDrawable(svg.createPictureDrawable());
                    holder.storm_type_text.setText("2");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Category 3 Hurricane")) {
                    holder.storm_image_type.setImageDrawable(svg.createPictureDrawable());
                    holder.storm_type_text.setText("3");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Category 4 Hurricane")) {
                    holder.storm_image_type.setImageDrawable(svg.createPictureDrawable());
                    holder.storm_type_text.setText("4");
                } else if (stormResponse.getStormType().equalsIgnoreCase("Category 5 Hurricane")) {
                    holder.storm_image_type.setImageDrawable(svg.createPictureDrawable());
                    holder.storm_type_text.setText("5");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Requires mContext to be a HurricanesLandingActivity. The fragment is committed with
            // a back-stack entry, given StormId and PageName "Storms" as arguments, and then tab 1
            // is marked selected.
            holder.view_btn.setOnClickListener(v -> {
                TropicsFragment fragment = TropicsFragment.newInstance();
                FragmentTransaction fragmentTransaction = ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(fragment);
                fragmentTransaction.replace(R.id.layout_container, fragment, "");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
                Bundle bundle = new Bundle();
                bundle.putString("StormId", stormResponse.getId());
                bundle.putString("PageName", "Storms");
                fragment.setArguments(bundle);
                ((HurricanesLandingActivity) mContext).markTabAsSelected(Constants.STORMS_TAB);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Matches the bounds guard in onBindViewHolder.
        return stormResponses.size();
    }

    /**
     * Holds the card's icon, digit overlay, title, description and view button, found once per
     * inflated item.
     */
    public class viewHolder extends RecyclerView.ViewHolder {

        public ImageView storm_image_type;
        public TextView storm_type_text, storm_title_text, storm_desc_text;
        Button view_btn;

        public viewHolder(@NonNull View itemView) {
            super(itemView);

            storm_image_type = itemView.findViewById(R.id.storm_type_image);
            storm_type_text = itemView.findViewById(R.id.storm_image_txt);
            storm_title_text = itemView.findViewById(R.id.storm_title_text);
            storm_desc_text = itemView.findViewById(R.id.storm_desc_text);
            view_btn = itemView.findViewById(R.id.view_btn);
        }
    }
}
