package com.jd.surdoc;

import org.holoeverywhere.preference.PreferenceActivity;

/**
 * Base of the app's preference screens: HoloEverywhere's PreferenceActivity.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {
}
