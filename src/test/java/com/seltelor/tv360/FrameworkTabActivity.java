package com.seltelor.tv360;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own TabActivity run in place of Robolectric's. */
@Implements(TabActivity.class)
public class FrameworkTabActivity extends ShadowActivity {
}
