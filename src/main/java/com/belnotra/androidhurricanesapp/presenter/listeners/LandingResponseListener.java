package com.belnotra.androidhurricanesapp.presenter.listeners;

/**
 * Receiver of the storm-feed request that Presenter.sendApiRequest starts.
 */
public interface LandingResponseListener {
}
