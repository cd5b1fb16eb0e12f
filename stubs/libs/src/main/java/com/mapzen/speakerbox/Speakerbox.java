/* Stand-in for the Speakerbox text-to-speech library (not served by any registry here): speaks through the framework's TextToSpeech. */
package com.mapzen.speakerbox;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

public class Speakerbox implements TextToSpeech.OnInitListener {
    private final Application application;
    private final List<String> pending = new ArrayList<>();
    private TextToSpeech tts;
    private boolean ready;

    public Speakerbox(Application application) {
        this.application = application;
        tts = new TextToSpeech(application, this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            for (String text : pending)
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            pending.clear();
        }
    }

    /** Speaks the text, after any text still waiting; a box that was shut down starts its engine again. */
    public void play(String text) {
        if (tts == null)
            tts = new TextToSpeech(application, this);
        if (ready)
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        else
            pending.add(text);
    }

    public void shutdown() {
        if (tts != null)
            tts.shutdown();
        tts = null;
        ready = false;
    }
}
