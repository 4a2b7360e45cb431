/*
 * Starts the app once as a launcher would, against a ScoreServer on a free port. It waits for the
 * launch to register the phone with that server, then saves a drawing of the start screen as
 * target/screens/main.png.
 */
package com.fenvalin.flushingmath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import scoreserver.ScoreServer;

/** Starts the game as a phone would, against the score service stand-in: mvn -q test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		ScoreServer server = new ScoreServer(0);
		System.out.println("Score service stand-in at " + server.url());
		classData.URL = server.url() + "/webservice.asmx";
		classData.URL_SCORE = server.url() + "/viewmark.aspx";
		// Only phone() is called, not Host.reset, so classData keeps its other values and
		// AsyncTasks use their normal executor.
		Host.phone();

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Waits at most 50 × 100 ms, five seconds, leaving early once the server holds a player;
		// idle runs whatever the background call posted to the main thread.
		for (int i = 0; i < 50 && server.players.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Players the service holds: " + server.players.keySet());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/main.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Start screen saved as target/screens/main.png");
		server.stop();
	}
}
