package com.google.android.maps;

/**
 * Stand-in for the map library's overlay (the map renderer is not rebuilt): something a MapView
 * holds in its list of overlays; nothing is drawn.
 */
public abstract class Overlay {
}
