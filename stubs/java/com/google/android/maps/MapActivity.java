package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the map library's activity (the map renderer is not rebuilt): a plain activity
 * that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
