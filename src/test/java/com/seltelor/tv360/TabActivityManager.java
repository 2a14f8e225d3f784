package com.seltelor.tv360;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Starts each tab's activity through Robolectric, which the framework's LocalActivityManager
 * cannot do here: one activity per tab id, created, started and resumed, its window handed to the
 * TabHost.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManager {
	private final HashMap<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> tab = tabs.get(id);
		if (tab == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
					getClass().getClassLoader()).asSubclass(Activity.class);
			tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			tabs.put(id, tab);
		}
		current = tab.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
