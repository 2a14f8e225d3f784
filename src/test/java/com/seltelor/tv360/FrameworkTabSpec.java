package com.seltelor.tv360;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabSpec run in place of Robolectric's. */
@Implements(TabHost.TabSpec.class)
public class FrameworkTabSpec {
}
