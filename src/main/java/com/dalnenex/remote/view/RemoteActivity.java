/*
 * Runs the main remote-control screen: a three-page ViewPager of control fragments kept in step
 * with three action-bar tabs, a custom title showing the chosen set-top box, and fixed buttons
 * that send key codes. On each resume it registers network and wearable broadcast receivers, then
 * either prompts for a box when none is saved or refreshes the box list and the knock-knock info
 * once their intervals have passed. A successful knock-knock stores route and cid and enables the
 * mic button, which opens a voice input dialog with them. Every async task goes through
 * providerRegistry, which is cancelled in onStop, while the receivers are unregistered in onPause.
 */
package com.dalnenex.remote.view;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.comcast.cim.android.view.OrientationManagingActivityDelegate;
import com.comcast.cim.android.view.launch.AuthenticatingActivityDelegate;
import com.comcast.cim.cmasl.android.util.system.InternetConnection;
import com.comcast.cim.cmasl.android.util.view.common.DelegatingActivity;
import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.listener.DefaultTaskExecutionListener;
import com.comcast.cim.container.CALContainer;
import com.comcast.cim.model.provider.ProviderListenerRegistry;
import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.control.vrex.KnockKnockInfo;
import com.dalnenex.remote.model.RemoteUserManager;
import com.dalnenex.remote.setup.SetTopBoxInfo;
import com.dalnenex.remote.view.control.DPadFragment;
import com.dalnenex.remote.view.control.NumberPadFragment;
import com.dalnenex.remote.view.control.PlaybackControlsFragment;
import com.dalnenex.remote.view.control.RemoteControlButtonOnClickListenerFactory;
import com.dalnenex.remote.view.control.RemoteControlFragment;
import com.dalnenex.remote.view.settings.RemotePreferenceActivity;
import com.dalnenex.remote.view.settings.RemoteVoiceHelpActivity;
import com.dalnenex.remote.view.voiceinput.VoiceInputDialog;
import com.dalnenex.remote.view.voiceinput.VoiceInputDialogLegacy;
import com.dalnenex.remote.wearable.WearableMessageHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity allows the user to choose a set-top-box to control, pick the type of
 * remote control inputs they'd like to use (D-pad, number pad, playback), and access
 * a help guide and app settings.
 */

public class RemoteActivity extends DelegatingActivity implements ActionBar.TabListener, SetTopBoxListDialog.SetTopBoxEventListener {
    private final Logger LOG = LoggerFactory
            .getLogger(RemoteActivity.class);

    /**
     * Bundle keys for the knock-knock state; onCreate restores only when both cid and route are
     * present, and the time key falls back to 0 when missing.
     */
    private final String STATE_KEY_CID = "cid";
    private final String STATE_KEY_ROUTE = "route";
    private final String STATE_KEY_LAST_KNOCK_KNOCK_TIME = "lastKnockKnockTime";

    /**
     * Pager positions; they must match the order in which setupActionBar adds the tabs, because
     * tab position and pager index are used interchangeably in both directions.
     */
    private final int CONTROLS_PAGER_INDEX = 0;
    private final int NUMBER_PAD_PAGER_INDEX = 1;
    private final int PLAYBACK_PAGER_INDEX = 2;

    /**
     * Intervals in milliseconds: 1000*60*5 = 300000 and 1000*60*15 = 900000. They are compared
     * with System.currentTimeMillis() minus the last time, so a last time of 0 always exceeds them
     * and forces a fetch.
     */
    private final long MIN_KNOCK_KNOCK_INTERVAL = (1000 * 60 * 5); //5 minutes
    private final long MIN_STB_LIST_UPDATE_INTERVAL = (1000 * 60 * 15); //15 minutes

    /**
     * Key code strings handed to the listener factory for the dalnenex, last and exit buttons.
     */
    private final String KEYCODE_DALNENEX_BUTTON = "KEY_MENU";
    private final String KEYCODE_LAST_BUTTON = "KEY_PREV";
    private final String KEYCODE_EXIT_BUTTON = "KEY_EXIT";

    protected RemoteUserManager userManager = RemoteContainer.getInstance().getUserManager();
    private RemoteControlButtonOnClickListenerFactory remoteControlButtonOnClickListenerFactory = RemoteContainer.getInstance().getRemoteControlButtonOnClickListenerFactory();
    protected TaskExecutor<List<SetTopBoxInfo>> setTopBoxListProvider = RemoteContainer.getInstance().getSetTopBoxListTaskExecutor();
    private TaskExecutor<KnockKnockInfo> knockKnockInfoProvider = RemoteContainer.getInstance().getKnockKnockInfoTaskExecutor();
    /**
     * Collects each executed task with its listener so onStop can cancel them all; the same
     * registry is passed to the fixed-button listeners, so their requests are cancelled too.
     */
    private final ProviderListenerRegistry providerRegistry = new ProviderListenerRegistry();

    private final InternetConnection internetConnection = RemoteContainer.getInstance().getInternetConnection();
    private final NetworkReceiver networkReceiver = new NetworkReceiver();
    /**
     * Registration flags let onPause unregister only what onResumeInternal registered; Android's
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean networkReceiverRegistered;

    private final WearableConnectionReceiver wearableConnectionReceiver = new WearableConnectionReceiver();
    private boolean isWearableConnectionReceiverRegistered;
    private final WearableMessageHandler wearableMessageHandler = RemoteContainer.getInstance().getWearableMessageHandler();

    private KnockKnockInfo knockKnockInfo;
    /**
     * Epoch milliseconds of the last successful fetches; both start at 0 so the first resume
     * fetches, and only lastKnockKnockTime is carried through the saved-instance bundle.
     */
    long lastKnockKnockTime;
    long lastSetTopBoxListUpdateTime;

    private TextView title;
    private ImageButton micButton;

    private ViewPager viewPager;

    private ActionBar.Tab controlsTab;
    private ActionBar.Tab numberPadTab;
    private ActionBar.Tab playbackTab;

    private final AuthenticatingActivityDelegate authenticatingActivityDelegate = CALContainer.getInstance().getAuthenticatingActivityDelegate(this);
    private final OrientationManagingActivityDelegate orientationManagingActivityDelegate = CALContainer.getInstance().getDefaultOrientationManagingActivityDelegate(this);


    /**
     * Field initializers run after super() and before this body, so both delegates are already
     * built when handed to DelegatingActivity here.
     */
    public RemoteActivity() {
        super();
        addDelegate(authenticatingActivityDelegate);
        addDelegate(orientationManagingActivityDelegate);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        viewPager = (ViewPager) findViewById(R.id.fragment_pager);
        viewPager.setAdapter(new RemoteFragmentPagerAdapter(getFragmentManager()));
        // Swiping selects the matching tab and onTabSelected moves the pager, keeping the two in
        // step either way.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });
        // onSaveInstanceState writes these keys only when knockKnockInfo exists; restoring before
        // setupMainButtons lets the mic button start enabled after a rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_CID) && savedInstanceState.containsKey(STATE_KEY_ROUTE)) {
            knockKnockInfo = new KnockKnockInfo();
            knockKnockInfo.setCid(savedInstanceState.getString(STATE_KEY_CID));
            knockKnockInfo.setRoute(savedInstanceState.getString(STATE_KEY_ROUTE));
            lastKnockKnockTime = savedInstanceState.getLong(STATE_KEY_LAST_KNOCK_KNOCK_TIME, 0);
        }

        // setupActionBar assigns the title view that onResumeInternal, setTitle and
        // onSetTopBoxChange write to, so it must run during creation.
        setupActionBar();
        setupMainButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated each time the menu is prepared, so the wear help item tracks the current
        // wearable connection.
        MenuItem wearHelp = menu.findItem(R.id.menu_item_wear_help);
        if (wearableMessageHandler.isConnectedToWearable()) {
            wearHelp.setVisible(true);
        } else {
            wearHelp.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_help: //voice help
                Intent intent = new Intent(this, RemoteVoiceHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_item_wear_help:
                showWearableFTE();
                break;
            case R.id.menu_item_settings: //settings
                Intent settingsIntent = new Intent(this, RemotePreferenceActivity.class);
                // The settings activity receives its layout resource through the "layoutResIdKey"
                // extra.
                settingsIntent.putExtra("layoutResIdKey", R.layout.settings);
                startActivity(settingsIntent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResumeInternal() {
        super.onResumeInternal();
        // The wear first-time dialog waits until a box has been chosen; without one the box dialog
        // is shown instead, and onSetTopBoxListDialogDismissed re-checks afterwards.
        if (wearableMessageHandler.isConnectedToWearable() && userManager.getUserSettings().getSetTopBoxDeviceKey() != null && !userManager.getUserSettings().getHasSeenWearFirstTimeExperience()) {
            showWearableFTE();
        }
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers are registered on every resume and released in onPause, so they are active
        // only while the activity is in the foreground.
        registerReceiver(networkReceiver, networkFilter);
        networkReceiverRegistered = true;

        IntentFilter wearableConnectionFilter = new IntentFilter();
        wearableConnectionFilter.addAction(WearableMessageHandler.ACTION_WEARABLE_DETECTED);
        registerReceiver(wearableConnectionReceiver, wearableConnectionFilter);
        isWearableConnectionReceiverRegistered = true;
        if (userManager.getUserSettings().getSetTopBoxDeviceKey() == null) {
            // Looking up the tag avoids stacking a second picker when one already exists, for
            // example after a rotation restored it.
            SetTopBoxListDialog setTopBoxListDialog = (SetTopBoxListDialog) getFragmentManager().findFragmentByTag("SetTopBoxListDialog");
            if (setTopBoxListDialog == null) {
                showSetTopBoxListDialog();
            }
        } else {
            String deviceName = userManager.getUserSettings().getSetTopBoxName();
            if (deviceName != null) {
                title.setText(deviceName);
            }
            // Example: a last update 10 minutes ago gives 600000, which is not above 900000, so no
            // fetch; a last update of 0 always fetches.
            if (System.currentTimeMillis() - lastSetTopBoxListUpdateTime > MIN_STB_LIST_UPDATE_INTERVAL) {
                DefaultTaskExecutionListener fetchListener = new DefaultTaskExecutionListener<List<SetTopBoxInfo>>() {
                    @Override
                    public void onPostExecute(List<SetTopBoxInfo> setTopBoxList) {
                        // Drop boxes whose known capabilities lack "RTX"
                        for(Iterator<SetTopBoxInfo> iter = setTopBoxList.iterator(); iter.hasNext();) {
                            SetTopBoxInfo setTopBoxInfo = iter.next();
                            Set<String> capabilities = setTopBoxInfo.getCapabilities();
                            // A box whose capabilities are null stays in the list; only a known
                            // set without the entry is removed.
                            if (capabilities != null && !capabilities.contains("RTX")) {
                                iter.remove();
                            }
                        }
                        // Probe carrying only the saved device id; finding the stored box relies
                        // on SetTopBoxInfo's equals matching a list entry against this probe.
                        SetTopBoxInfo currentSetTopBoxInfo = new SetTopBoxInfo();
                        currentSetTopBoxInfo.setDeviceId(userManager.getUserSettings().getSetTopBoxDeviceId());
                        int deviceIndex = setTopBoxList.indexOf(currentSetTopBoxInfo);
                        if (deviceIndex > -1) {
                            String deviceName = setTopBoxList.get(deviceIndex).getName();
                            String currentDeviceName = userManager.getUserSettings().getSetTopBoxName();
                            // The stored name is rewritten and the title refreshed only when it is
                            // null or differs from the name in the list.
                            if (currentDeviceName == null || !currentDeviceName.equals(deviceName)) {
                                userManager.getUserSettings().setSetTopBoxName(deviceName);
                                setTitle(deviceName);
                            }
                        }
                        // The user is asked to pick again when filtering left nothing or the saved
                        // box is not in the filtered list; an empty list also yields index -1.
                        if (setTopBoxList.size() == 0 || deviceIndex == -1) {
                            showSetTopBoxListDialog();
                        }
                        // Set only on success; onError leaves the old time, so the next resume
                        // retries.
                        lastSetTopBoxListUpdateTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(TaskExecutionException e) {
                        //do nothing
                    }
                };
                // Registered before execute so that onStop can cancel the task even while it is
                // still running.
                providerRegistry.register(setTopBoxListProvider, fetchListener);
                setTopBoxListProvider.execute(fetchListener);
            }
            // Knock-knock is attempted on resume only when a box is saved, because it is inside
            // this branch.
            if (System.currentTimeMillis() - lastKnockKnockTime > MIN_KNOCK_KNOCK_INTERVAL) {
                knockKnock();
            }
        }
    }

    /**
     * Requests knock-knock info; on success the mic button gets enabled.
     */
    private void knockKnock() {
        DefaultTaskExecutionListener listener = new DefaultTaskExecutionListener<KnockKnockInfo>() {
            @Override
            public void onPostExecute(KnockKnockInfo resource) {
                // Success stores the info that the mic click and onSaveInstanceState read, enables
                // the mic, and starts the 5-minute window.
                knockKnockInfo = resource;
                micButton.setEnabled(true);
                lastKnockKnockTime = System.currentTimeMillis();
            }

            @Override
            public void onError(TaskExecutionException exception) {
                LOG.error("Knock-Knock Error: " + exception);
                // Resetting to 0 makes the next resume, or a connectivity broadcast, retry; any
                // earlier knockKnockInfo is kept.
                lastKnockKnockTime = 0;
            }
        };
        providerRegistry.register(knockKnockInfoProvider, listener);
        knockKnockInfoProvider.execute(listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom action-bar title view rather than the window title, so it needs
        // setupActionBar to have run first.
        this.title.setText(title);
    }

    void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        controlsTab = actionBar.newTab();
        controlsTab.setText(R.string.tab_title_controls);
        controlsTab.setTabListener(this);
        actionBar.addTab(controlsTab);

        numberPadTab = actionBar.newTab();
        numberPadTab.setText(R.string.tab_title_number_pad);
        numberPadTab.setTabListener(this);
        actionBar.addTab(numberPadTab);

        playbackTab = actionBar.newTab();
        playbackTab.setText(R.string.tab_title_playback);
        playbackTab.setTabListener(this);
        actionBar.addTab(playbackTab);

        actionBar.setCustomView(R.layout.action_bar_remote);

        //remove home: hide the home icon's parent if present, otherwise disable showing home
        View home = findViewById(android.R.id.home);
        if (home != null) {
            ((View) home.getParent()).setVisibility(View.GONE);
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        //setup title
        title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        // Tapping the box name reopens the set-top box picker.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetTopBoxListDialog();
            }
        });
    }

    void setupMainButtons() {
        ImageButton dalnenexButton = (ImageButton) findViewById(R.id.dalnenex_button);
        // Each fixed button sends its key code through a factory-made listener that shares
        // providerRegistry with the activity.
        dalnenexButton.setOnClickListener(remoteControlButtonOnClickListenerFactory.create(KEYCODE_DALNENEX_BUTTON, providerRegistry));

        ImageButton exitButton = (ImageButton) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(remoteControlButtonOnClickListenerFactory.create(KEYCODE_EXIT_BUTTON, providerRegistry));

        ImageButton lastButton = (ImageButton) findViewById(R.id.last_button);
        lastButton.setOnClickListener(remoteControlButtonOnClickListenerFactory.create(KEYCODE_LAST_BUTTON, providerRegistry));

        micButton = (ImageButton) findViewById(R.id.mic_button);
        // Enabled at creation only when knock-knock info was restored from the bundle; otherwise a
        // later knock-knock enables it.
        micButton.setEnabled(knockKnockInfo != null);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (knockKnockInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("route", knockKnockInfo.getRoute());
                    bundle.putString("cid", knockKnockInfo.getCid());

                    // API levels below 17 get the legacy voice dialog; both receive the same route
                    // and cid arguments.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        VoiceInputDialogLegacy voiceInputDialog = new VoiceInputDialogLegacy();
                        voiceInputDialog.setArguments(bundle);
                        voiceInputDialog.show(getFragmentManager(), VoiceInputDialogLegacy.TAG);
                    } else {
                        VoiceInputDialog voiceInputDialog = new VoiceInputDialog();
                        voiceInputDialog.setArguments(bundle);
                        voiceInputDialog.show(getFragmentManager(), VoiceInputDialog.TAG);
                    }
                }
            }
        };
        // The voice click handler is wrapped together with the internet connection object.
        micButton.setOnClickListener(new ConnectedOnClickListener(internetConnection, onClickListener));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Time is saved only together with the info, so without info onCreate skips restoring and
        // lastKnockKnockTime stays 0, forcing a knock-knock.
        if (knockKnockInfo != null) {
            savedInstanceState.putString(STATE_KEY_CID, knockKnockInfo.getCid());
            savedInstanceState.putString(STATE_KEY_ROUTE, knockKnockInfo.getRoute());
            savedInstanceState.putLong(STATE_KEY_LAST_KNOCK_KNOCK_TIME, lastKnockKnockTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (networkReceiverRegistered) {
            unregisterReceiver(networkReceiver);
            networkReceiverRegistered = false;
        }
        if (isWearableConnectionReceiverRegistered) {
            unregisterReceiver(wearableConnectionReceiver);
            isWearableConnectionReceiverRegistered = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels and clears every task registered by the fetches, knock-knocks and buttons; the
        // stored timestamps are left unchanged.
        providerRegistry.cancelAllAndClear();
    }

    private void showSetTopBoxListDialog() {
        // This tag must match the lookup in onResumeInternal that prevents showing a duplicate
        // picker.
        SetTopBoxListDialog dlg = new SetTopBoxListDialog();
        dlg.show(getFragmentManager(), "SetTopBoxListDialog");
    }

    /**
     * Show Wearable FTE unless it is currently being shown.
     */
    private void showWearableFTE() {
        LOG.debug("RemoteActivity", "showWearableFTE");
        WearableFTEDialog wearableFTEDialog = (WearableFTEDialog) getFragmentManager()
                .findFragmentByTag("WearableFTEDialog");

        // A dialog found under the tag but not visible is replaced by a new instance whose
        // argument records the current connection state.
        if (wearableFTEDialog == null || !wearableFTEDialog.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isWearableConnected", wearableMessageHandler.isConnectedToWearable());
            wearableFTEDialog = new WearableFTEDialog();
            wearableFTEDialog.setArguments(bundle);
            wearableFTEDialog.show(getFragmentManager(), "WearableFTEDialog");
        }
    }


    /**
     * Receives ACTION_WEARABLE_DETECTED while resumed and applies the same box-saved and
     * not-yet-seen checks as onResumeInternal.
     */
    public class WearableConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (userManager.getUserSettings().getSetTopBoxDeviceKey() != null && !userManager.getUserSettings().getHasSeenWearFirstTimeExperience()) {
                showWearableFTE();
            }
        }
    }


    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: connected, box saved, info present, last knock 3 minutes ago gives 180000,
            // which is under 300000, so nothing happens; with no info yet it knocks regardless of
            // time.
            if (internetConnection.isConnected() && userManager.getUserSettings().getSetTopBoxDeviceKey() != null && (knockKnockInfo == null || System.currentTimeMillis() - lastKnockKnockTime > MIN_KNOCK_KNOCK_INTERVAL)) {
                knockKnock();
            } else if (!internetConnection.isConnected()) {
                LOG.debug("onReceive: NOT connected");
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Tab position doubles as pager index because the tabs were added in pager order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onSetTopBoxChange() {
        // Called once the user picks a box; the title is refreshed, and knockKnock runs without
        // the interval check so the mic uses the new box.
        String deviceName = userManager.getUserSettings().getSetTopBoxName();
        if (deviceName != null) {
            title.setText(deviceName);
        }
        // knock knock with the new STB
        knockKnock();
    }

    @Override
    public void onSetTopBoxListUpdated() {
        // Lets the dialog's own list fetch count as a refresh, so resumes within 15 minutes skip
        // another one.
        lastSetTopBoxListUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onSetTopBoxListDialogDismissed() {
        // After the picker closes, the wear first-time dialog is offered only if a wearable is
        // connected and it has not been seen.
        if (wearableMessageHandler.isConnectedToWearable() && !userManager.getUserSettings().getHasSeenWearFirstTimeExperience()) {
            showWearableFTE();
        }
    }

    class RemoteFragmentPagerAdapter extends FragmentPagerAdapter {
        public RemoteFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment for each page index; positions outside 0 to 2 return null,
            // which getCount keeps the pager from requesting.
            RemoteControlFragment fragment;
            switch (position) {
                case CONTROLS_PAGER_INDEX:
                    fragment = new DPadFragment();
                    break;
                case NUMBER_PAD_PAGER_INDEX:
                    fragment = new NumberPadFragment();
                    break;
                case PLAYBACK_PAGER_INDEX:
                    fragment = new PlaybackControlsFragment();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs and page indices; both are three.
            return 3;
        }
    }
}
