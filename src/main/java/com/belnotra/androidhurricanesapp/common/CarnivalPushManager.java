/*
 * Sends the device's push channel subscriptions to the Marigold/EngageBySailthru SDK and keeps a
 * local copy of the last list the SDK accepted. Every public subscribe or unsubscribe method
 * builds a complete channel list and passes it to setAttributeInCarnival, which writes it as the
 * "channels" attribute. The result arrives later through the SDK handler, which reports to the
 * SubscriptionListener and, on success, stores the list in a private preferences file.
 * getCurrentSubscriptions and getChannelsList read only that stored copy. startEngine must run
 * with a configured key before the other calls can reach the SDK; any SDK failures are caught and
 * logged.
 */
package com.belnotra.androidhurricanesapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.belmefen.sdk.EngageBySailthru;
import com.belmefen.sdk.Marigold;
import com.belmefen.sdk.model.AttributeMap;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CarnivalPushManager {

    /**
     * Preference key inside the SHARED_CARNIVAL_CHANNELS file that holds the channel set last
     * accepted by the SDK.
     */
    private static final String CARNIVAL_CHANNELS = "CARNIVAL_CHANNELS";
    private static final String SHARED_CARNIVAL_CHANNELS = "SHARED_CARNIVAL_CHANNELS";
    private static final String TAG = "CarnivalPushManager";

    /**
     * Builds the full list for "all storms" mode; for example, isMetBrand true gives
     * ["MetsUpdates", "AllStorms"] and false gives ["AllStorms"].
     */
    public static void subscribeAllUpdates(final SubscriptionListener mSubscriptionListener,
                                           boolean isMetBrand, final Context context) {
        final ArrayList<String> subscriptionChannels = new ArrayList<>();

        if (isMetBrand) {

            subscriptionChannels.add("MetsUpdates");
        }

        subscriptionChannels.add("AllStorms");
        setAttributeInCarnival(subscriptionChannels, mSubscriptionListener, context);
    }

    /**
     * The list is the whole channel set, not a change to add, so each call decides every channel
     * at once. The listener is called asynchronously from the SDK handler and is never called if
     * an exception is thrown here.
     */
    private static void setAttributeInCarnival(final ArrayList<String> subscriptionChannels,
                                               final SubscriptionListener mSubscriptionListener, final Context context) {

        final AttributeMap attribute = new AttributeMap();
        attribute.putStringArray("channels", subscriptionChannels);

        try {
            EngageBySailthru sailthru = new EngageBySailthru();
            sailthru.setAttributes(attribute, new EngageBySailthru.AttributesHandler() {
                @Override
                public void onSuccess() {
                    if (mSubscriptionListener != null) {
                        mSubscriptionListener.onSubscriptionChangeStatus(true);
                    }
                    // The local copy is written only after the SDK reports success, so it
                    // reflects the last accepted list.
                    updateChannelsList(context, subscriptionChannels);
                }

                @Override
                public void onFailure(Error error) {

                    if (mSubscriptionListener != null) {

                        mSubscriptionListener.onSubscriptionChangeStatus(false);
                    }
                }
            });
        } catch (Exception e) {
            // An exception from creating the SDK object or from setAttributes ends up here. It is
            // only logged, so the caller gets no status callback.
            Log.v(TAG, "Failed to set attribute in carnival, SDK key may be missing, please check config");
        }
    }

    /**
     * Same as subscribeAllUpdates but with "LocalStorms"; for example, isMetBrand true gives
     * ["MetsUpdates", "LocalStorms"].
     */
    public static void subscribeLocalUpdates(final SubscriptionListener mSubscriptionListener,
                                             boolean isMetBrand, final Context context) {
        final ArrayList<String> subscriptionChannels = new ArrayList<>();

        if (isMetBrand) {

            subscriptionChannels.add("MetsUpdates");
        }

        subscriptionChannels.add("LocalStorms");
        setAttributeInCarnival(subscriptionChannels, mSubscriptionListener, context);
    }

    /**
     * Drops both storm channels; with includeMets false an empty list is sent.
     */
    public static void unsubscribeAllAndLocalUpdates(final SubscriptionListener mSubscriptionListener,
                                                     boolean includeMets, final Context context) {
        final ArrayList<String> subscriptionChannels = new ArrayList<>();

        if (includeMets) {
            subscriptionChannels.add("MetsUpdates");
        }

        setAttributeInCarnival(subscriptionChannels, mSubscriptionListener, context);

    }

    /**
     * Adds the met channel alongside an existing storm choice; for example, "LocalStorms" gives
     * ["MetsUpdates", "LocalStorms"], and null gives only ["MetsUpdates"].
     */
    public static void subscribeMetUpdate(final SubscriptionListener mSubscriptionListener,
                                          final String preSelectedChannel, final Context context) {

        final ArrayList<String> subscriptionChannels = new ArrayList<>();
        subscriptionChannels.add("MetsUpdates");
        if (preSelectedChannel != null) {
            subscriptionChannels.add(preSelectedChannel);
        }
        setAttributeInCarnival(subscriptionChannels, mSubscriptionListener, context);
    }

    /**
     * Removes the met channel by sending only defaultChannel; a null defaultChannel sends an empty
     * list.
     */
    public static void unsubscribeMetUpdates(final SubscriptionListener mSubscriptionListener,
                                             final String defaultChannel, final Context context) {
        final ArrayList<String> subscriptionChannels = new ArrayList<>();

        if (defaultChannel != null) {
            subscriptionChannels.add(defaultChannel);
        }

        setAttributeInCarnival(subscriptionChannels, mSubscriptionListener, context);

    }

    /**
     * Reads only the stored copy and makes no SDK call. If nothing has been stored yet or the set
     * is empty, the listener is not called at all.
     */
    public static void getCurrentSubscriptions(final SubscriptionListener mSubscriptionListener,
                                               Activity context) {
        ArrayList<String> subscriptionChannels = getChannelsList(context);

        if (mSubscriptionListener != null && subscriptionChannels != null && subscriptionChannels.size() > 0) {
            mSubscriptionListener.onRefreshStatus(true, subscriptionChannels);

        }
    }

    private static void updateChannelsList(Context context, ArrayList<String> subscriptionChannels) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
        // Storing the list as a HashSet removes duplicates and loses the order. apply() writes in
        // the background, so a read soon after still sees the new value in memory.
        Set<String> set = new HashSet<String>();
        set.addAll(subscriptionChannels);
        sharedPreferencesEdit.putStringSet(CARNIVAL_CHANNELS, set);
        sharedPreferencesEdit.apply();
    }

    /**
     * Returns null, not an empty list, when no set has ever been stored. The order of the result
     * comes from the set, not from the list that was sent.
     */
    public static ArrayList<String> getChannelsList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet(CARNIVAL_CHANNELS, null);

        if (set != null) {
            return new ArrayList<String>(set);
        } else {
            return null;
        }

    }

    /**
     * Sets up the default subscription (met and all storms) on first run. FirstRunSailthru is
     * cleared only in onSuccess, so each call retries until the SDK accepts the list once.
     */
    public static void subscribeToChannels(Context context) {

        try {
            String sharedPrefs = context.getResources().getString(R.string.app_prefs_name);
            final SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPrefs, Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("FirstRunSailthru", true)) {
                String carnivalKey = HurricanesConfiguration.getInstance().getCarnivalSDKKey();
                // An empty or null key means the SDK engine was never started (see startEngine),
                // so the request is skipped and only logged.
                if (carnivalKey != null && !carnivalKey.isEmpty()) {
                    final ArrayList<String> subscriptionChannels = new ArrayList<String>();
                    subscriptionChannels.add("MetsUpdates");
                    subscriptionChannels.add("AllStorms");
                    AttributeMap attribute = new AttributeMap();
                    attribute.putStringArray("channels", subscriptionChannels);
                    EngageBySailthru sailthru = new EngageBySailthru();
                    sailthru.setAttributes(attribute, new EngageBySailthru.AttributesHandler() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: Carnival channels");
                            updateChannelsList(context, subscriptionChannels);
                            //Update preference
                            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
                            preferenceEditor.putBoolean("FirstRunSailthru", false);
                            preferenceEditor.apply();
                        }

                        @Override
                        public void onFailure(Error error) {

                            Log.d(TAG, "onFailure: Carnival channels");
                        }
                    });
                    // These first-run values are written as soon as the request is queued,
                    // whatever the outcome. While FirstRunSailthru stays true, each call writes
                    // them again and resets FirstRunTimeStamp.
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("FirstRun", false);
                    prefEditor.putLong("FirstRunTimeStamp", System.currentTimeMillis());
                    prefEditor.putLong("LaunchesUntilPrompt", Constants.APP_RATE_FIRST_REQUEST_LAUNCHES_UNTIL_PROMPT);
                    prefEditor.putLong("PrefDaysUntilPrompt", Constants.APP_RATE_FIRST_REQUEST_DAYS_UNTIL_PROMPT);
                    prefEditor.putBoolean("IsFirstRequest", true);
                    prefEditor.apply();
                } else {
                    Log.v(TAG, "Failed to subscribe channels, Carnival SDK key may be missing, please check config");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Failed to subscribe channels, Carnival SDK key may be missing, please check config");
        }

    }

    /**
     * Does nothing when the key from remote config is null or empty. HurricanesConfiguration calls
     * this right after it stores the key.
     */
    public static void startEngine(HurricanesApplication application) {
        String carnivalKey = HurricanesConfiguration.getInstance().getCarnivalSDKKey();
        if (carnivalKey != null && !carnivalKey.isEmpty()) {
            final Marigold marigold = new Marigold();
            marigold.startEngine(application, carnivalKey);
        }
    }

    /**
     * A null location is ignored, and SDK exceptions are only logged.
     */
    public static void sendLocationToCarnival(Location location) {

        if (location != null) {
            try {
                final Marigold marigold = new Marigold();
                marigold.updateLocation(location);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "Failed to send location to carnival, Carnival SDK key may be missing, please check config");
            }
        }
    }
}
