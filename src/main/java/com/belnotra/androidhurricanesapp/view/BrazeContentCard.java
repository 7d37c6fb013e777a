package com.belnotra.androidhurricanesapp.view;

/**
 * A content card the landing page received from Braze: title, description, image and link.
 */
public class BrazeContentCard {

    private String mTitle;
    private String mDescription;
    private String mImagePath;
    private String mContentUrl;

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public void setImagePath(String pImagePath) {
        mImagePath = pImagePath;
    }

    public void setContentUrl(String pContentUrl) {
        mContentUrl = pContentUrl;
    }
}
