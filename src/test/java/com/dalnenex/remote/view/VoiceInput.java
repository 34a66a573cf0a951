package com.dalnenex.remote.view;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import remoteservice.RemoteServiceStandIn;

/** Test helpers for voice input: the states the voice service got, and a recognizer's results. */
public final class VoiceInput {

    private VoiceInput() {
    }

    public static List<String> states() {
        List<String> states = new ArrayList<>();
        for (RemoteServiceStandIn.Call call : RemoteServiceStandIn.calls("/vsp/v1/state")) {
            states.add(call.query.get("state"));
        }
        return states;
    }

    /**
     * The hypotheses go under RESULTS_RECOGNITION as a new ArrayList, the type putStringArrayList
     * takes.
     */
    public static Bundle results(String... hypotheses) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(hypotheses)));
        return results;
    }
}
