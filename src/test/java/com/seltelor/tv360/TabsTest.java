/*
 * Checks the tab bar: six labelled tabs, each a sixth of the screen wide and 50 pixels high. The
 * chosen tab has its own background colour, and opening a tab moves the mark and makes that tab's
 * activity current.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Rule
	public App.Feeds feeds = new App.Feeds();

	@Test
	public void sixTabsAndTheChosenOneIsMarked() {
		MainActivity main = App.start();
		TabWidget tabs = main.getTabWidget();
		String[] labels = { "Home", "Weather", "Map", "Live", "Rerun", "Report" };
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
			// A sixth of the width each; 470 pixels high gives the smallest height.
			assertEquals(main.getResources().getDisplayMetrics().widthPixels / 6, tabs.getChildAt(i).getLayoutParams().width);
			assertEquals(50, tabs.getChildAt(i).getLayoutParams().height);
		}
		assertColours(tabs, 0);
		App.openTab(main, 4);
		assertColours(tabs, 4);
		// getCurrentActivity is answered by the shadowed LocalActivityManager, which returns the
		// activity last started for a tab.
		assertEquals(Rerun.class, main.getCurrentActivity().getClass());
	}

	private static void assertColours(TabWidget tabs, int chosen) {
		for (int i = 0; i < 6; i++) {
			int colour = ((ColorDrawable) tabs.getChildAt(i).getBackground()).getColor();
			// The chosen tab is #013171 and every other tab is #002A62, checked across all six
			// after each change.
			assertEquals(Color.parseColor(i == chosen ? "#013171" : "#002A62"), colour);
		}
	}
}
