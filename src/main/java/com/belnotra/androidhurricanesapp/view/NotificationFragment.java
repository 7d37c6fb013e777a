/*
 * Page opened by the in-app dialog's "read more": shows the title, description and image that
 * InAppFragment hands on in its arguments.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.belnotra.androidhurricanesapp.R;

public class NotificationFragment extends Fragment {

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // Requires arguments set by the caller, since newInstance sets none. A missing key gives
        // null, which a TextView shows as empty text.
        Bundle bundle = getArguments();
        ((TextView) view.findViewById(R.id.notification_title)).setText(bundle.getString("title"));
        ((TextView) view.findViewById(R.id.notification_description)).setText(bundle.getString("description"));
        // Glide loads the image asynchronously. centerInside scales it down to fit whole inside
        // the view, keeping its aspect ratio and never enlarging it.
        Glide.with(requireContext())
                .load(bundle.getString("imageUrl"))
                .centerInside()
                .into((ImageView) view.findViewById(R.id.notification_image));
        return view;
    }
}
