package com.seltelor.tv360;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own ActivityGroup run in place of Robolectric's. */
@Implements(ActivityGroup.class)
public class FrameworkActivityGroup extends ShadowActivity {
}
