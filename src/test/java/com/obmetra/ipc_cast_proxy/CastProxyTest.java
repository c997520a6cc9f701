/*
 * Drives the cast proxy end to end under Robolectric. Each test sets up the app's static router
 * and two published routes, then sends ordered broadcasts named by the package prefix plus a
 * command. It checks the receiver's result extras, the play requests the route provider kept, or
 * the activity's views. A loopback HTTP server supplies covers for the activity and
 * FetchBitmapTask checks. After each test the provider, androidx's router singleton and the app's
 * statics are torn down, so the next test rebuilds them.
 */
package com.obmetra.ipc_cast_proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaItemMetadata;
import androidx.mediarouter.media.MediaRouter;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CastProxyTest {

	static HttpServer server;
	static String baseUrl;

	Application app;
	StandInCastDeviceProvider devices;

	/** Serves /W_H.png, a PNG of W by H pixels, and /note.txt, text; any other path is 404. */
	@BeforeClass
	public static void startImageServer() throws Exception {
		// Port 0 lets the system pick a free loopback port; baseUrl is built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Runs of digits in the path become the size: "/60_30.png" gives ["60", "30"], while
			// "/missing" gives one empty element and so a 404.
			String[] size = exchange.getRequestURI().getPath().replaceAll("\\D+", " ").trim().split(" ");
			if (exchange.getRequestURI().getPath().equals("/note.txt")) {
				// 12 is the byte length of "not an image", a body no image decoder accepts.
				exchange.sendResponseHeaders(200, 12);
				exchange.getResponseBody().write("not an image".getBytes());
			} else if (size.length != 2) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// A blank RGB image of the requested size; only its dimensions are checked.
				ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", png);
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopImageServer() {
		server.stop(0);
	}

	/** The app's router is up before the devices are discovered, as in a running app. */
	@Before
	public void addDevices() {
		app = RuntimeEnvironment.getApplication();
		// The router comes first, then the callback, the same order onCreate uses.
		MrpCastPlayerActivity.initStaticMediaRouter(app);
		MrpCastPlayerActivity.initStaticIntents(app);
		devices = new StandInCastDeviceProvider(app, "Living Room", "Kitchen");
		// Publishing the two routes reaches the app's callback, which passes them to
		// LaunchBroadcastReceiver.
		MediaRouter.getInstance(app).addProvider(devices);
		// Router callbacks run on the main looper, so it is drained before the test body.
		idle();
	}

	/**
	 * Robolectric resets the platform MediaRouter after each test, while androidx's global router
	 * and the app's statics would outlive it: start the next test as a fresh process would.
	 */
	@After
	public void removeDevices() throws Exception {
		MediaRouter.getInstance(app).removeProvider(devices);
		idle();
		// Clearing the private static sGlobal makes the next MediaRouter.getInstance build a new
		// router.
		Field global = MediaRouter.class.getDeclaredField("sGlobal");
		global.setAccessible(true);
		global.set(null, null);
		// Nulled so initStaticMediaRouter and initStaticIntents do their work again in the next
		// test.
		MrpCastPlayerActivity.mMediaRouter = null;
		MrpCastPlayerActivity.mMediaRouteSelector = null;
		MrpCastPlayerActivity.mPlayingTitle = null;
		MrpCastPlayerActivity.mPlayingCoverImageUrl = null;
		LaunchBroadcastReceiver._arrDevices.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends an ordered broadcast as a calling app would and gives the receiver's result extras
	 * (Robolectric skips the final result receiver once the broadcast is aborted).
	 */
	static Bundle broadcast(Application app, Intent intent) {
		app.sendOrderedBroadcast(intent, null);
		idle();
		// Takes the first receiver registered for the intent, expected to be the app's own.
		BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).get(0);
		return receiver.getResultExtras(false);
	}

	Bundle send(String action, String... extras) {
		Intent intent = new Intent("com.obmetra.ipc_cast_proxy." + action);
		// Extras come as name and value pairs; an odd count throws at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return broadcast(app, intent);
	}

	@Test
	public void runProxyCountsCastDevicesOnly() {
		Bundle result = send("RUN_PROXY");
		assertEquals("1", result.getString("Result"));
		// Two, the routes published in addDevices.
		assertEquals("2", result.getString("routeCount"));
	}

	@Test
	public void getDeviceSetupReportsDevicesAndSelectionWhileKnown() {
		Bundle result = send("GET_DEVICE_SETUP");
		assertEquals("1", result.getString("Result"));
		// Names are joined by a comma in publishing order, and nothing is selected yet.
		assertEquals("Living Room,Kitchen", result.getString("devices"));
		assertNull(result.getString("selectedDevice"));

		send("SELECT_DEVICE", "name", "Kitchen");
		assertEquals("Kitchen", send("GET_DEVICE_SETUP").getString("selectedDevice"));

		// Removing the provider drops both routes; the setup then reports no devices and no
		// selection.
		MediaRouter.getInstance(app).removeProvider(devices);
		idle();
		result = send("GET_DEVICE_SETUP");
		assertEquals("", result.getString("devices"));
		assertNull(result.getString("selectedDevice"));
	}

	@Test
	public void selectDeviceSelectsKnownNamesOnly() {
		assertEquals("1", send("SELECT_DEVICE", "name", "Kitchen").getString("Result"));
		assertEquals("Kitchen", MediaRouter.getInstance(app).getSelectedRoute().getName());
		// Reselecting the current name still succeeds, while unknown and empty names fail and
		// leave Kitchen selected.
		assertEquals("1", send("SELECT_DEVICE", "name", "Kitchen").getString("Result"));
		assertEquals("0", send("SELECT_DEVICE", "name", "Garage").getString("Result"));
		assertEquals("0", send("SELECT_DEVICE", "name", "").getString("Result"));
		assertEquals("Kitchen", MediaRouter.getInstance(app).getSelectedRoute().getName());
	}

	@Test
	public void playUrlSendsPlayRequestToSelectedDevice() {
		send("SELECT_DEVICE", "name", "Living Room");
		Bundle result = send("PLAY_URL", "url", "http://media.test/news.mp4", "title", "News", "mime", "video/mp4", "coverImageUrl", "http://media.test/news.png");
		assertEquals("1", result.getString("Result"));
		assertEquals(1, devices.playRequests.size());
		Intent request = devices.playRequests.get(0);
		assertEquals(Uri.parse("http://media.test/news.mp4"), request.getData());
		assertEquals("video/mp4", request.getType());
		Bundle metadata = request.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
		assertEquals("News", metadata.getString(MediaItemMetadata.KEY_TITLE));
		assertEquals("http://media.test/news.png", metadata.getString(MediaItemMetadata.KEY_ARTWORK_URI));

		// An empty url is refused before anything reaches the provider, so one request stays
		// recorded.
		assertEquals("0", send("PLAY_URL", "url", "").getString("Result"));
		assertEquals(1, devices.playRequests.size());
	}

	@Test
	public void activityShowsSelectedDeviceTitleAndCover() throws Exception {
		ActivityController<MrpCastPlayerActivity> controller = Robolectric.buildActivity(MrpCastPlayerActivity.class).setup();
		MrpCastPlayerActivity activity = controller.get();
		send("SELECT_DEVICE", "name", "Kitchen");
		send("PLAY_URL", "url", "http://media.test/a.mp3", "title", "Song", "coverImageUrl", baseUrl + "60_30.png");
		assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.selected_device)).getText().toString());
		assertEquals("Song", ((TextView) activity.findViewById(R.id.playing_title)).getText().toString());
		ImageView cover = activity.findViewById(R.id.cover_image);
		// The cover loads asynchronously, so this polls up to 100 times at 50 ms, about 5 s,
		// draining the looper so the result is applied.
		for (int i = 0; i < 100 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			idle();
		}
		Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// 60 by 30 fitted into 300 by 300 at 2:1 gives 300 by 150.
		assertEquals(300, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());

		controller.pause().stop().destroy();
		assertNull(LaunchBroadcastReceiver._mrpActivity);
	}

	static Bitmap fetch(int width, int height, String path) {
		// Calls doInBackground directly on this thread, so the bitmap comes back synchronously
		// without execute.
		return new FetchBitmapTask(width, height) {}.doInBackground(Uri.parse(baseUrl + path));
	}

	/**
	 * Native graphics mode makes Robolectric really decode and scale the bitmaps, so the sizes are
	 * real.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fetchBitmapTaskScalesToPreferredSizeKeepingAspect() {
		// A scale of 100 / 60 turns 60 by 30 into 100 by 50.
		Bitmap enlarged = fetch(100, 100, "60_30.png");
		assertEquals(100, enlarged.getWidth());
		assertEquals(50, enlarged.getHeight());
		// A scale of 100 / 800 turns 400 by 800 into 50 by 100, fitting the taller side.
		Bitmap reduced = fetch(100, 100, "400_800.png");
		assertEquals(50, reduced.getWidth());
		assertEquals(100, reduced.getHeight());
		// A preferred size of 0 by 0 leaves the width at the image's own 60.
		assertEquals(60, fetch(0, 0, "60_30.png").getWidth());
		// A 404 and a text body both give null.
		assertNull(fetch(100, 100, "missing"));
		assertNull(fetch(100, 100, "note.txt"));
	}
}
