/*
 * Stand-in for the speech SDK's SpeechRecognizer (com.iflytek.cloud). Recognition from a
 * microphone is not rebuilt: a run or a test hands it the spoken text with hear(String), and the
 * listener that is listening gets it as one final result in the recognizer's JSON form
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":word}]},...]}, a word slot per word, spaces kept; sn
 * counts within one listening session). Nothing said (blank text) is the no-speech error 10118.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listening;
    private String heard;
    private int sn;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechUtility.getUtility() == null ? 21001 : 0);
                }
            });
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        listening = listener;
        sn = 0;
        deliver();
        return 0;
    }

    /** The words a speaker says; they reach the listener now or when listening starts. */
    public synchronized void hear(String text) {
        heard = text;
        deliver();
    }

    private void deliver() {
        if (listening == null || heard == null) {
            return;
        }
        final RecognizerListener listener = listening;
        final String text = heard;
        listening = null;
        heard = null;
        final String json = text.trim().isEmpty() ? null : toJson(text, ++sn);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    listener.onError(new SpeechError(10118, "no speech"));
                    return;
                }
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(json), true);
            }
        });
    }

    private static String toJson(String text, int sn) {
        try {
            JSONArray ws = new JSONArray();
            String[] words = text.trim().split("\\s+");
            for (int i = 0; i < words.length; i++) {
                String w = (i == 0 ? "" : " ") + words[i];
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w))));
            }
            return new JSONObject().put("sn", sn).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
