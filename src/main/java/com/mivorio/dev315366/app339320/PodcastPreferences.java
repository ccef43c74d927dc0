/*
 * Shows the podcast settings screen from an XML preference resource and keeps each list
 * preference's summary showing its chosen entry, while static helpers let other code read the
 * stored default play mode. onCreate inflates the screen and caches the DEFAULT_PLAY_MODE list.
 * onResume fills that list's summary and registers this activity for preference changes.
 * onSharedPreferenceChanged then refreshes the summary of whichever list preference changed.
 */
package com.mivorio.dev315366.app339320;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference playModePreference;

    /**
     * Reads DEFAULT_PLAY_MODE from the app's default preferences as an enum constant name. It
     * falls back to STREAM when the key is unset or no preferences object comes back. A stored
     * name that matches no SourceType constant makes valueOf throw IllegalArgumentException.
     */
    public static SourceType getDefaultPlayMode(Context context) {
        SourceType sourceType = SourceType.STREAM;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            sourceType = SourceType.valueOf(
                prefs.getString("DEFAULT_PLAY_MODE", SourceType.STREAM.name()));
        }
        return sourceType;
    }

    /**
     * Three aliases, each returning exactly what getDefaultPlayMode returns.
     */
    public static SourceType getSourceType(Context context) { return getDefaultPlayMode(context); }
    public static SourceType getPlaybackSource(Context context) { return getDefaultPlayMode(context); }
    public static SourceType getStreamType(Context context) { return getDefaultPlayMode(context); }


    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, true, false);
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }
        // Cached for onResume, which dereferences it, so the resource must define a ListPreference
        // with this key.
        playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets the summary to the label of the currently selected entry, so the screen shows the
        // choice rather than a fixed description.
        playModePreference.setSummary(playModePreference.getEntry().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        
        // Looks up the changed key on this screen. A key with no preference here gives null, which
        // fails the instanceof test, so it is ignored, as are preferences that are not lists.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            preference.setSummary(
                ((ListPreference)preference).getEntry());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
    }
}
