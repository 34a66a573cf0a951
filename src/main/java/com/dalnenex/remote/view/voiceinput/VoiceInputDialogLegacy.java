/*
 * Shows a dialog anchored at the bottom left that records 16 kHz mono 16-bit PCM from the
 * microphone and streams it, as it is read, in one chunked HTTP POST to a speech endpoint under
 * the given route. onResume starts the AudioRecord and a RecordingMonitor thread. That thread
 * schedules two 100 ms timers and then blocks in the upload. The request body's write loop
 * forwards the audio and updates shared amplitude fields, which the silence timer and the
 * microphone-opacity runner read. Recording ends on a microphone tap, the 8 second limit, trailing
 * silence, an upload failure, or the dialog stopping or being canceled, and sendState reports the
 * begin and end states through tasks held in a registry that onStop cancels.
 */
package com.dalnenex.remote.view.voiceinput;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutor;
import com.comcast.cim.cmasl.taskexecutor.listener.DefaultTaskExecutionListener;
import com.comcast.cim.httpcomponentsandroid.message.BasicHeader;
import com.comcast.cim.model.provider.ProviderListenerRegistry;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.SendStateTaskExecutorFactory;
import com.dalnenex.remote.view.settings.RemoteVoiceHelpActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import okio.BufferedSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceInputDialogLegacy extends DialogFragment {
    private Logger LOG = LoggerFactory.getLogger(VoiceInputDialogLegacy.class);
    public static final String TAG = VoiceInputDialogLegacy.class.getSimpleName();

    private ImageButton microphone;
    private TextView statusText;

    /**
     * Thread that owns the upload and both timers for the current recording; replaced on each
     * startRecording and checked through isShuttingDown by the tap, onStop and onCancel handlers.
     */
    private RecordingMonitor recordingMonitor;

    /**
     * Created in startRecording, then released and set to null in stopRecording; the upload loop
     * reads from its own copy of the reference.
     */
    private AudioRecord audioRecorder;

    private final SendStateTaskExecutorFactory sendStateTaskExecutorFactory = RemoteContainer.getInstance()
            .getSendStateTaskExecutorFactory();

    private final BasicHeader userAgent = RemoteContainer.getInstance().getUserAgent();

    /**
     * Milliseconds counted by the timer tasks in 100 ms steps: silentTime is consecutive quiet
     * time, listeningTime is total time since startRecording reset both to zero.
     */
    private long silentTime;
    private long listeningTime;

    /**
     * Mean absolute sample value of the last buffer read, written by the upload loop and read by
     * the silence timer and the microphone runner on other threads.
     */
    private double amplitude;
    /**
     * Loudest mean seen so far, seeded at three times the first buffer's mean; it scales the
     * microphone opacity.
     */
    private double maxAmplitude = 0;
    /**
     * Quiet threshold set from the first buffer; a mean at or below it counts as silence.
     */
    private double amplitudeNoiseFloor;

    /**
     * Set before stopRecording runs, which uses it to pick the status text and to decide whether
     * to dismiss.
     */
    private ListeningState state;
    /**
     * Both come from the optional "route" and "cid" arguments and feed the send-state tasks and
     * the speech request URL.
     */
    private String route;
    private String cid;

    /**
     * Holds every send-state task started by sendState, so that onStop can cancel them together.
     */
    private final ProviderListenerRegistry providerRegistry = new ProviderListenerRegistry();

    /**
     * True from startRecording until stopRecording releases the recorder; it is set even when the
     * recorder failed to initialize.
     */
    boolean isMediaRecorderStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment re-created from saved state is dismissed instead of sending BEGIN_RECORDING
        // again.
        if (savedInstanceState != null) {
            dismiss();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                route = args.getString("route");
                cid = args.getString("cid");
            }

            // Reported before any audio is captured; capture itself starts in onResume.
            sendState("BEGIN_RECORDING");
            state = ListeningState.INITIALIZING;
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.voice_input_dialog_height);

        // Full width, with the height taken from the dimension resource.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.voice_input_dlg, container, false);

        microphone = (ImageButton) layout.findViewById(R.id.microphone);

        statusText = (TextView) layout.findViewById(R.id.status_text);

        ImageButton infoButton = (ImageButton) layout.findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen and closes the dialog.
                Intent newIntent = new Intent(getActivity(), RemoteVoiceHelpActivity.class);
                getActivity().startActivity(newIntent);
                dismiss();
            }
        });
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the microphone ends the recording, unless it is already shutting down.
                if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
                    recordingMonitor.finish();
                }
            }
        });

        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // Place the window at the bottom left of the screen
        final Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume opens a fresh recorder and a new monitor thread.
        startRecording();
    }

    @Override
    public void onStop() {
        super.onStop();
        providerRegistry.cancelAllAndClear();

        if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
            // Records why recording ended; cancel sets the flag that ends the upload loop, and the
            // monitor then reports FINISHED_RECORDING_WITH_ERRORS.
            state = ListeningState.SYSTEM_CANCELED;
            recordingMonitor.cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Same cancellation as onStop, reached on back-press or on an outside touch, which
        // setCanceledOnTouchOutside enables.
        if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
            state = ListeningState.SYSTEM_CANCELED;
            recordingMonitor.cancel();
        }

    }

    private void startRecording() {
        // The 16 kHz mono 16-bit format matches the codec named in the upload URL, and the same
        // format is used again for the read buffer size.
        int minBufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        // On a failed initialization the state stays INITIALIZING, yet the monitor below is still
        // started.
        if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecorder.startRecording();
            state = ListeningState.LISTENING;
        }

        listeningTime = 0;
        silentTime = 0;
        isMediaRecorderStarted = true;

        // Started only after the counters are reset, since its timers begin ticking at once.
        recordingMonitor = new RecordingMonitor();
        recordingMonitor.start();

        statusText.setText(R.string.voice_control_listening);
    }

    private synchronized void stopRecording() {
        // Runs on a timer thread, so view changes are posted to the UI thread; getActivity is null
        // once the fragment is detached, and then those steps are skipped.
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only FINISHED shows the processing text; ERROR and SYSTEM_CANCELED show the
                    // canceled text.
                    statusText.setText(state == ListeningState.FINISHED ? R.string.voice_control_processing : R.string.voice_control_canceled);
                }
            });
        }

        // Both timers can reach this point, and the flag, checked under the lock, keeps the recorder
        // from being stopped and released twice. A recorder that failed to initialize cannot stop.
        if (isMediaRecorderStarted) {
            if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecorder.stop();
            }
            audioRecorder.release();
            audioRecorder = null;
            isMediaRecorderStarted = false;
        }

        // Do not dismiss the dialog if the command was just canceled.
        if (state == ListeningState.ERROR || state == ListeningState.FINISHED) {
            activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When no fragment with TAG is found, nothing is dismissed.
                        DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(
                                VoiceInputDialogLegacy.TAG);
                        if (df != null) {
                            df.dismiss();
                        }
                    }
                });
            }
        }

    }

    /**
     * Creates a task from the factory with route, cid and the given state name. A reply to
     * FINISH_RECORDING closes the dialog, and errors are only logged.
     */
    private void sendState(final String state) {
        final TaskExecutor<String> sendStateProvider = sendStateTaskExecutorFactory.create(route, cid, state);
        final DefaultTaskExecutionListener<String> sendStateListener = new DefaultTaskExecutionListener<String>() {
            @Override
            public void onPostExecute(String result) {
                LOG.debug("Send-State " + state + " response: " + result);

                // If this is FINISH_RECORDING, make sure that the dialog can be dismissed now.
                if (state.equals("FINISH_RECORDING")) {
                    dismiss();
                }
            }

            @Override
            public void onError(TaskExecutionException e) {
                LOG.error("Send-State " + state + " error: " + e);
            }
        };

        // Registered before execute, so a cancel from onStop during the run still finds it.
        providerRegistry.register(sendStateProvider, sendStateListener);
        sendStateProvider.execute(sendStateListener);
    }


    /**
     * The upload runs on its own thread because OkHttp's execute blocks until the whole body is
     * written and the server replies. The two flags are volatile because the UI and timer threads
     * set them while the write loop reads them.
     */
    class RecordingMonitor extends Thread {
        private Timer recordingTimer = new Timer();
        private Timer silenceTimer = new Timer();
        private volatile boolean isFinished;
        private volatile boolean isCanceled;

        @Override
        public void run() {
            // Both timers tick every 100 ms starting now, each on its own background thread, and
            // they are cancelled only in onListeningStateChanged.
            recordingTimer.schedule(new RecordingTimerTask(), 0, 100);
            silenceTimer.schedule(new SilenceTimerTask(), 0, 100);

            if (audioRecorder != null) {
                try {
                    final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

                    OkHttpClient client = new OkHttpClient();
                    RequestBody streamBody = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MEDIA_TYPE_STREAM;
                        }

                        @Override
                        public void writeTo(BufferedSink buffer) throws IOException {
                            // Same format as startRecording, so each read asks for one
                            // minimum-sized buffer.
                            int bufferSize = AudioRecord.getMinBufferSize(16000,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                            int bytesRead;
                            int bufferIndex = 0;
                            // stopRecording may release and drop the field while this loop runs; a
                            // released recorder's reads return ERROR_INVALID_OPERATION.
                            final AudioRecord recorder = audioRecorder;
                            // Each byte read is written to the chunked body as it arrives; the
                            // body ends once either flag is set, which lets the request complete.
                            while (!isCanceled && !isFinished) {

                                int tempAmplitude = 0;
                                byte[] readBuffer = new byte[bufferSize];
                                bytesRead = recorder.read(readBuffer, 0, readBuffer.length);
                                if (bytesRead != AudioRecord.ERROR_INVALID_OPERATION) {
                                    // Samples are little-endian, so each odd index completes a
                                    // sample from bytes i-1 (low) and i (high); their absolute
                                    // values are summed for the mean below.
                                    for (int i = 0; i < bytesRead; i++) {
                                        if (i % 2 == 1) {
                                            short sample = getPCMSample(readBuffer[i], readBuffer[i - 1]);
                                            tempAmplitude += Math.abs(sample);
                                        }

                                        buffer.writeByte(readBuffer[i]);
                                    }
                                }
                                // Sample count; for an error code such as ERROR_INVALID_OPERATION
                                // (-3) it is -1, so amplitude keeps its last value.
                                int normalizedBytesRead = bytesRead / 2;

                                if (normalizedBytesRead > 0) {
                                    // Integer division: 640 samples summing to 128100 give a mean
                                    // of 200, dropping the fraction of 200.15625.
                                    amplitude = tempAmplitude / normalizedBytesRead;
                                }

                                // The first buffer calibrates the noise floor
                                if (bufferIndex == 0) {
                                    // A first mean of 200 gives a floor of 220 and, with the
                                    // maximum still 0, a maximum of 600.
                                    amplitudeNoiseFloor = amplitude * 1.1;
                                    if (amplitude > maxAmplitude) {
                                        maxAmplitude = amplitude * 3;
                                    }
                                    LOG.debug("MaxAmplitude is " + maxAmplitude + ", NoiseFloor is " + amplitudeNoiseFloor);
                                } else {
                                    // Later buffers only raise the maximum; the floor stays fixed
                                    // for the rest of the recording.
                                    if (amplitude > maxAmplitude) {
                                        maxAmplitude = amplitude;
                                    }
                                }
                                LOG.debug("Voice Input Amplitude : " + amplitude);

                                if (getActivity() != null) {
                                    // A new runner is posted for each buffer to redraw the
                                    // microphone on the UI thread.
                                    getActivity().runOnUiThread(new MicrophoneUiRunner());
                                }

                                bufferIndex++;
                            }
                        }
                    };

                    // Chunked transfer lets the server receive audio while the write loop is still
                    // producing it; the URL carries the codec and cid.
                    Request request = new Request.Builder()
                            .url(route + "/vsp/v1/speech?filters=SR,NLP,X1&codec=PCM_16_16K&timezone=US/Eastern&cid=" + cid)
                            .addHeader("User-Agent", userAgent.getValue())
                            .addHeader("Content-Type", "application/octet-stream")
                            .addHeader("Accept", "application/json")
                            .addHeader("Transfer-Encoding", "chunked")
                            .post(streamBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    // A reply outside the 2xx range becomes an IOException, so it takes the same
                    // path as a network failure.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected Code " + response);
                    }

                    ResponseBody responseBody = response.body();
                    // string() reads the whole reply and closes the body.
                    LOG.debug("Vrex Speech Sever Response: " + responseBody.string());
                } catch (IOException e) {
                    // Setting the cancel flag first makes the report below
                    // FINISHED_RECORDING_WITH_ERRORS; the state change then stops the recorder,
                    // cancels both timers and dismisses the dialog.
                    cancel();
                    onListeningStateChanged(ListeningState.ERROR);
                    LOG.error("Vrex Speech Error: " + e);
                }
            }

            // Reached after the upload returns or fails, or at once when no recorder exists; an
            // end without the cancel flag reports FINISH_RECORDING, whose reply dismisses the
            // dialog.
            sendState(isCanceled ? "FINISHED_RECORDING_WITH_ERRORS" : "FINISH_RECORDING");

            LOG.debug("End response: " + System.currentTimeMillis());
        }

        public boolean isShuttingDown() {
            return isFinished || isCanceled;
        }

        public void finish() {
            isFinished = true;
        }

        public void cancel() {
            isCanceled = true;
        }

        /**
         * Builds a 16-bit value with b2 as the low byte and b1 as the high byte: b2 0x10 and b1
         * 0x02 give 0x0210, which is 528.
         */
        short getPCMSample(byte b1, byte b2) {
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(b2);
            bb.put(b1);
            return bb.getShort(0);
        }

        /**
         * Shared end path for both timers and the upload error. It sets the state that
         * stopRecording reads, ends the write loop, then cancels the timers. Either timer may
         * reach it, and stopRecording's flag keeps the recorder from being released twice.
         */
        public void onListeningStateChanged(ListeningState newState) {
            state = newState;
            stopRecording();
            recordingMonitor.finish();
            silenceTimer.cancel();
            recordingTimer.cancel();
        }
    }


    class RecordingTimerTask extends TimerTask {
        @Override
        public void run() {
            // Counts in the same 100 ms steps as the schedule period, so 80 ticks reach 8000.
            listeningTime += 100;
            // Automatically stop listening after 8 seconds
            if (listeningTime >= 8000) {
                LOG.debug("Eight second limit reached.");
                recordingMonitor.onListeningStateChanged(ListeningState.FINISHED);
            }
            LOG.debug("Listening Time = " + listeningTime);
        }
    }


    class SilenceTimerTask extends TimerTask {
        @Override
        public void run() {
            LOG.debug("SilenceTimer amplitude is " + amplitude + ", Noise Floor is " + amplitudeNoiseFloor);
            // Any mean above the floor restarts the quiet count.
            if (amplitude <= amplitudeNoiseFloor) {
                silentTime += 100;
            } else {
                silentTime = 0;
            }
            // Ends after 8 quiet ticks (800 ms), but only once more than 2000 ms have passed, so
            // pauses early in the recording do not end it.
            if (silentTime >= 800 && listeningTime > 2000) {
                LOG.debug("End of speech detected");
                recordingMonitor.onListeningStateChanged(ListeningState.FINISHED);
            }
            LOG.debug("SilentTime = " + silentTime);
        }
    }


    class MicrophoneUiRunner implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread; the check covers a fragment detached after this runner was
            // posted.
            if (getActivity() != null) {
                // Faint background, used at or below the noise floor and while no maximum exists
                // yet.
                int opacity = 50;
                if (amplitude > amplitudeNoiseFloor && amplitude < maxAmplitude) {
                    // Scales with loudness: amplitude 300 against a maximum of 600 gives (int)(255
                    // * 0.5) = 127.
                    opacity = (int) (255 * (amplitude / maxAmplitude));
                } else if (amplitude >= maxAmplitude && maxAmplitude > 0) {
                    opacity = 255;
                }

                Drawable bgDrawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                bgDrawable.setAlpha(opacity);
                microphone.setBackgroundDrawable(bgDrawable);
            }
        }
    }


    /**
     * INITIALIZING until the recorder starts, then LISTENING, then FINISHED from a timer, ERROR
     * from an upload failure, or SYSTEM_CANCELED from onStop or onCancel.
     */
    enum ListeningState {
        INITIALIZING, LISTENING, FINISHED, ERROR, SYSTEM_CANCELED
    }


}
