/*
 * Checks the Weather tab (index 1), where one button per region comes from the feed. Clicking a
 * button opens WeatherDetail, which loads that region's forecast as HTML into a WebView and shows
 * its own banner.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	@Rule
	public App.Feeds feeds = new App.Feeds();

	@Test
	public void aButtonPerRegionOpensItsForecast() throws Exception {
		Weather weather = (Weather) App.openTab(App.start(), 1);
		final LinearLayout regions = (LinearLayout) weather.findViewById(R.id.linearItem);
		// Buttons appear once the feed loads; the count is then expected to be exactly four.
		App.waitFor(() -> regions.getChildCount() > 0);
		assertEquals(4, regions.getChildCount());
		Button south = (Button) regions.getChildAt(3);
		assertEquals("ภาคใต้", south.getText().toString());

		south.performClick();
		final WeatherDetail detail = App.follow(weather, WeatherDetail.class);
		final WebView page = (WebView) detail.findViewById(R.id.webView);
		// The forecast is loaded through loadDataWithBaseURL, recorded by the shadow, so this
		// waits until a load has happened.
		App.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body><h3>พยากรณ์อากาศภาคใต้</h3><p>มีฝนฟ้าคะนองร้อยละ 40 ของพื้นที่ คลื่นสูง 1-2 เมตร</p>"
				+ "<p>อุณหภูมิต่ำสุด 23-25 องศาเซลเซียส</p></body></html>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		App.assertBanner(detail, "http://www.newsportal.example/promo/detail1.html",
				"http://www.newsportal.example/promo/detail2.html");
	}
}
