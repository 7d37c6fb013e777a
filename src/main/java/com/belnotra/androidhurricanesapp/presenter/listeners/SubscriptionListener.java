package com.belnotra.androidhurricanesapp.presenter.listeners;

import java.util.ArrayList;

/**
 * Told how a change of push subscriptions went.
 */
public interface SubscriptionListener {

    void onSubscriptionChangeStatus(boolean pIsSuccess);

    void onRefreshStatus(boolean pIsSuccess, ArrayList<String> pChannels);
}
