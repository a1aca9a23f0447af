/*
 * Drives the three map screens under Robolectric. The alert and traffic maps are reached by
 * tapping MainActivity buttons and then rebuilt from the intent that tap started, while the small
 * map is built directly. Location fixes are fed in with giveFix and checked against the map centre
 * in microdegrees. One test posts an alert to the local backend on port 8765 so the alert map has
 * a nearby marker to show. Every map is read through SupportMapActivity.getMapView, which all
 * three screens share.
 */
package com.peldaren.SummonAuntie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivitiesTest extends AppTestSupport {

	/**
	 * Returns the intent MainActivity started on the tap, or null if it started none, in which
	 * case the callers' getComponent call fails; a Google account is added before the activity is
	 * built.
	 */
	private static Intent click(int buttonId) {
		addGoogleAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Button) main.findViewById(buttonId)).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Posts a form-encoded alert under another device token, with coordinates in microdegrees
	 * (1501000 is 1.501°); any reply other than HTTP 200 fails the test.
	 */
	private static void postAlert(String token, int lat, int lon) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/summonauntie/alerts").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("dev_token=" + token + "&lat=" + lat + "&lon=" + lon + "&type=2").getBytes());
		assertEquals(200, c.getResponseCode());
	}

	private static MapView map(SupportMapActivity activity) {
		return activity.getMapView();
	}

	@Test
	public void alertMapMarksParkSpotAndNearbyAlerts() throws Exception {
		Intent intent = click(R.id.buttonMap);
		assertEquals(AlertMapActivity.class.getName(), intent.getComponent().getClassName());
		// The alert sits 0.001° of latitude north of the fix given below; at about 111 km per
		// degree that is the "111m away" title expected later.
		postAlert("other-1", 1501000, 103750000);
		AlertMapActivity activity = Robolectric.buildActivity(AlertMapActivity.class, intent).setup().get();
		giveFix(1.5, 103.75);
		final MapView mapView = map(activity);
		assertEquals(17, mapView.getZoomLevel());
		assertEquals(new GeoPoint(1500000, 103750000), mapView.getMapCenter());
		final List<Overlay> overlays = mapView.getOverlays();
		assertEquals("You park here!", ((AlertMapItemizedOverLay) overlays.get(1)).getItem(0).getSnippet());
		// Nearby alerts arrive after the fix, as a third overlay after the park-here one at index
		// 1, so the test polls for it.
		until(() -> overlays.size() > 2);
		AlertMapItemizedOverLay alerts = (AlertMapItemizedOverLay) overlays.get(2);
		OverlayItem item = alerts.getItem(0);
		assertEquals("111m away", item.getTitle());
		// Tapping the alert's own point must be handled and must open a dialog that repeats the
		// marker's title and snippet.
		assertTrue(alerts.onTap(new GeoPoint(1501000, 103750000), mapView));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("111m away", shadowOf(dialog).getTitle().toString());
		assertEquals(item.getSnippet(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void trafficMapShowsTraffic() {
		Intent intent = click(R.id.buttonTraffic);
		assertEquals(TrafficMapActivity.class.getName(), intent.getComponent().getClassName());
		MapView mapView = map(Robolectric.buildActivity(TrafficMapActivity.class, intent).setup().get());
		assertTrue(mapView.isTraffic());
		assertTrue(mapView.isBuiltInZoomControls());
	}

	@Test
	public void smallMapIsStillAndFollowsLocation() {
		MapView mapView = map(Robolectric.buildActivity(SmallMapActivity.class).setup().get());
		assertFalse(mapView.isBuiltInZoomControls());
		assertFalse(mapView.isClickable());
		giveFix(1.5, 103.75);
		// Only the later fix counts, so the centre ends on 1.25, 103.5.
		giveFix(1.25, 103.5);
		assertEquals(new GeoPoint(1250000, 103500000), mapView.getMapCenter());
	}

	@Test
	public void onlyResumedSmallMapFollowsAndAlertMapStaysPut() throws Exception {
		ActivityController<SmallMapActivity> small = Robolectric.buildActivity(SmallMapActivity.class).setup();
		giveFix(2.5, 103.75);
		// Once the activity is paused, the second fix must not move the small map.
		small.pause();
		giveFix(2.25, 103.5);
		assertEquals(new GeoPoint(2500000, 103750000), map(small.get()).getMapCenter());

		// Built without the MainActivity intent, the alert map keeps its first centre through a
		// later fix.
		MapView mapView = map(Robolectric.buildActivity(AlertMapActivity.class).setup().get());
		giveFix(2.5, 103.75);
		giveFix(2.25, 103.5);
		assertEquals(new GeoPoint(2500000, 103750000), mapView.getMapCenter());
	}
}
