/*
 * Shows a full-screen dialog for choosing a set top box and stores the choice in the user
 * settings. Once the loading view delegate reports ready, the list is fetched through the task
 * executor. Entries that have a capability set without "RTX" are dropped, and the rest fill a
 * list, or a no-results panel is shown if none remain. Picking a box, or pressing back while no
 * device key is stored, writes the box's id, key and name and notifies the hosting activity
 * through SetTopBoxEventListener. onResume starts the delegate, onPause resets it, and onStop
 * stops it and cancels notifications from a pending fetch.
 */
package com.dalnenex.remote.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.comcast.cim.cmasl.android.util.system.AndroidDevice;
import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.listener.DefaultTaskExecutionListener;
import com.comcast.cim.cmasl.taskexecutor.listener.TaskExecutionListener;
import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.RemoteUserManager;
import com.dalnenex.remote.setup.SetTopBoxInfo;
import com.dalnenex.remote.view.authentication.RemoteSignoutActivity;
import com.dalnenex.remote.view.launch.AppLinkOnClickListener;
import com.dalnenex.remote.view.launch.MessageDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetTopBoxListDialog extends DialogFragment {
    private ListView setTopBoxListView;
    private Button otherTVs;
    private View noResultsLayout;
    private View layout;
    protected RemoteUserManager userManager = RemoteContainer.getInstance().getUserManager();
    private final AndroidDevice androidDevice = RemoteContainer.getInstance()
            .getAndroidDevice();

    /** This is where the asynchronous request for set top boxes will take place */
    protected TaskExecutor<List<SetTopBoxInfo>> provider = RemoteContainer.getInstance().getSetTopBoxListTaskExecutor();
    private LoadingViewDelegate loadingViewDelegate;
    private LayoutInflater.Factory layoutInflaterFactory = RemoteContainer.getInstance().getLayoutInflatorFactory();
    private SetTopBoxEventListener setTopBoxEventListener;
    /**
     * The filtered fetch result. List positions index straight into it, and it stays null until
     * the first fetch returns.
     */
    private List<SetTopBoxInfo> setTopBoxList;

    /**
     * Tracks the listener to the request asynchronously fetching the set top box list.  Used to
     * remove the listener on stop.
     */
    protected TaskExecutionListener<List<SetTopBoxInfo>> fetchListener;

    private static final Logger LOG = LoggerFactory.getLogger(SetTopBoxListDialog.class);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SetTopBoxEventListener, or this cast throws
        // ClassCastException while the fragment attaches.
        setTopBoxEventListener = (SetTopBoxEventListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo);
        try {
            // With no device key stored yet, the user must pick a box, so the dialog can't be
            // cancelled in the usual way.
            if(userManager.getUserSettings().getSetTopBoxDeviceKey() == null) {
                setCancelable(false);
            }
        } catch(IllegalStateException e) {
            // If the settings can't be read, the dialog is dismissed, and the dismiss override
            // still notifies the listener.
            LOG.debug("Something has gone horribly, horribly wrong: " + e);
            this.dismiss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The factory is set before inflating so that it applies to the views of this layout.
        inflater.setFactory(layoutInflaterFactory);
        View view = inflater.inflate(R.layout.stb_chooser_dlg, container, false);
        layout = view.findViewById(R.id.body_container);
        setTopBoxListView = (ListView)view.findViewById(R.id.stb_list);
        otherTVs = (Button) view.findViewById(R.id.other_tvs_button);
        otherTVs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOtherTvsDialog();
            }
        });
        noResultsLayout = view.findViewById(R.id.no_set_top_boxes_layout);

        setupNoResultsLayout();
        setupLoadingViewDelegate(view);

        // Returning true consumes the back key, so the dialog's own back and cancel handling never
        // runs; other keys reach the list. onBackPressed runs for each back key event the dialog
        // receives.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    onBackPressed();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return view;
    }

    void setupLoadingViewDelegate(View view) {
        loadingViewDelegate = new LoadingViewDelegate(getActivity(),view,new LoadingViewDelegate.ReadyListener() {
            @Override
            public void onReady() {
                // The fetch starts only after the delegate is ready. The returned listener is kept
                // so onStop can cancel its notifications.
                loadingViewDelegate.onLoadingStarted();

                fetchListener = provider.execute(new DefaultTaskExecutionListener<List<SetTopBoxInfo>>() {
                    @Override
                    public void onPostExecute(final List<SetTopBoxInfo> resource) {
                        setTopBoxList = resource;

                        // Strip out STB's without the X1 capability.
                        boolean hasNonX1Devices = false;
                        // The list is filtered in place. An entry with a null capability set is
                        // kept, and only a non-null set that lacks "RTX" causes removal.
                        for (Iterator<SetTopBoxInfo> iter = setTopBoxList.iterator(); iter.hasNext(); ) {
                            SetTopBoxInfo setTopBoxInfo = iter.next();
                            Set<String> capabilities = setTopBoxInfo.getCapabilities();
                            if (capabilities != null && !capabilities.contains("RTX")) {
                                iter.remove();
                                hasNonX1Devices = true;
                            }
                        }

                        // An empty result skips onLoadingFinished. showNoSetTopBoxesLayout hides
                        // the indicator itself.
                        if (setTopBoxList.size() == 0) {
                            showNoSetTopBoxesLayout();
                        } else {
                            // The other TVs button is shown only when at least one entry was
                            // filtered out.
                            if (hasNonX1Devices) {
                                otherTVs.setVisibility(View.VISIBLE);
                            }
                            // ArrayAdapter puts each item's toString() into the stb_name text
                            // view.
                            setTopBoxListView.setAdapter(new ArrayAdapter<>(
                                    getActivity(), R.layout.stb_list_item, R.id.stb_name,
                                    setTopBoxList
                            ));
                            setTopBoxListView.setOnItemClickListener(new SetTopBoxListItemClickListener());

                            loadingViewDelegate.onLoadingFinished();

                            if (setTopBoxEventListener != null) {
                                setTopBoxEventListener.onSetTopBoxListUpdated();
                            }
                        }
                    }

                    @Override
                    public void onError(TaskExecutionException exception) {
                        // Errors go to the delegate only. The list and the no-results panel stay
                        // as they are.
                        loadingViewDelegate.onError();
                    }
                });

            }
        });
    }

    private void setupNoResultsLayout() {
        Button searchAgain = (Button)noResultsLayout.findViewById(R.id.search_again_button);
        searchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search again hides the panel and shows loading before running the same stop,
                // reset, start cycle as retry.
                noResultsLayout.setVisibility(View.GONE);
                loadingViewDelegate.onLoadingStarted();
                retry();
            }
        });

        Button differentAccount = (Button)noResultsLayout.findViewById(R.id.different_account_button);
        differentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemoteSignoutActivity.class);
                startActivity(intent);
            }
        });

        Button xtvLink = (Button) noResultsLayout.findViewById(R.id.xtv_app_link);
        xtvLink.setOnClickListener(new AppLinkOnClickListener(androidDevice, R.string.xtv_app_package));
    }
    /**
     * Shows a dialog with information about non-X1 set top boxes.
     */
    private void showOtherTvsDialog()
    {
        MessageDialog otherTVsDialog = new OtherTVsMessageDialog();
        otherTVsDialog.show(getFragmentManager(), "OtherTVsDialog");
    }

    public void retry() {
        // The order is stop, then reset, then start, matching what onStop, onPause and onResume do
        // across the lifecycle.
        loadingViewDelegate.onStop();
        loadingViewDelegate.reset();
        loadingViewDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingViewDelegate.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        loadingViewDelegate.reset();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling notifications for the stored listener keeps a late result from touching views
        // after the dialog stops.
        loadingViewDelegate.onStop();
        if(fetchListener != null) {
            provider.cancelNotificationsFor(fetchListener);
        }
    }

    public void showNoSetTopBoxesLayout() {
        // Hides both the loading indicator and the list body, so only the no-results panel shows.
        loadingViewDelegate.hideLoadingIndicator();
        layout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        // While no device key is stored, back selects the first listed box. If there is no list
        // yet, it sends the task to the background instead. In every case the dialog is then
        // dismissed.
        if(userManager.getUserSettings().getSetTopBoxDeviceKey() == null ) {
            if (setTopBoxList != null && setTopBoxList.size() > 0)
                selectSetTopBox(setTopBoxList.get(0));
            else {
                getActivity().moveTaskToBack(true);
            }
        }
        dismiss();
    }

    class SetTopBoxListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position matches an index in setTopBoxList because the adapter is built over
            // that same list.
            SetTopBoxInfo setTopBoxInfo = setTopBoxList.get(position);
            selectSetTopBox(setTopBoxInfo);
            dismiss();
        }
    }

    public void selectSetTopBox (final SetTopBoxInfo setTopBoxInfo) {
        // The device key comes from the rtune object, so getRtune() must not return null here.
        userManager.getUserSettings().setSetTopBoxDeviceId(setTopBoxInfo.getDeviceId());
        userManager.getUserSettings().setSetTopBoxDeviceKey(setTopBoxInfo.getRtune().getDeviceKey());
        userManager.getUserSettings().setSetTopBoxName(setTopBoxInfo.getName());

        if (setTopBoxEventListener != null) {
            setTopBoxEventListener.onSetTopBoxChange();
        }

        // The confirmation toast shows only after the welcome dialog has been seen.
        if (userManager.getUserSettings().getHasSeenWelcomeDialog()) {
            Toast.makeText(getActivity(), getString(R.string.set_top_box_selected, setTopBoxInfo.getName()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal, whether from a pick, the back key or the settings error, tells the
        // listener once super.dismiss() has run.
        super.dismiss();
        if (setTopBoxEventListener != null) {
            setTopBoxEventListener.onSetTopBoxListDialogDismissed();
        }
    }

    /**
     * Implemented by the host activity. A list pick calls onSetTopBoxChange and then
     * onSetTopBoxListDialogDismissed.
     */
    interface SetTopBoxEventListener {
        /**
         * Called when the set top box list dialog is dismissed.
         */
        void onSetTopBoxListDialogDismissed();


        /**
         * Called when the set top boxes first are loaded.
         */
        void onSetTopBoxListUpdated();

        /**
         * Called when the user selects a set top box from the set top boxes list.
         */
        void onSetTopBoxChange();
    }
}
