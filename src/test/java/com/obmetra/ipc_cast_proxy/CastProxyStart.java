package com.obmetra.ipc_cast_proxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README), with Robolectric as the Android host: launches MrpCastPlayerActivity as
 * the launcher would, adds the stand-in cast devices named by -Ddevices (comma separated), then
 * sends each line of the file named by -Dbroadcasts ("ACTION key=value key=value ...") as an
 * ordered broadcast, as a calling app would, and prints the result extras.
 */
@RunWith(RobolectricTestRunner.class)
public class CastProxyStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set up first so the router and its callback exist before the provider adds routes.
		Robolectric.buildActivity(MrpCastPlayerActivity.class).setup();
		MediaRouter.getInstance(app).addProvider(new StandInCastDeviceProvider(app, System.getProperty("devices", "").split(",")));
		shadowOf(Looper.getMainLooper()).idle();
		// -Dbroadcasts has no default and must be given.
		for (String strLine : Files.readAllLines(Paths.get(System.getProperty("broadcasts")))) {
			if (strLine.trim().isEmpty()) {
				continue;
			}
			// Splits only before "word=", so values may hold spaces: "PLAY_URL url=x title=Evening
			// News" gives PLAY_URL, url=x, title=Evening News.
			String[] parts = strLine.trim().split("\\s+(?=\\w+=)");
			Intent intent = new Intent("com.obmetra.ipc_cast_proxy." + parts[0]);
			for (int i = 1; i < parts.length; i++) {
				int iEq = parts[i].indexOf('=');
				intent.putExtra(parts[i].substring(0, iEq), parts[i].substring(iEq + 1));
			}
			Bundle result = CastProxyTest.broadcast(app, intent);
			StringBuilder buf = new StringBuilder(parts[0] + " ->");
			// Sorted keys keep the printed order stable.
			for (String strKey : new TreeSet<String>(result.keySet())) {
				buf.append(' ').append(strKey).append('=').append(result.getString(strKey));
			}
			System.out.println(buf);
		}
	}
}
