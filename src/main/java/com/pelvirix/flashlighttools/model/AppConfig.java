/*
 * Creates the settings object lazily, and its constructor reads the voice state, the call-show
 * state and the cover id once from the "user_config" preferences; the setters only change these
 * fields in memory. The GIF url is handled differently: getCallGif reads it from the preferences
 * on every call, while getDefaultImage returns the cover id held in memory. MyApp's onCreate must
 * already have run before the first getInstance, because the preferences are opened through its
 * context.
 */
package com.pelvirix.flashlighttools.model;

import android.content.SharedPreferences;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.util.PreferenceUtils;

/**
 * User settings, loaded from the "user_config" preferences. The screens change them here and
 * write them back to the preferences when they pause.
 */
public class AppConfig {

    private static AppConfig instance;

    private int voiceState;
    private int callShowState;
    /**
     * Cover image of the chosen call-show GIF.
     */
    private int callShowId;

    private AppConfig() {
        SharedPreferences preferences = PreferenceUtils.getPreferences("user_config");
        voiceState = preferences.getInt("is_open_voice", 0);
        callShowState = preferences.getInt("is_open_call_show", 0);
        // Without a stored cover the first bundled cover is used, so getDefaultImage has a
        // drawable even before the user has chosen one.
        callShowId = preferences.getInt("call_show_gif_id", R.drawable.gif_cover_1);
    }

    /**
     * synchronized stops two threads from each building an instance with its own copy of the
     * settings.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public int getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(int voiceState) {
        this.voiceState = voiceState;
    }

    public int getCallShowState() {
        return callShowState;
    }

    public void setCallShowState(int callShowState) {
        this.callShowState = callShowState;
    }

    public int getCallShowId() {
        return callShowId;
    }

    public void setCallShowId(int callShowId) {
        this.callShowId = callShowId;
    }

    /**
     * Url of the chosen call-show GIF, "" when none has been chosen.
     */
    public String getCallGif() {
        return PreferenceUtils.getPreferences("user_config").getString("call_show_gif_url", "");
    }

    /**
     * Shown while the call-show GIF loads, and in its place when it fails.
     */
    public int getDefaultImage() {
        return callShowId;
    }
}
