package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map library's list of markers (the map renderer is not rebuilt): it reads its
 * items through createItem and size on populate, and keeps which one has the focus. The marker
 * is not drawn.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	// Bounds the marker so that its centre sits on the item's point.
	protected static Drawable boundCenter(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
		if (item != null) {
			lastFocusedIndex = items.indexOf(item);
		}
	}

	public Item getFocus() {
		return focus;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	// A tap on an item gives it the focus.
	protected boolean onTap(int index) {
		setFocus(getItem(index));
		return true;
	}
}
