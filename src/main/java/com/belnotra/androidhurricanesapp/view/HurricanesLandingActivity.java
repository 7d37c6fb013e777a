/*
 * Hosts the app's main screen and routes between its tabs. When the network is reachable, onCreate
 * loads the live-stream response and storm data on a single background thread, then posts the
 * HomeFragment update and autoplay back to the main thread; otherwise it hands off to
 * SoftLandingActivity and finishes. Bottom navigation swaps fragments in layout_container, while
 * MoreFragment sits in a separate more_container overlay shown above it. Braze content cards are
 * collected through one stored subscriber that is removed in onStop and onDestroy and re-added in
 * onRestart. Leaving the app with video showing enters picture-in-picture, and a receiver
 * registered only while in that mode relays play and pause taps to the home fragment.
 */
package com.belnotra.androidhurricanesapp.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.braze.Braze;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.events.IEventSubscriber;
import com.braze.models.cards.Card;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ContentLoader;
import com.belnotra.androidhurricanesapp.model.ContentManager;
import com.belnotra.androidhurricanesapp.model.ScreenMode;
import com.belnotra.androidhurricanesapp.presenter.Network;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HurricanesLandingActivity extends AppCompatActivity {
    /**
     * Assigned only on the network-available path of onCreate; the tracker tab reads its map
     * objects when that tab is opened.
     */
    private HurricanesConfiguration mHurricaneConfig;

    /**
     * Set only when onCreate takes the network-available branch, and markTabAsSelected and
     * toggleBottomNavigationVisibility dereference it without a check.
     */
    private BottomNavigationView bottomNavigationView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * trigger the home refresh.
     */
    private static final int FINE_LOCATION_ACCESS_PERMISSION = 100;
    /**
     * Value of the "uri" launch extra, or null when the launch intent has no extras; it is
     * forwarded to HomeFragment through its arguments.
     */
    String mOpenScreen;
    /**
     * The action string and extra key are shared by the PendingIntent built in updatePipActions
     * and the IntentFilter of the picture-in-picture receiver, so both sides must use these same
     * constants.
     */
    public static final String ACTION_MEDIA_CONTROL = "media_control";
    public static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * Used as PendingIntent request codes, so the play and pause broadcasts remain distinct
     * PendingIntents even though they share the same action.
     */
    public static final int REQUEST_PLAY = 1;
    public static final int REQUEST_PAUSE = 2;
    /**
     * Values read by the receiver in onPictureInPictureModeChanged; a missing extra reads as 0 and
     * matches neither case, so it is ignored.
     */
    public static final int CONTROL_TYPE_PLAY = 1;
    public static final int CONTROL_TYPE_PAUSE = 2;
    /**
     * Kept so the same subscriber instance can be removed and re-subscribed across stop, restart
     * and destroy.
     */
    private IEventSubscriber<ContentCardsUpdatedEvent> mContentCardsUpdatedSubscriber;
    /**
     * Menu index of the checked tab, updated only by markTabAsSelected; the tropics and tracker
     * branches compare against it to avoid rebuilding a fragment that is already shown.
     */
    int currentNavIndex = 0;
    HomeFragment homeFragment;
    /**
     * Rebuilt from scratch on every content-card update event, and null until the first event
     * arrives.
     */
    ArrayList<BrazeContentCard> contentCardArrayList;
    /**
     * One worker thread, so background loads run one at a time; shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler through which the background task posts its UI work.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single builder is reused, so the actions set by updatePipActions and the aspect ratio and
     * source rect set by enterPIP accumulate into the same params.
     */
    private final PictureInPictureParams.Builder mPictureInPictureParamsBuilder =
            new PictureInPictureParams.Builder();
    /**
     * Records whether the video was full screen when picture-in-picture was entered; it decides
     * which controller is re-enabled afterwards and whether the bottom bar comes back.
     */
    boolean isFullScreen=false;

    /**
     * The position is a menu index, so the tab constants must match the order of the items in the
     * navigation menu; an index outside the menu makes getItem throw.
     */
    public void markTabAsSelected(int currentFragPosition) {
        Menu menu = bottomNavigationView.getMenu();
        MenuItem menuItem = menu.getItem(currentFragPosition);
        menuItem.setChecked(true);
        currentNavIndex = currentFragPosition;
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The callback ignores isGranted and instead checks the location
     * permissions afterwards.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Only when neither fine nor coarse location is held does it ask for fine location
                // and refresh the home fragment, with no location argument.
                if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    //Let's ask for location access
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_ACCESS_PERMISSION);
                    if (homeFragment != null)
                        homeFragment.refresh(null);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BelnoTra", "MainActivity : onCreate() START");
        // The presenter singleton receives this activity as its context before any other call made
        // from here uses it.
        Presenter.getInstance(this).setContext(this);
        setContentView(R.layout.activity_main);
        // The network check chooses between the full setup and the soft-landing handoff; on the
        // offline path no field below is initialised.
        if (Network.isNetworkAvailable(HurricanesLandingActivity.this)) {
            fetchContentCards();
            // Extras are read here but are used only after the background task has been submitted.
            Bundle extras = getIntent().getExtras();

            // Runs off the main thread: it fetches the live-stream response as a string, stores it
            // in the configuration, and loads storm data only when either the cached landing
            // response or the tropics response is still missing.
            executor.execute(() -> {
                String result = null;
                try {
                    result = Network.getResponseAsString(HurricanesConfiguration.getInstance().getmLiveStreamUrl(), ContentManager.FeedRefreshType.NORMALREFRESH.ordinal());
                    HurricanesConfiguration.getInstance().setLiveStreamResponse(result);

                    if (Presenter.getInstance(this).getLandingResponse() == null || Presenter.getInstance(this).getTropicsResponse() == null) {
                        ContentLoader.getStormsResponse(this);
                    }
                } catch (Exception e) {
                    // Any failure is only printed, so the posts below still run and the home
                    // screen updates with whatever data is already cached.
                    e.printStackTrace();
                }
                // These runnables go to the main looper, so they cannot run before onCreate
                // returns, by which point displayHomeFragment has assigned homeFragment.
                handler.post(this::onWeatherUpdate);
                // The 100 ms delay orders autoplay after the posted weather update.
                handler.postDelayed(this::autoPlay, 100);
            });

            bottomNavigationView = findViewById(R.id.navigation);
            bottomNavigationView.setOnItemSelectedListener(
                    mOnNavigationItemSelectedListener);
            mHurricaneConfig = HurricanesConfiguration.getInstance();

            // A "uri" extra marks a deep link and shows the progress bar until the weather update
            // or permission result hides it; the "cid" value, which may be null, is logged to
            // Braze as an opened push.
            if (extras != null) {
                mOpenScreen = extras.getString("uri");
                if (mOpenScreen != null)
                    this.findViewById(R.id.progressBarHome).setVisibility(View.VISIBLE);
                String campaignId = extras.getString("cid");
                Braze.getInstance(HurricanesLandingActivity.this).logPushNotificationOpened(campaignId);
            } else {
                mOpenScreen = null;
            }

            // On API 33 and above, notification permission is requested through the launcher,
            // whose callback may then ask for location as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(HurricanesLandingActivity.this,
                        Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            // Location is requested here independently, so this request and the notification
            // request can both be pending at the same time.
            if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                //Let's ask for location access
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_ACCESS_PERMISSION);
            }
            // checkMinVersion may start ForceUpdateActivity and call finish, but
            // displayHomeFragment still runs because nothing returns early.
            checkMinVersion();
            displayHomeFragment(true);
        } else {
            // Without a network connection the activity opens the soft-landing screen in network
            // mode and finishes; finishing inside onCreate skips onStart and onResume.
            Intent intent = new Intent(HurricanesLandingActivity.this, SoftLandingActivity.class);
            intent.putExtra("SoftLandingMode", Constants.SOFT_LANDING_MODE_NETWORK);
            intent.putExtra("navigationSource", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Replaces the whole picture-in-picture action list with a single button whose broadcast
     * carries controlType, so callers switch between play and pause by calling this again with the
     * other request code, icon and type.
     */
    public void updatePipActions(int requestCode,int iconId,int controlType){
        final ArrayList<RemoteAction> actions = new ArrayList<>();
        // FLAG_IMMUTABLE satisfies the requirement from API 31 onward that every PendingIntent
        // declare its mutability.
        final PendingIntent mediaAction = PendingIntent.getBroadcast(HurricanesLandingActivity.this, requestCode,
                new Intent(ACTION_MEDIA_CONTROL)
                        .putExtra(EXTRA_CONTROL_TYPE, controlType),
                PendingIntent.FLAG_IMMUTABLE);
        final Icon icon = Icon.createWithResource(HurricanesLandingActivity.this, iconId);
        // The title and content description are both empty strings.
        actions.add(new RemoteAction(icon, "", "", mediaAction));

        mPictureInPictureParamsBuilder.setActions(actions);
        // Applying the params right away updates the picture-in-picture window if one is already
        // open.
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());

    }

    /**
     * Non-null only between entering and leaving picture-in-picture.
     */
    BroadcastReceiver mReceiver = null;
    /**
     * Saves the push token, flushes pending Braze data, and requests a card refresh. It then
     * removes the previous subscriber before creating a new one so repeated calls never leave two
     * subscribers attached, and finally subscribes and requests another refresh. Any exception is
     * printed and swallowed.
     */
    public void fetchContentCards() {
        try {
            HurricanesApplication.getInstance().savePushToken();
            Braze.getInstance(HurricanesLandingActivity.this).requestImmediateDataFlush();
            Braze.getInstance(HurricanesLandingActivity.this).requestContentCardsRefresh(true);
            Braze.getInstance(HurricanesLandingActivity.this).removeSingleSubscription(mContentCardsUpdatedSubscriber, ContentCardsUpdatedEvent.class);
            //Obtain content cards using event subscriber
            mContentCardsUpdatedSubscriber = contentCardsUpdatedEvent -> {
                try {
                    // A failure partway through the loop leaves a partially filled list, since the
                    // exception is caught only after the loop.
                    contentCardArrayList = new ArrayList<>();
                    List<Card> listofCards = contentCardsUpdatedEvent.getAllCards();
                    for (int i = 0; i < listofCards.size(); i++) {
                        BrazeContentCard brazeContentCard = new BrazeContentCard();
                        Card currentCard = listofCards.get(i);
                        // optString returns an empty string for an absent key, so missing card
                        // fields become "" rather than null.
                        JSONObject jsonObject = currentCard.forJsonPut();
                        brazeContentCard.setTitle(jsonObject.optString("tt"));
                        brazeContentCard.setDescription(jsonObject.optString("ds"));
                        brazeContentCard.setImagePath(jsonObject.optString("i"));
                        brazeContentCard.setContentUrl(jsonObject.optString("u"));
                        contentCardArrayList.add(brazeContentCard);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            Braze.getInstance(HurricanesLandingActivity.this).subscribeToContentCardsUpdates(mContentCardsUpdatedSubscriber);
            Braze.getInstance(HurricanesLandingActivity.this).requestContentCardsRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new HomeFragment and overwrites the field, so the delegation methods
     * below always target the most recently created instance.
     */
    public void displayHomeFragment(boolean refresh) {
        homeFragment = HomeFragment.newInstance();
        FragmentManager manager = getSupportFragmentManager();
        // Use FragmentTransaction methods to add, remove, and replace with new fragment
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.show(homeFragment);
        transaction.replace(R.id.layout_container, homeFragment, getString(R.string.drawer_forecast_option));
        transaction.addToBackStack(null);
        // commitAllowingStateLoss only schedules the transaction and allows it even after the
        // state has been saved; because of this the fragment is not yet added when setArguments
        // runs below.
        transaction.commitAllowingStateLoss();
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        // The refresh flag and the deep-link uri reach the fragment only through these arguments.
        bundle.putString("uri", mOpenScreen);
        homeFragment.setArguments(bundle);
        markTabAsSelected(Constants.HOME_TAB);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh_settings, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background, not only on first launch.
        Presenter.getInstance(this).checkIfAppRateDialogToBeShown();
    }

    /**
     * The finish here does not stop the caller's remaining steps; onCreate still goes on to
     * display the home fragment.
     */
    private void checkMinVersion() {
        /* check if min version check failed, if yes. Move to force update screen */
        if (HurricanesApplication.getInstance().isMinimumVersionCheckFailed()) {
            Intent intent = new Intent(this, ForceUpdateActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the subscription that onStop removed.
        if (mContentCardsUpdatedSubscriber != null)
            Braze.getInstance(HurricanesLandingActivity.this).subscribeToContentCardsUpdates(mContentCardsUpdatedSubscriber);
    }

    @Override
    protected void onStop() {
        // Removing the stored subscriber pairs with the re-subscription in onRestart, so card
        // updates arrive only while the activity is visible.
        Braze.getInstance(HurricanesLandingActivity.this).requestContentCardsRefresh(false);
        Braze.getInstance(HurricanesLandingActivity.this).removeSingleSubscription(mContentCardsUpdatedSubscriber, ContentCardsUpdatedEvent.class);
        super.onStop();
    }

    /**
     * The new intent's extras, which may be null, replace the home fragment's arguments, and the
     * fragment refreshes with the new "uri"; nothing happens if no home fragment has been created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (homeFragment != null) {
            homeFragment.setArguments(extras);
            homeFragment.refresh(intent.getStringExtra("uri") );
        }
    }

    @Override
    protected void onResume() {
          // A card refresh is requested on every resume. The bottom bar is restored only outside
          // picture-in-picture and only when the video was not full screen at entry.
          Braze.getInstance(HurricanesLandingActivity.this).requestContentCardsRefresh(true);
            if(!isInPictureInPictureMode()){
            if(!isFullScreen){
                toggleBottomNavigationVisibility(true);
            }

            }

        super.onResume();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the location request is handled; the home refresh and the hiding of the deep-link
        // progress bar happen whether or not the permission was granted.
        if (requestCode == FINE_LOCATION_ACCESS_PERMISSION && homeFragment != null) {

            homeFragment.refresh(null);
            this.findViewById(R.id.progressBarHome).setVisibility(View.GONE);

        }
    }

   public void toggleBottomNavigationVisibility(boolean isVisible){
       // GONE rather than INVISIBLE removes the bar from layout, so it takes no space while
       // hidden.
       int visibility = isVisible ? View.VISIBLE : View.GONE;
       bottomNavigationView.setVisibility(visibility);
   }

    @Override
    public void onBackPressed() {
        // The order of these checks decides the behavior. An open More overlay is closed first,
        // and for the four More destinations the home screen is shown again. Home delegates to its
        // own handler. The More destinations reopen the overlay, and anything else (storms,
        // tropics, tracker or no fragment) returns to home. For example, Radar under an open
        // overlay goes straight home on one press. super.onBackPressed is never called, so this
        // method pops no back-stack entry.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (this.findViewById(R.id.more_container).getVisibility() == View.VISIBLE) {
            hideMoreContainer();
            markTabAsSelected(Constants.HOME_TAB);
            if (currentFragment instanceof WeatherNewsFragment
             || currentFragment instanceof SettingsFragment
             || currentFragment instanceof HeadlinesFragment
             || currentFragment instanceof RadarFragment)
                  displayHomeFragment(false);

        } else if (currentFragment instanceof HomeFragment) {

            ((HomeFragment) currentFragment).onBackPressed();

        }

        else if (currentFragment instanceof WeatherNewsFragment
                || currentFragment instanceof SettingsFragment
                || currentFragment instanceof HeadlinesFragment
                || currentFragment instanceof RadarFragment) {

            moveToMoreFragment();

        } else
            displayHomeFragment(false);
    }

    public void setVideoToFullScreen(int value) {
        // homeFragment is assigned only in displayHomeFragment, so each delegation below is
        // null-guarded for calls that arrive before it or on the offline path.
        if (homeFragment != null)
            homeFragment.setVideoToFullScreen(value);
    }

    public void initialiseHLSPlayer(String mStreamUrl, boolean isAdMuted, boolean isAdAvailable, String localRadarAdURL, String radarAdClickUrl) {
        if (homeFragment != null)
            homeFragment.initialiseHLSPlayer(mStreamUrl, isAdMuted, isAdAvailable, localRadarAdURL, radarAdClickUrl);
    }

    /**
     * The progress bar is hidden only when a home fragment exists to receive the update.
     */
    public void onWeatherUpdate() {
        if (homeFragment != null) {
            homeFragment.onWeatherUpdate();
            this.findViewById(R.id.progressBarHome).setVisibility(View.GONE);
        }
    }

    public void autoPlay() {
        if (homeFragment != null)
            homeFragment.autoplayLiveStream();
    }

    /**
     * Hiding the overlay reveals whatever fragment is still in layout_container beneath it.
     */
    public void hideMoreContainer() {
        this.findViewById(R.id.more_container).setVisibility(View.GONE);
    }

    /**
     * Has three outcomes: WeatherNews while the home tab is selected returns to home; a
     * MoreFragment already in layout_container does nothing; otherwise the overlay is shown with a
     * fresh MoreFragment in more_container and the More tab is selected, leaving layout_container
     * unchanged underneath.
     */
    public void moveToMoreFragment() {
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (currentFragment instanceof WeatherNewsFragment && currentNavIndex == Constants.HOME_TAB) {
            displayHomeFragment(false);
        } else if (currentFragment instanceof MoreFragment) {
            return;
        } else {
            this.findViewById(R.id.more_container).setVisibility(View.VISIBLE);
            MoreFragment moreFragment = MoreFragment.newInstance();
            FragmentManager manager = getSupportFragmentManager();
            // Use FragmentTransaction methods to add, remove, and replace with new fragment
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(moreFragment);
            transaction.replace(R.id.more_container, moreFragment, getString(R.string.drawer_forecast_option));
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            markTabAsSelected(Constants.MORE_TAB);

        }


    }

    /**
     * Reads only layout_container, so a MoreFragment shown in the overlay is never returned here.
     */
    public Fragment getCurrentFragment() {
        return this.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /**
     * Handles selection of bottom navigation items.
     */
    @SuppressLint("NonConstantResourceId")
    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        // Every item except settings closes the overlay first. The home and radar branches skip
        // the rebuild by checking the fragment type, while tropics and tracker check
        // currentNavIndex.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_container);

        if (item.getItemId() != R.id.action_settings)
            hideMoreContainer();

        if (item.getItemId() == R.id.action_home) {

            if (!(currentFragment instanceof HomeFragment)) {

                displayHomeFragment(false);

            }
            markTabAsSelected(Constants.HOME_TAB);
        } else if (item.getItemId() == R.id.action_radar) {

            if (!(currentFragment instanceof StormsFragment)) {
                Fragment stormsFragment = StormsFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                // Use FragmentTransaction methods to add, remove, and replace with new fragment
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(stormsFragment);
                transaction.replace(R.id.layout_container, stormsFragment, getString(R.string.drawer_forecast_option));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
            markTabAsSelected(Constants.STORMS_TAB);
        } else if (item.getItemId() == R.id.action_tropics) {
            // Because this check uses the stored index rather than the fragment type, a stale
            // index skips creating the fragment.
            if (currentNavIndex != Constants.TROPICS_TAB) {
                Fragment tropicsFragment = TropicsFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                // Use FragmentTransaction methods to add, remove, and replace with new fragment
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(tropicsFragment);
                transaction.replace(R.id.layout_container, tropicsFragment, getString(R.string.drawer_forecast_option));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                // As with home, the arguments are attached after the transaction is only
                // scheduled, before the fragment is added.
                Bundle bundle = new Bundle();
                bundle.putString("PageName", "Tropics");
                tropicsFragment.setArguments(bundle);
            }
            markTabAsSelected(Constants.TROPICS_TAB);
        } else if (item.getItemId() == R.id.action_tracker) {
            if (currentNavIndex != Constants.TRACKER_TAB) {
                Fragment trackerFragment = TrackerFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                // Use FragmentTransaction methods to add, remove, and replace with new fragment
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(trackerFragment);
                transaction.replace(R.id.layout_container, trackerFragment, "Tracker");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                Bundle bundle = new Bundle();
                bundle.putString("mapType", "storm-tracker");
                // The configuration maps are read at the moment of the tap, so the tracker
                // receives whatever values the configuration holds then.
                bundle.putSerializable("TROPICAL_OBJ",mHurricaneConfig.getTropicalMap());
                bundle.putSerializable("LOCAL_RADAR_OBJ",mHurricaneConfig.getLocalRadarMap());
                trackerFragment.setArguments(bundle);
            }
            markTabAsSelected(Constants.TRACKER_TAB);
        } else if (item.getItemId() == R.id.action_settings) {
            // Settings acts as a toggle: when the overlay is hidden it opens More; otherwise it
            // closes the overlay, selects home, and shows home if another fragment is current.
            if (findViewById(R.id.more_container).getVisibility() == View.GONE) {

                moveToMoreFragment();

            } else {
                hideMoreContainer();
                markTabAsSelected(Constants.HOME_TAB);
                if(!(currentFragment instanceof HomeFragment)){
                    displayHomeFragment(false);

                }
            }
        }
        // Returning false keeps the navigation view from marking the item itself; the selection is
        // set manually through markTabAsSelected in each branch.
        return false;
    };



    @Override
    protected void onDestroy() {
        Braze.getInstance(HurricanesLandingActivity.this).removeSingleSubscription(mContentCardsUpdatedSubscriber, ContentCardsUpdatedEvent.class);
        // shutdown lets an already submitted load finish but accepts no new tasks; the runnables
        // it then posts still run on the main looper.
        executor.shutdown();
        super.onDestroy();

    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user leaves via Home or Recents. The app enters picture-in-picture only
        // if the setting is not off, the player fragment is added, and home is the fragment
        // currently in layout_container.
        super.onUserLeaveHint();
        try {
            Fragment currentFrag = this.getSupportFragmentManager().findFragmentById(R.id.layout_container);
            if(Utils.getPIPModeSettings(this) != Constants.PIP_MODE_OFF){
            if (homeFragment != null && homeFragment.hlsPlayerFragment!=null && homeFragment.hlsPlayerFragment.isAdded()) {
                if (currentFrag instanceof HomeFragment) {
                    // The bar is hidden before entering so it is not captured in the
                    // picture-in-picture window.
                    toggleBottomNavigationVisibility(false);
                    Rect rect=new Rect();
                    homeFragment.hlsPlayerFragment.getPlayPauseAction();
                    // In full screen the bounds come from the fragment's my_player view and that
                    // controller is disabled; otherwise they come from the inline videoView and
                    // its own controller is disabled. isFullScreen records which controller the
                    // exit path must restore.
                    if(homeFragment.hlsPlayerFragment.isVideoFullScreen()){
                        homeFragment.view.findViewById(R.id.my_player).getGlobalVisibleRect(rect);
                        isFullScreen = true;
                        homeFragment.setUseController(false);

                    }
                    else {
                        isFullScreen = false;
                        homeFragment.hlsPlayerFragment.rootView.findViewById(R.id.videoView).getGlobalVisibleRect(rect);
                        homeFragment.hlsPlayerFragment.getmVideoView().setUseController(false);

                    }

                    enterPIP(rect);
                }
            }
            }
        } catch (Exception e) {
            // Any failure is printed and the app simply stays out of picture-in-picture.
            e.printStackTrace();
        }
    }

    // PIP Mode

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Hidden on every mode change; the exit branch below decides whether the bar comes back.
        toggleBottomNavigationVisibility(false);
        // Dismissing the picture-in-picture window stops the activity, leaving it in CREATED, and
        // the close event is then posted on the default EventBus.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) { //after user clicks closePip
            EventBus.getDefault().post(ScreenMode.PLAYKIT_FRAGMENT_CLOSE);
        }

        // A fresh receiver is created and registered on each entry and is unregistered on exit, so
        // at most one is registered at a time.
        if (isInPictureInPictureMode) {
            toggleBottomNavigationVisibility(false);
            // Starts receiving events from action items in PiP mode.

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores null intents and any action other than the media-control action.
                    if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                        return;
                    }
                    // This is where we are called back from Picture-in-Picture action
                    // items.
                    final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
                    switch (controlType) {

                        // Each branch changes playback and hides the player controller.
                        case CONTROL_TYPE_PAUSE:
                            homeFragment.pauseExoplayer();
                            homeFragment.hideController();
                            break;

                        case CONTROL_TYPE_PLAY:
                            homeFragment.playExoplayer();
                            homeFragment.hideController();
                            break;
                    }
                }
            };
            // ContextCompat.registerReceiver requires an explicit exported or not-exported flag;
            // this one is registered as exported.
            ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), ContextCompat.RECEIVER_EXPORTED);

        } else {
            // We are out of PiP mode. We can stop receiving events from it.
            if (mReceiver != null) {
                // Clearing the field prevents a second unregister call, which would throw for a
                // receiver that is no longer registered.
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            // Re-enables whichever controller onUserLeaveHint disabled, chosen by isFullScreen.
            if (homeFragment != null && homeFragment.hlsPlayerFragment!=null && homeFragment.hlsPlayerFragment.isAdded()) {
                if(isFullScreen)
                    homeFragment.setUseController(true);


                else

                    homeFragment.hlsPlayerFragment.getmVideoView().setUseController(true);

            }
            // When the video was full screen, the bar stays hidden after leaving
            // picture-in-picture.
            if(!isFullScreen)
                 toggleBottomNavigationVisibility(true);
        }
    }

    /**
     * Sets a 16:9 aspect ratio and a source-rect hint for the entry animation. Seamless resize
     * exists only from API 31 (S), which is why that branch is version-gated. Both branches build
     * from the same builder, so any action set by updatePipActions is included.
     */
    public void enterPIP(Rect rect) {
        mPictureInPictureParamsBuilder.setAspectRatio(new Rational(16, 9));
        mPictureInPictureParamsBuilder.setSourceRectHint(rect);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPictureInPictureParamsBuilder.setSeamlessResizeEnabled(true);
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        } else {
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }
    }

    public void setRect(Rect rect){
        // Changes only the builder; the new hint takes effect at the next build in enterPIP or
        // updatePipActions.
        mPictureInPictureParamsBuilder.setSourceRectHint(rect);
    }

    public void pausePlayer(){
        // Pauses only while in picture-in-picture; outside that mode the call does nothing.
        if(homeFragment!=null && homeFragment.hlsPlayerFragment!=null && isInPictureInPictureMode()){
            homeFragment.hlsPlayerFragment.pauseVideo();
        }
    }

    public void resumePlayer(){
        // Unlike pausePlayer, this has no picture-in-picture check and plays whenever the player
        // fragment exists.
        if(homeFragment!=null && homeFragment.hlsPlayerFragment!=null){
            homeFragment.hlsPlayerFragment.playVideo();
        }
    }

}
