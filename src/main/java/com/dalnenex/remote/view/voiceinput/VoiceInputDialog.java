/*
 * Runs one voice-input session in a bottom-anchored dialog: Android speech recognition captures
 * speech, and the best transcription is posted over HTTP to a speech endpoint under `route`.
 * Progress labels (BEGIN_RECORDING, FINISH_RECORDING, FINISHED_RECORDING_WITH_ERRORS) are reported
 * through `sendState` as the session moves along. `onCreate` reads `route` and `cid` and sends the
 * first label. Each `onResume` builds a new recognizer whose listener drives the status text, the
 * microphone glow and the later labels. Every network task is registered in `providerRegistry`,
 * which `onStop` cancels before destroying the recognizer. A successful speech upload dismisses
 * the dialog.
 */
package com.dalnenex.remote.view.voiceinput;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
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
import com.comcast.cim.cmasl.taskexecutor.executor.TaskExecutorFactory;
import com.comcast.cim.cmasl.taskexecutor.listener.DefaultTaskExecutionListener;
import com.comcast.cim.cmasl.taskexecutor.task.SimpleTask;
import com.comcast.cim.httpcomponentsandroid.message.BasicHeader;
import com.comcast.cim.model.provider.ProviderListenerRegistry;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dalnenex.remote.R;
import com.dalnenex.remote.RemoteContainer;
import com.dalnenex.remote.model.SendStateTaskExecutorFactory;
import com.dalnenex.remote.view.settings.RemoteVoiceHelpActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceInputDialog extends DialogFragment {

    public static final String TAG = VoiceInputDialog.class.getSimpleName();
    private Logger LOG = LoggerFactory.getLogger(VoiceInputDialog.class);
    /**
     * `state` is set to INITIALIZING in onCreate, to LISTENING when speech begins and to FINISHED
     * when it ends.
     */
    enum ListeningState { INITIALIZING, LISTENING, FINISHED, ERROR, SYSTEM_CANCELED };

    private final TaskExecutorFactory taskExecutorFactory = RemoteContainer.getInstance().getTaskExecutorFactory();
    private final SendStateTaskExecutorFactory sendStateTaskExecutorFactory = RemoteContainer.getInstance().getSendStateTaskExecutorFactory();

    private final BasicHeader userAgent = RemoteContainer.getInstance().getUserAgent();
    /**
     * Holds every executor started here, from both state reports and speech uploads, so onStop can
     * cancel them all at once.
     */
    private final ProviderListenerRegistry providerRegistry = new ProviderListenerRegistry();

    private ImageButton microphone;
    private TextView statusText;
    private ListeningState state;
    /**
     * `route` is the base URL for both state reports and the speech request, and `cid` is passed
     * along with each. Both stay null when the fragment has no arguments.
     */
    private String route;
    private String cid;

    /**
     * Replaced with a new instance on every onResume, and destroyed in onStop.
     */
    SpeechRecognizer speechRecognizer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is dismissed at once instead of starting a new session, so no
        // BEGIN_RECORDING is sent and `route` and `cid` stay unset.
        if (savedInstanceState != null) {
            dismiss();
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                route = arguments.getString("route");
                cid = arguments.getString("cid");
            }
            // `sendState` reads `route` and `cid`, so they must be assigned before this call.
            sendState("BEGIN_RECORDING");
            state = ListeningState.INITIALIZING;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.voice_input_dialog_height);
        // The dialog window exists by onStart. Width fills the screen and height comes from a
        // dimension resource.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView
                = inflater.inflate(R.layout.voice_input_dlg, container, false);

        microphone = (ImageButton) rootView.findViewById(R.id.microphone);
        statusText = (TextView) rootView.findViewById(R.id.status_text);

        ImageButton infoButton = (ImageButton)rootView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RemoteVoiceHelpActivity.class);
                getActivity().startActivity(intent);
                dismiss();
            }
        });

        microphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap ends the current recognition. Cancelling means no results are delivered
                // for it.
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }
        });

        // Window features must be requested before content is added, and onCreateView runs before
        // the dialog sets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        // Bottom-left gravity with zero offsets, together with the full width set in onStart, pins
        // the dialog along the bottom edge.
        window.setGravity(Gravity.BOTTOM| Gravity.LEFT);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.x = 0;
        wlp.y = 0;
        window.setAttributes(wlp);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new recognizer is created on every resume, and onStop destroys it; onStop and onCancel
        // rely on this having run.
        startListening();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pending tasks are cancelled before the recognizer is released. The next onResume creates
        // a fresh recognizer.
        providerRegistry.cancelAllAndClear();
        speechRecognizer.stopListening();
        speechRecognizer.cancel();
        speechRecognizer.destroy();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back or an outside touch only stops recognition here; the recognizer is released later
        // in onStop.
        speechRecognizer.stopListening();
        speechRecognizer.cancel();
    }

    private void startListening() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(speechRecognitionListener);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // These extras are keyed by plain strings. They ask for at least 2000 ms of input and 2000
        // ms of silence before input may be treated as complete.
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 2000);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 2000);
        speechRecognizer.startListening(intent);

    }

    private void sendState(final String state) {
        // Each call builds a new executor for the given label. Its result is only logged, and it
        // is registered so onStop can cancel it.
        TaskExecutor<String> sendStateProvider = sendStateTaskExecutorFactory.create(route, cid, state);
        DefaultTaskExecutionListener<String> sendStateListener = new DefaultTaskExecutionListener<String>() {
            @Override
            public void onPostExecute(String resource) {
                LOG.debug("Send-State " + state + " response: " + resource);
            }

            @Override
            public void onError(TaskExecutionException exception) {
                LOG.error("Send-State " + state + " error: " + exception);
            }
        };
        providerRegistry.register(sendStateProvider, sendStateListener);
        sendStateProvider.execute(sendStateListener);
    }


    /**
     * Shared by speech uploads. Success closes the dialog, while an error leaves it open with its
     * current status text.
     */
    private final DefaultTaskExecutionListener<Response> sendSpeechTaskExecutionListener = new DefaultTaskExecutionListener<Response>(){

        @Override
        public void onError(TaskExecutionException e) {
            // no updates
        }

        @Override
        public void onPostExecute(Response response) {
            dismiss();
        }
    };

    /**
     * Runs on the executor's thread and returns the raw HTTP response for the recognized text.
     */
    class SendSpeechTask extends SimpleTask<Response> {

        private final String speech;

        public SendSpeechTask(String speech) {
            this.speech = speech;
        }

        @Override
        public Response execute() {

            // The transcription is sent as a UTF-8 text body labelled with this media type.
            final MediaType MEDIA_TYPE_MARKDOWN
                    = MediaType.parse("text/x-markdown; charset=utf-8");

            OkHttpClient client = new OkHttpClient();
            // The URL is `route` followed by the fixed path and query parameters, with `cid`
            // appended last.
            Request request = new Request.Builder()
                    .url(route + "/vsp/v1/speech?filters=NLP,X1&codec=PCM_16_16K&timezone=US/Eastern&cid=" + cid)
                    .addHeader("User-Agent", userAgent.getValue())
                    .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, speech))
                    .build();


            Response response;
            try {
                response = client.newCall(request).execute();
                // The body is closed at once, so callers can use only the status and headers of
                // the returned response. An IOException is wrapped so the executor reports it
                // through onError.
                response.body().close();
            } catch (IOException e) {
                throw new TaskExecutionException(e);
            }

            LOG.debug("VREX Response is " + response);
            return response;

        }
    }

    RecognitionListener speechRecognitionListener = new RecognitionListener()
    {

        @Override
        public void onReadyForSpeech(Bundle bundle) {
            // The status text moves from listening, to processing at end of speech, or to canceled
            // on error.
            statusText.setText(R.string.voice_control_listening);
        }

        @Override
        public void onBeginningOfSpeech() {
            state = ListeningState.LISTENING;
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            LOG.debug("RMS Changed - rms = " + Float.toString(rmsdB));
            // Example: 4 dB gives 6 after adding 2, then 6/12 = 0.5, and 255 × 0.5 truncates to an
            // alpha of 127.
            float normalizedRmsDb = rmsdB + 2.0F;
            float percentRMS = ((1.0F/12.0F) * (normalizedRmsDb));
            int alpha = (int) (255.0F * percentRMS);
            // Keeps the background at least faintly visible. Any level at or below about 0.35 dB
            // yields 50, and any level above 10 dB yields 255.
            if (alpha <= 50) {
                alpha = 50;
            } else if (alpha > 255) {
                alpha = 255;
            }
            LOG.debug("RMS Changed - normalizedRmsDb = " + normalizedRmsDb + ", percentRMS = " + percentRMS + ", alpha = " + alpha );
            // After detach `getActivity()` is null and `getResources()` would throw, so late
            // callbacks skip the redraw.
            if (getActivity() != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setAlpha(alpha);
                microphone.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
        }

        @Override
        public void onEndOfSpeech() {
            state = ListeningState.FINISHED;
            statusText.setText(R.string.voice_control_processing);
            // Reported when speech ends, before any results arrive.
            sendState("FINISH_RECORDING");
        }

        @Override
        public void onError(int error) {
            // The dialog stays open showing the canceled text; only a successful upload dismisses
            // it.
            sendState("FINISHED_RECORDING_WITH_ERRORS");
            statusText.setText(R.string.voice_control_canceled);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> resultsList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first hypothesis is sent; SpeechRecognizer orders results from most to
            // least likely.
            SendSpeechTask sendSpeechTask = new SendSpeechTask(resultsList.get(0));
            TaskExecutor<Response> sendSpeechTaskExecutor = taskExecutorFactory.create(sendSpeechTask);
            // Registered before execute so onStop can still cancel an upload that is in flight.
            providerRegistry.register(sendSpeechTaskExecutor, sendSpeechTaskExecutionListener);
            sendSpeechTaskExecutor.execute(sendSpeechTaskExecutionListener);
        }

        @Override
        public void onPartialResults(Bundle bundle) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };





}
