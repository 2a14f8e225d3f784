package com.google.android.maps;

/**
 * Stand-in for the map library's controller (the map renderer is not rebuilt): it keeps the
 * centre and the zoom level on its MapView; nothing is animated or drawn.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}

	public void setZoom(int zoomLevel) {
		mapView.zoomLevel = zoomLevel;
	}
}
