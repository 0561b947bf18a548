package com.jd.surdoc;

import org.holoeverywhere.app.Activity;

/**
 * Base of the app's screens: a HoloEverywhere activity with ActionBarSherlock's action bar.
 */
public abstract class BaseActivity extends Activity {
}
