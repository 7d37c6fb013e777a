/*
 * Dialog that shows a storm's title, description and image taken from its arguments. A "read more"
 * link hands the same three values to a NotificationFragment placed in the activity's
 * layout_container and then closes this dialog. The dialog is also dismissed whenever the fragment
 * pauses, so it does not survive the app going to the background.
 */
package com.belnotra.androidhurricanesapp.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.belnotra.androidhurricanesapp.R;

import java.util.Objects;

public class InAppFragment extends DialogFragment {
    public TextView storm_desc_text, storm_type_text, storm_title_text, read_more;
    public ImageView storm_image_1, storm_image_type;


    public InAppFragment() {
        // Required empty public constructor
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the two-argument inflate, so the view is attached to container when container is
        // not null.
        View view = inflater.inflate(R.layout.in_app_dialog, container);
        Bundle bundle = this.getArguments();

        storm_image_1       = view.findViewById(R.id.storm_image_1);
        storm_image_type    = view.findViewById(R.id.storm_type_image);
        storm_type_text     = view.findViewById(R.id.storm_image_txt);
        storm_title_text    = view.findViewById(R.id.storm_title_text);
        storm_desc_text     = view.findViewById(R.id.storm_desc_text);
        read_more           = view.findViewById(R.id.read_more);

        // Without arguments, the text and image views stay empty and read more gets no click
        // listener.
        if(bundle != null) {
            final String title  = bundle.getString("title");
            final String description   = bundle.getString("description");
            final String imageUrl      = bundle.getString("imageUrl");

            storm_title_text.setText(title);
            storm_desc_text.setText(description);

            // The image URL is loaded asynchronously and scaled with centerInside to fit within
            // the view without cropping.
            Glide.with(requireContext())
                    .load(imageUrl)
                    .centerInside()
                    .into(storm_image_1 );

            read_more.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {

                                                 // Copies the three values into a new bundle because
                                                 // the NotificationFragment receives its own
                                                 // arguments rather than this dialog's.
                                                 Bundle notificationArgs = new Bundle();
                                                 notificationArgs.putString("title", title);
                                                 notificationArgs.putString("description",  description);
                                                 notificationArgs.putString("imageUrl",  imageUrl);

                                                 // Create and show the notification fragment
                                                 NotificationFragment notificationFragment = NotificationFragment.newInstance();

                                                 FragmentTransaction ft = requireActivity().getSupportFragmentManager()
                                                         .beginTransaction();
                                                 ft.show(notificationFragment);
                                                 // Replace removes whatever fragment occupies
                                                 // layout_container, and adding to the back stack
                                                 // lets back return to it; commitAllowingStateLoss
                                                 // lets the commit proceed even after the activity
                                                 // state has been saved.
                                                 ft.replace(R.id.layout_container, notificationFragment, "" );
                                                 ft.addToBackStack(null);
                                                 ft.commitAllowingStateLoss();
                                                 notificationFragment.setArguments(notificationArgs);
                                                 // getDialog is null when the fragment is not shown
                                                 // as a dialog; requireNonNull turns that into an
                                                 // immediate NullPointerException.
                                                 Objects.requireNonNull(getDialog()).dismiss();
                                             }
                                         });
        }

        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        Log.d("MF","Location permission info dialog cancelled");
        super.onCancel(dialogInterface);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(dialogInterface -> {
        });

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog on every pause, so returning to the activity does not show it again.
        dismiss();
    }

    /**
     * Returns a new fragment with an empty bundle; title, description and imageUrl still have to
     * be put into that bundle before the view is created for anything to be shown.
     */
    public InAppFragment newInstance() {
        Bundle args = new Bundle();
        InAppFragment fragment = new InAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
