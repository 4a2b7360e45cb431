/*
 * Exercises MainActivity through its views under Robolectric. Each test resets classData and the
 * shared player list with Host.reset, may write the score and setting files or start a local
 * ScoreServer, then launches and clicks. The main looper moves only when a test calls idle or
 * idleFor, so countdowns, posted results and the back-key window advance on demand. Answers are
 * picked through classData.ANS_QUESTION.
 */
package com.fenvalin.flushingmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Every test starts from an address where nothing listens, so calls made at launch fail
		// unless a test points classData.URL at a ScoreServer first.
		Host.reset(Host.deadUrl());
	}

	private void launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString().trim();
	}

	private int image(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void answer(boolean right) {
		// Clicks btnTrue when right equals ANS_QUESTION and btnFalse otherwise; e.g. with
		// ANS_QUESTION false, answer(true) clicks btnFalse.
		view(classData.ANS_QUESTION == right ? R.id.btnTrue : R.id.btnFalse).performClick();
	}

	/** Start, n right answers, then the countdown runs out. */
	private void round(int n) {
		view(R.id.btnStart).performClick();
		for (int i = 0; i < n; i++) {
			answer(true);
		}
		// Three seconds of looper time outlast the countdown, so the round ends as a game over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void opensStartScreenFromSavedFilesWhileServiceIsDown() throws Exception {
		// Score files hold recent#best, so "5#9" makes the best score 9; the setting's leading 0
		// gives the muted icon checked below.
		Host.write(classData.FILE_SCORE, "5#9");
		Host.write(classData.FILE_SETTING, "0#Ann#Vietnam");
		launch();
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		for (int id : new int[] { R.id.btnStart, R.id.btnRate, R.id.btnMark, R.id.btnSound, R.id.btnShare, R.id.imageScreen }) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		for (int id : new int[] { R.id.btnTrue, R.id.btnFalse, R.id.txtNuber1, R.id.txtNuber2, R.id.lblCore }) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}
		assertEquals(9, classData.SCORE_BEST);
		assertEquals("Ann", classData.PERSON_NAME);
		assertEquals("Vietnam", classData.PERSON_COUNTRY);
		assertEquals(R.drawable.soundmute, image(R.id.btnSound));
		assertEquals("VSOUVB.TTF", shadowOf(((TextView) view(R.id.txtNuber2)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void opensAndTakesPlayerFromService() throws Exception {
		ScoreServer server = new ScoreServer(0);
		try {
			server.players.put(Host.ANDROID_ID, new ScoreServer.Player("Ann", "Vietnam", "", 12));
			classData.URL = server.url() + "/webservice.asmx";
			launch();
			// Host.reset makes the background task run at once, but its result is handled through
			// the main looper, so idle is needed before the fields change.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Ann", classData.PERSON_NAME);
			assertEquals("Vietnam", classData.PERSON_COUNTRY);
			assertEquals(12, classData.SCORE_BEST);
			// The service's name and country are written to the setting file; the leading 1 is the
			// unmuted sound left by Host.reset.
			assertEquals("1#Ann#Vietnam", Host.read(classData.FILE_SETTING));
			// The best of 12 comes from the service, with a recent score of 0.
			assertEquals("0#12", Host.read(classData.FILE_SCORE));
		} finally {
			server.stop();
		}
	}

	@Test
	public void playsRound() {
		launch();
		view(R.id.btnStart).performClick();
		assertEquals("0", text(R.id.lblCore));
		for (int id : new int[] { R.id.btnTrue, R.id.btnFalse, R.id.txtNuber1, R.id.txtNuber2, R.id.progressBar }) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		assertEquals(View.INVISIBLE, view(R.id.btnStart).getVisibility());
		assertFalse(text(R.id.txtNuber1).isEmpty());

		// 1.5 seconds without an answer does not yet end the round, so the answer below still
		// scores.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		answer(true);
		assertEquals("1", text(R.id.lblCore));
		// Index 0 is the first media player created since Host.reset, here the one for the
		// right-answer sound.
		ShadowMediaPlayer played = Host.players.get(0);
		assertEquals(Host.sound(R.raw.ring_true), played.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
		// the countdown starts again with the next statement
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, view(R.id.btnTrue).getVisibility());
		// a played sound releases its player
		assertEquals(ShadowMediaPlayer.State.END, played.getState());

		// A wrong answer ends the round at once: the score stays 1, btnStart returns and btnTrue
		// hides.
		answer(false);
		assertEquals(Host.sound(R.raw.ring_false), Host.players.get(1).getDataSource());
		assertEquals("1", text(R.id.lblCore));
		assertEquals(View.VISIBLE, view(R.id.btnStart).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnTrue).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(ShadowMediaPlayer.State.END, Host.players.get(1).getState());
	}

	@Test
	public void gameOverRatesRoundUploadsBestAndShowsAds() throws Exception {
		ScoreServer server = new ScoreServer(0);
		try {
			classData.URL = server.url() + "/webservice.asmx";
			Host.write(classData.FILE_SCORE, "0#10");
			launch();
			// With a saved best of 10, rounds of 7, 4 and 3 give the three angry faces in that
			// order, and 11 beats the best and gives the smile.
			round(7);
			assertEquals(R.drawable.gameover, image(R.id.imageScreen));
			assertEquals(R.drawable.status_angry1, image(R.id.imgStatus));
			assertEquals("New: 7", text(R.id.txtScoreCurrent));
			assertEquals("Best: 10", text(R.id.txtScoreBest));
			// No interstitial is shown after the first game over; after the second, the
			// InterstitialAd log holds one show.
			assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
			round(4);
			assertEquals(R.drawable.status_angry2, image(R.id.imgStatus));
			assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
			round(3);
			assertEquals(R.drawable.status_angry3, image(R.id.imgStatus));
			Object loaded = classData.mInterstitialAd;
			round(11);
			assertEquals(R.drawable.status_smile, image(R.id.imgStatus));
			assertEquals("Best: 11", text(R.id.txtScoreBest));
			// The new best 11 is saved locally as recent#best and uploaded to the service under
			// the phone's ANDROID_ID.
			assertEquals("11#11", Host.read(classData.FILE_SCORE));
			assertEquals(11, server.players.get(Host.ANDROID_ID).best);
			// The ad object survives the fourth game over and is replaced after the fifth.
			assertSame(loaded, classData.mInterstitialAd);
			round(0);
			assertNotSame(loaded, classData.mInterstitialAd);
		} finally {
			server.stop();
		}
	}

	@Test
	public void switchesSound() throws Exception {
		launch();
		view(R.id.btnSound).performClick();
		assertEquals(R.drawable.soundmute, image(R.id.btnSound));
		// Muting writes 0 as the first setting field; name and country are empty after Host.reset.
		assertEquals("0##", Host.read(classData.FILE_SETTING));
		view(R.id.btnStart).performClick();
		answer(true);
		assertTrue(Host.players.isEmpty());

		// Clearing the field before relaunching shows the mute state is read back from the setting
		// file.
		classData.SOUND_IS_MUTE = false;
		launch();
		assertTrue(classData.SOUND_IS_MUTE);
		assertEquals(R.drawable.soundmute, image(R.id.btnSound));
		view(R.id.btnSound).performClick();
		assertEquals(R.drawable.sound, image(R.id.btnSound));
		assertEquals("1##", Host.read(classData.FILE_SETTING));
	}

	@Test
	public void ratesInMarketOrOnWeb() {
		launch();
		view(R.id.btnRate).performClick();
		// Without checkActivities every intent counts as started, so the market link is recorded
		// even with no store installed.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.fenvalin.flushingmath"), market.getData());

		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.fenvalin.flushingmath");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// Now an intent that no activity resolves fails to start, so the market link fails and the
		// app falls back to the web address that the registered browser handles.
		shadowOf(app).checkActivities(true);
		view(R.id.btnRate).performClick();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void showsScoresOnlineOrOffline() throws Exception {
		Host.write(classData.FILE_SCORE, "4#8");
		launch();
		view(R.id.btnMark).performClick();
		assertEquals(ScoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With no active network, btnMark opens nothing and instead shows the recent and best
		// scores from the file "4#8" on the start screen.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view(R.id.btnMark).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, view(R.id.btnStart).getVisibility());
		assertEquals("Recent: 4", text(R.id.txtScoreCurrent));
		assertEquals("Best: 8", text(R.id.txtScoreBest));
	}

	@Test
	public void sharesBestScore() throws Exception {
		Host.write(classData.FILE_SCORE, "3#27");
		launch();
		// The action_settings menu item shares the best score, 27 from "3#27", through a chooser
		// around a plain-text ACTION_SEND.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Points: 27"));
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void leavesOnSecondBackWithinTwoSeconds() {
		launch();
		back();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 2.1 seconds is past the two-second window, so the next back only shows the toast again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}
}
