/*
 * Checks ScoreActivity, the ranking screen. With a local ScoreServer it registers the player and
 * loads viewmark.aspx with the chosen country. Offline it shows the no-internet text, shows an
 * error page after a failed load, and finishes from the home button. Each test starts from the
 * setting "1#Ann#Vietnam" and a service address where nothing listens.
 */
package com.fenvalin.flushingmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.reset(Host.deadUrl());
		Host.write(classData.FILE_SETTING, "1#Ann#Vietnam");
	}

	/** The ranking screen as btnMark opens it, with the score service at serviceUrl from then on. */
	private ScoreActivity open(String serviceUrl) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMark).performClick();
		// Set only after MainActivity has launched, so its own startup calls still went to the
		// unreachable address and only ScoreActivity reaches serviceUrl.
		classData.URL = serviceUrl;
		return Robolectric.buildActivity(ScoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void registersPlayerAndLoadsRankingOfChosenCountry() throws Exception {
		ScoreServer server = new ScoreServer(0);
		try {
			String ranking = server.url() + "/viewmark.aspx";
			classData.URL_SCORE = ranking;
			ScoreActivity activity = open(server.url() + "/webservice.asmx");
			// The player is registered with the service while the screen is set up.
			assertEquals("Ann", server.players.get(Host.ANDROID_ID).name);

			WebView web = (WebView) activity.findViewById(R.id.webScore);
			// The first load asks for all countries: the country parameter is empty even though
			// the player's country is Vietnam.
			String asked = ranking + "?keyaccess=access_key&androidid=" + Host.ANDROID_ID + "&country=";
			assertEquals(asked, shadowOf(web).getLastLoadedUrl());
			Spinner country = (Spinner) activity.findViewById(R.id.cboScoreCountry);
			for (int i = 0; i < country.getCount(); i++) {
				if (country.getItemAtPosition(i).toString().equals("Vietnam")) {
					country.setSelection(i);
				}
			}
			activity.findViewById(R.id.btnScoreFind).performClick();
			assertEquals(asked + "Vietnam", shadowOf(web).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}

	@Test
	public void goesBackAndShowsOfflineAndErrorPages() {
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webScore);
		assertEquals(app.getString(R.string.global_NoInternet), shadowOf(web).getLastLoadData().data);

		// A host-lookup load error (-2) makes the page client load the bundled error page from the
		// assets.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "http://127.0.0.1:9/");
		assertEquals("file:///android_asset/WebError.html", shadowOf(web).getLastLoadedUrl());

		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
