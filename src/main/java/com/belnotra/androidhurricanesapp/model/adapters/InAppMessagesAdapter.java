/*
 * Binds a list of in-app Message objects to cards in a RecyclerView, one card per message. Each
 * card shows the message title and text and an image loaded with Glide when the message has an
 * image URL. When it has a content URL, it also shows a read-more link. Tapping that link swaps a
 * WeatherNewsFragment showing that URL into the landing activity's container.
 */
package com.belnotra.androidhurricanesapp.model.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belmefen.sdk.model.Message;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.WeatherNewsFragment;

import java.util.List;

public class InAppMessagesAdapter extends RecyclerView.Adapter<InAppMessagesAdapter.viewHolder> {

    /**
     * Used for Glide, for string resources and, on a read-more tap, cast to
     * HurricanesLandingActivity, so any other Activity type fails only when a link is tapped.
     */
    private Activity mContext;

    /**
     * Held by reference: getItemCount and binding read the caller's list directly.
     */
    private List<Message> messageList;

    public InAppMessagesAdapter(Activity context, List<Message> messageList) {
        this.mContext = context;
        this.messageList = messageList;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_app_item_layout, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // A position past the end of the list binds nothing and leaves the holder as it was.
        if (messageList.size() > position) {
            Message message = messageList.get(position);
            // Null or empty text clears the view, so a recycled holder drops its earlier text; the
            // title works the same way.
            if (!TextUtils.isEmpty(message.getText())){
                holder.in_app_desc_text.setText(message.getText());
            } else {
                holder.in_app_desc_text.setText("");
            }

            if (!TextUtils.isEmpty(message.getTitle())){
                holder.in_app_title_text.setText(message.getTitle());
            } else {
                holder.in_app_title_text.setText("");
            }

            // Only runs when the inflated layout has the storm_image_1 view; findViewById returns
            // null otherwise.
            if (holder.in_app_image_1 != null) {
                String imageURL = message.getImageURL();
                // Visibility is set both ways because holders are reused for messages with and
                // without images.
                if (!TextUtils.isEmpty(imageURL)) {
                    holder.in_app_image_1.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(imageURL).centerCrop().into(holder.in_app_image_1);
                } else
                    holder.in_app_image_1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message.getContentURL())) {
                holder.read_more.setVisibility(View.VISIBLE);
                // The lambda captures this message, so each card opens its own content URL under
                // the keys articleUrl and headerTitle.
                holder.read_more.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("articleUrl", message.getContentURL());
                    bundle.putString("headerTitle", mContext.getString(R.string.in_app_message));
                    WeatherNewsFragment fragment = WeatherNewsFragment.newInstance();
                    FragmentTransaction fragmentTransaction = ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.show(fragment);
                    // Replaces whatever is in layout_container and adds the step to the back
                    // stack, so Back returns to the message list; commitAllowingStateLoss commits
                    // even after the activity's state has been saved.
                    fragmentTransaction.replace(R.id.layout_container, fragment, "");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragment.setArguments(bundle);
                });
            } else
                holder.read_more.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, and onBindViewHolder's guard matches it.
        return messageList.size();
    }

    /**
     * Caches the card's views once per inflated item, so binding does no view lookups.
     */
    public class viewHolder extends RecyclerView.ViewHolder {

        public ImageView in_app_image_1;
        public TextView in_app_title_text, in_app_desc_text, read_more;
        public CardView root_layout;

        public viewHolder(@NonNull View itemView) {
            super(itemView);

            in_app_image_1 = itemView.findViewById(R.id.storm_image_1);
            in_app_title_text = itemView.findViewById(R.id.storm_title_text);
            in_app_desc_text = itemView.findViewById(R.id.storm_desc_text);
            read_more = itemView.findViewById(R.id.read_more);
            root_layout = itemView.findViewById(R.id.main_list_item_linear_layout_top);
        }
    }
}
