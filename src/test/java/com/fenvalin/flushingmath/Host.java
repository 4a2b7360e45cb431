package com.fenvalin.flushingmath;

import android.app.Application;
import android.media.MediaPlayer;
import android.provider.Settings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The phone's part that Robolectric leaves out, and what the tests share. */
final class Host {
	static final String ANDROID_ID = "test-phone";
	/** The media players that the app created since reset, in order. */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** A phone has an ANDROID_ID and knows its media. */
	static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		for (int raw : new int[] { R.raw.ring_true, R.raw.ring_false }) {
			ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}

	/** classData back at its start values, the app's AsyncTasks run at once, the score service at url. */
	static void reset(String url) {
		phone();
		classData.URL = url;
		classData.SCORE_BEST = 0;
		classData.SCORE_CURRENT = 0;
		classData.SOUND_IS_MUTE = false;
		classData.PERSON_NAME = "";
		classData.PERSON_COUNTRY = "";
		classData.ADSENSE = 0;
		players.clear();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** An address on this machine where no service listens. */
	static String deadUrl() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/webservice.asmx";
	}

	static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://com.fenvalin.flushingmath/" + raw);
	}

	static void write(String file, String text) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(file, 0));
		writer.write(text);
		writer.close();
	}

	static String read(String file) throws IOException {
		Scanner scanner = new Scanner(RuntimeEnvironment.getApplication().openFileInput(file), "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}
}
