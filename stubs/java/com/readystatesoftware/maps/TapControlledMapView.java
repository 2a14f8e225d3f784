package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Stand-in for the tap-controlled map view: a MapView that tells its OnSingleTapListener of each
 * single tap on it.
 */
public class TapControlledMapView extends MapView {
	private OnSingleTapListener singleTapListener;
	private final GestureDetector gestureDetector;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					// A double tap only reaches this listener, unlike the library's view, which
					// zooms the map in on a double tap.
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return singleTapListener != null && singleTapListener.onSingleTap(e);
					}
				});
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
