package com.readystatesoftware.maps;

import android.view.MotionEvent;

/**
 * Stand-in for the tap-controlled map's listener: told of a single tap on the map view.
 */
public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
