package com.seltelor.tv360;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run in place of Robolectric's, which builds no tab views. */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {
}
