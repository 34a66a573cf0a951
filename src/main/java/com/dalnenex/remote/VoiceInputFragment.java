/*
 * Records microphone audio as 16 kHz mono 16-bit PCM and sends the captured bytes through the
 * wearable message handler, with one button that starts or ends a take. A tap runs initialize and
 * then startRecording, which starts a RecordingMonitor thread. That thread appends each read to a
 * byte stream and computes an RMS amplitude, while two 100 ms timers finish it at eight seconds,
 * or after 800 ms of quiet once two seconds have passed. When its loop ends, the thread calls
 * stopRecording and sends the bytes. The fields state, amplitude, listeningTime and silentTime are
 * shared by the UI, monitor and timer threads.
 */
package com.dalnenex.remote;

import android.app.Fragment;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceInputFragment extends Fragment implements AmbientEnabled {
  public static final String TAG = "VoiceInputActivity";
  public static final String STATE_FINISH_RECORDING_WITH_ERRORS = "FINISHED_RECORDING_WITH_ERRORS";
  public static final String STATE_FINISH_RECORDING = "FINISH_RECORDING";
  public static final String STATE_BEGIN_RECORDING = "BEGIN_RECORDING";
  /**
   * These three settings feed both getMinBufferSize and the AudioRecord constructor, so they must
   * stay matched; 16000 two-byte mono samples give 32000 bytes per second, so an eight-second take
   * is about 256000 bytes.
   */
  private static final int RECORDER_SAMPLERATE = 16000;
  private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
  private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
  private final RemoteWearableMessageHandler wearableMessageHandler = RemoteContainer.getInstance().getRemoteWearableMessageHandler();
  private ImageButton microphone;
  private TextView statusText;
  /**
   * RMS of the latest read, written by the monitor thread and read by SilenceTimerTask on its
   * timer thread.
   */
  private double amplitude;
  private int bufferSize;
  private AudioRecord audioRecorder;
  private ListeningState state;
  /**
   * Milliseconds counted in 100 ms ticks by RecordingTimerTask; initialize resets it and
   * silentTime.
   */
  private long listeningTime;
  private long silentTime;
  private int amplitudeNoiseFloor;
  private RecordingMonitor recordingMonitor;
  /**
   * True from startRecording until stopRecording; while true, the recorder belongs to the monitor
   * path, so initialize and onStop leave it alone.
   */
  boolean isMediaRecorderStarted;

  private View layout;

  @Override
  public void onEnterAmbient() {
    // Uses layout and microphone, so it is valid only after onCreateView has run.
    layout.setBackgroundDrawable(getResources().getDrawable(R.color.black));
    microphone.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_circle_white_ambient));
    microphone.setImageDrawable(getResources().getDrawable(R.drawable.icn_mic));
  }

  @Override
  public void onExitAmbient() {
    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.voice_input_dlg_bg_rect));
    microphone.setBackgroundDrawable(getResources().getDrawable(R.drawable.icn_circle_white));
    microphone.setImageDrawable(getResources().getDrawable(R.drawable.icn_mic_dark));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    layout = inflater.inflate(R.layout.voice_input, container, false);

    microphone = (ImageButton) layout.findViewById(R.id.microphone);
    statusText = (TextView) layout.findViewById(R.id.status_text);

    microphone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // During capture a tap only asks the monitor to finish, so the audio so far is still sent;
        // a tap in ERROR or SYSTEM_CANCELED does nothing until onResume initializes again.
        switch (state) {
          case LISTENING:
          case INITIALIZING:
            if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
              recordingMonitor.finish();
            }
            break;
          case INITIALIZED:
          case FINISHED:
            // A fresh initialize is needed because stopRecording nulls the recorder and a monitor
            // thread can be started only once.
            initialize();
            microphone.setImageResource(R.drawable.icn_mic);
            startRecording();
            break;
          default:
            break;
        }
      }
    });

    // RMS threshold on the 16-bit sample scale (up to 32767); a read at or below it counts as
    // quiet.
    amplitudeNoiseFloor = 600;
    state = ListeningState.INITIALIZING;

    return layout;
  }

  private void initialize() {
    bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS,
            RECORDER_AUDIO_ENCODING);

    // An idle recorder from an earlier initialize is let go before it is replaced.
    if (audioRecorder != null && !isMediaRecorderStarted) {
      audioRecorder.release();
    }
    audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
            RECORDER_AUDIO_ENCODING, bufferSize);

    listeningTime = 0;
    silentTime = 0;
    // A new Thread object each time, since Thread.start may be called only once per instance.
    recordingMonitor = new RecordingMonitor();
    state = ListeningState.INITIALIZED;
    resetMicrophoneButton();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on each resume, rebuilding the recorder that onStop may have released.
    initialize();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
      // Set before cancel so the monitor keeps SYSTEM_CANCELED: it replaces state only when
      // finished, and stopRecording then shows the canceled text.
      state = ListeningState.SYSTEM_CANCELED;
      recordingMonitor.cancel();
    }
    // An idle recorder has no monitor to stop it, so it is released here. onResume builds
    // another.
    if (audioRecorder != null && !isMediaRecorderStarted) {
      audioRecorder.release();
      audioRecorder = null;
    }
  }

  public void onCancel(DialogInterface dialogInterface) {
    if (recordingMonitor != null && !recordingMonitor.isShuttingDown()) {
      state = ListeningState.SYSTEM_CANCELED;
      recordingMonitor.cancel();
    }
  }

  private void startRecording() {
    wearableMessageHandler.sendMessage(RemoteWearableMessageHandler.MESSAGE_PATH_SEND_BEGIN_RECORDING_STATE);

    // first be sure we initialized the instance. in case of failure, we need to bale.
    if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
      audioRecorder.startRecording();
      state = ListeningState.LISTENING;
    }
    isMediaRecorderStarted = true;
    // Started after the recorder so the monitor's first read has a running source.
    recordingMonitor.start();
    statusText.setText(R.string.voice_control_listening);
  }

  private void stopRecording()
  {
    // Called from the monitor thread, so views are touched only through runOnUiThread.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        // Only FINISHED shows the processing text; ERROR and SYSTEM_CANCELED show canceled.
        statusText.setText(state == ListeningState.FINISHED ? R.string.voice_control_processing : R.string.voice_control_canceled);
      }
    });

    if (isMediaRecorderStarted) {
      if (audioRecorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
        audioRecorder.stop();
        audioRecorder.release();
      }

      // Nulled so the next initialize does not release this recorder a second time.
      audioRecorder = null;
      isMediaRecorderStarted = false;
    }

    if (state == ListeningState.ERROR || state == ListeningState.FINISHED) {
      // For ERROR and FINISHED this posts after the text update, so the main looper runs it second
      // and tap-to-start replaces that text.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          resetMicrophoneButton();
        }
      });
    }
  }

  private void resetMicrophoneButton() {
    microphone.setBackgroundResource(R.drawable.icn_circle_white);
    microphone.setImageResource(R.drawable.icn_mic_dark);

    statusText.setText(R.string.voice_control_tap_to_start);
  }

  private void sendState(String state) {
  }

  /**
   * Posted once per read, showing the active background while the amplitude is above the noise
   * floor.
   */
  class MicrophoneUiRunner implements Runnable {
    private final boolean showActive;

    public MicrophoneUiRunner(boolean showActive) {
      this.showActive = showActive;
    }

    @Override
    public void run() {
      int backgroundResource = showActive ? R.drawable.listening_button_active_bg : R.drawable.listening_button_idle_bg;
      microphone.setBackgroundResource(backgroundResource);
    }
  }

  class RecordingTimerTask extends TimerTask {
    @Override
    public void run() {
      // At 100 ms per tick, 8000 is reached on the 80th tick; later ticks call finish again, which
      // only sets the flag once more.
      listeningTime += 100;

      if (listeningTime >= 8000) {
        Log.d("VoiceInput", "Eight second limit reached.");
        recordingMonitor.finish();
      }

      Log.d("VoiceInput", "Listening Time = " + listeningTime);
    }
  }

  class SilenceTimerTask extends TimerTask {
    @Override
    public void run() {
      // Eight quiet ticks in a row reach 800 ms, and any tick above the floor resets the count;
      // the listeningTime > 2000 guard keeps the first two seconds from ending on silence.
      if (amplitude < amplitudeNoiseFloor) {
        silentTime += 100;
      } else {
        silentTime = 0;
      }

      if (silentTime >= 800 && listeningTime > 2000) {
        Log.d("VoiceInput", "End of speech detected");
        recordingMonitor.finish();
      }
      Log.d("VoiceInput", "SilentTime = " + silentTime);
    }
  }

  enum ListeningState {
    INITIALIZING,
    INITIALIZED,
    LISTENING,
    FINISHED,
    ERROR,
    SYSTEM_CANCELED
  }

  class RecordingMonitor extends Thread {
    /**
     * Volatile because the UI thread and both timer threads set these flags while the monitor loop
     * reads them.
     */
    private volatile boolean isFinished;
    private volatile boolean isCanceled;

    /**
     * This is the main recording loop. It captures audio until the monitor is finished or canceled, then sends
     * the recorded PCM data to the wearable. The timers finish recording after the time limit or when sufficient
     * volume is no longer received.
     */
    @Override
    public void run() {

      // Each Timer runs its task on its own thread, first at once and then every 100 ms.
      final Timer recordingTimer = new Timer();
      recordingTimer.schedule(new RecordingTimerTask(), 0, 100);

      final Timer silenceTimer = new Timer();
      silenceTimer.schedule(new SilenceTimerTask(), 0, 100);

      // start capturing buffers
      if (audioRecorder != null) {

        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
          // compute the volume from the audio stream - derived from the input
          // data
          byteArrayOutputStream = new ByteArrayOutputStream();
          int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
          short[] volumeData = new short[bufferSize];
          byte[] tempBuf = new byte[2];

          if (byteArrayOutputStream != null) {
            while (!isCanceled && !isFinished) {
              double volume = 0d;
              // Returns the number of shorts read, or a negative error code.
              int numberRead = audioRecorder.read(volumeData, 0, volumeData.length);

              if (numberRead != AudioRecord.ERROR_INVALID_OPERATION) {
                try {

                  for (int i = 0; i < numberRead; i++) {
                    // Little-endian order, low byte first: sample 0x1234 is written as 0x34 then
                    // 0x12.
                    tempBuf[0] = (byte) (volumeData[i] & 0xff);
                    tempBuf[1] = (byte) ((volumeData[i] >> 8) & 0xff);
                    byteArrayOutputStream.write(tempBuf[0]);
                    byteArrayOutputStream.write(tempBuf[1]);

                    // Sum of squares for RMS: samples 300 and -900 give (90000 + 810000) / 2 =
                    // 450000, whose square root of about 671 is above the floor of 600.
                    volume += (volumeData[i] * volumeData[i]);
                  }
                } catch (Exception e) {
                  // Cancel ends the loop after this pass, and ERROR marks the take as failed.
                  cancel();
                  state = ListeningState.ERROR;
                  Log.e("VoiceInput", "Vrex Speech Error: " + e);
                }

                // A read of zero is skipped here, so the RMS never divides by zero.
                if (numberRead > 0) {
                  amplitude = Math.sqrt(volume / numberRead);
                  Log.d("VoiceInput", "Voice Input Amplitude : " + amplitude);

                  boolean wasTalking = amplitude > amplitudeNoiseFloor;

                  getActivity().runOnUiThread(new MicrophoneUiRunner(wasTalking));
                }

              } // Read sequence
            } // Main listening loop
          }
        } catch (Exception e) {
          cancel();
          state = ListeningState.ERROR;
          Log.e("VoiceInput", "Vrex Speech Error: " + e);
        }

        recordingTimer.cancel();
        silenceTimer.cancel();
        // If both flags are set, FINISHED wins; otherwise the ERROR or SYSTEM_CANCELED set earlier
        // stays.
        state = isFinished ? ListeningState.FINISHED : state;
        // The microphone is stopped and released before the bytes are sent.
        stopRecording();
        Log.d("VoiceInput", "Start response: " + System.currentTimeMillis());
        if (byteArrayOutputStream != null) {
          try {
            // Whatever was captured is sent, even when the take ended by cancel or error; with no
            // recorder at all, nothing is sent.
            wearableMessageHandler.sendBytes(byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
          } catch (Exception e) {
            cancel();
            e.printStackTrace();
          }
        }
      }
      // Only a cancel reports errors; a loop or a send that ended with an exception also calls cancel().
      sendState(isCanceled ? STATE_FINISH_RECORDING_WITH_ERRORS : STATE_FINISH_RECORDING);
      Log.d("VoiceInput", "End response: " + System.currentTimeMillis());
    }

    /**
     * True once either flag is set; callers use it to ignore repeated taps and cancels.
     */
    public boolean isShuttingDown() {
      return isFinished || isCanceled;
    }

    public void finish()
    {
      isFinished = true;
    }

    public void cancel()
    {
      isCanceled = true;
    }

    public boolean isCanceled() {
      return isCanceled;
    }
  }

}
