package com.readystatesoftware.mapviewballoons;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Stand-in for the map balloons library: the focused item shows a balloon on the map view with
 * its title and snippet, and a tap on the balloon calls onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private LinearLayout balloonView;
	private boolean showClose = true;
	private boolean showDisclosure = false;
	private boolean snapToCenter = true;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	// Focusing an item moves the balloon to it; focusing none hides it.
	@Override
	public void setFocus(Item item) {
		super.setFocus(item);
		hideAllBalloons();
		if (item != null) {
			showBalloon(getLastFocusedIndex(), item);
		}
	}

	public void hideAllBalloons() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
			balloonView = null;
		}
	}

	private void showBalloon(final int index, final Item item) {
		balloonView = new LinearLayout(mapView.getContext());
		balloonView.setOrientation(LinearLayout.HORIZONTAL);
		balloonView.setBackgroundColor(Color.WHITE);
		balloonView.setPadding(10, 10, 10, 10);
		LinearLayout texts = new LinearLayout(mapView.getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(mapView.getContext());
		title.setTextColor(Color.BLACK);
		title.setText(item.getTitle());
		TextView snippet = new TextView(mapView.getContext());
		snippet.setTextColor(Color.DKGRAY);
		snippet.setText(item.getSnippet());
		texts.addView(title);
		texts.addView(snippet);
		balloonView.addView(texts);
		if (showDisclosure) {
			TextView disclosure = new TextView(mapView.getContext());
			disclosure.setTextColor(Color.BLUE);
			disclosure.setText(" >");
			balloonView.addView(disclosure);
		}
		if (showClose) {
			Button close = new Button(mapView.getContext());
			close.setText("X");
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideAllBalloons();
				}
			});
			balloonView.addView(close);
		}
		balloonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		// The balloon is laid out at the middle of the map view and so stays there as the map
		// moves, unlike the balloons library, which anchors it just above the item's point.
		mapView.addView(balloonView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (snapToCenter) {
			mapView.getController().animateTo(item.getPoint());
		}
	}
}
