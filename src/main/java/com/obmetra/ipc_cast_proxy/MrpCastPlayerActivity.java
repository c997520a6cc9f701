/*
 * Keeps one process-wide MediaRouter in static fields, along with the selected route and the title
 * and cover last sent to play. initStaticMediaRouter has to run before initStaticIntents.
 * initStaticIntents registers a remote-playback callback that passes route additions and removals
 * to LaunchBroadcastReceiver and selection changes to mSelectedRoute. Every change, including a
 * play request, ends in updateMrpActivity, which refreshes whichever activity
 * LaunchBroadcastReceiver holds, if any. An activity registers itself in onCreate and unregisters
 * in onDestroy.
 */
package com.obmetra.ipc_cast_proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaItemMetadata;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.obmetra.common.StringUtils;

/**
 * The app's screen: shows the selected cast device and what plays on it. Its static members hold
 * the MediaRouter that LaunchBroadcastReceiver drives, with or without this screen.
 */
public class MrpCastPlayerActivity extends Activity {

	static final String TAG = MrpCastPlayerActivity.class.getSimpleName();

	/**
	 * Preferred width and height for the cover fetch; a 60 by 30 image comes back 300 by 150,
	 * keeping its aspect.
	 */
	static final int COVER_SIZE_PX = 300;

	static MediaRouter mMediaRouter;
	static MediaRouteSelector mMediaRouteSelector;
	static MediaRouter.RouteInfo mSelectedRoute;
	static String mPlayingTitle;
	static String mPlayingCoverImageUrl;

	/**
	 * Kept per instance, so a new activity fetches the cover again, while repeated updateViews
	 * calls skip a URL already shown.
	 */
	String mShownCoverImageUrl;

	/**
	 * Runs once; the selected route is seeded from the router's current selection, so a name is
	 * known before any callback fires.
	 */
	static void initStaticMediaRouter(Context context) {
		if (mMediaRouter == null) {
			mMediaRouter = MediaRouter.getInstance(context);
			mSelectedRoute = mMediaRouter.getSelectedRoute();
		}
	}

	/**
	 * Registers, once, the callback that keeps LaunchBroadcastReceiver's devices and the selected
	 * route up to date for remote playback routes.
	 */
	static void initStaticIntents(Context context) {
		// Guarded so only one callback is ever added; it reads mMediaRouter, so
		// initStaticMediaRouter must have run.
		if (mMediaRouteSelector == null) {
			mMediaRouteSelector = new MediaRouteSelector.Builder()
					.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
					.build();
			mMediaRouter.addCallback(mMediaRouteSelector, new MediaRouter.Callback() {
				@Override
				public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
					LaunchBroadcastReceiver.addRoute(route);
				}

				@Override
				public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
					LaunchBroadcastReceiver.removeRoute(route);
				}

				@Override
				public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
					setSelectedRoute(route);
				}

				@Override
				public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
					// Takes whatever route the router now reports as selected instead of clearing
					// the field.
					setSelectedRoute(router.getSelectedRoute());
				}
			}, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
		}
	}

	static String getSelectedRouteName() {
		return (mSelectedRoute == null) ? null : mSelectedRoute.getName();
	}

	/**
	 * Only asks the router; mSelectedRoute changes when the router reports the selection through
	 * onRouteSelected.
	 */
	static void selectRoute(MediaRouter.RouteInfo route) {
		mMediaRouter.selectRoute(route);
	}

	static void setSelectedRoute(MediaRouter.RouteInfo route) {
		mSelectedRoute = route;
		updateMrpActivity();
	}

	/**
	 * Asks the selected route to play url, with title and cover as the item's metadata.
	 */
	static void internalStartStreamAndPlay(String strUrl, String strTitle, String strMime, String strCoverImageUrl) {
		Bundle metadata = new Bundle();
		metadata.putString(MediaItemMetadata.KEY_TITLE, strTitle);
		metadata.putString(MediaItemMetadata.KEY_ARTWORK_URI, strCoverImageUrl);
		Intent intent = new Intent(MediaControlIntent.ACTION_PLAY);
		intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
		intent.setDataAndType(Uri.parse(strUrl), strMime);
		intent.putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadata);
		Log.d(TAG, "play " + strUrl + " on " + getSelectedRouteName());
		// Sent to the router's selected route with no result callback; title and cover are
		// recorded right after, whatever the device answers.
		mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);
		mPlayingTitle = strTitle;
		mPlayingCoverImageUrl = strCoverImageUrl;
		updateMrpActivity();
	}

	/**
	 * A no-op when no activity is registered, so these static paths work with no screen open.
	 */
	static void updateMrpActivity() {
		MrpCastPlayerActivity activity = LaunchBroadcastReceiver._mrpActivity;
		if (activity != null) {
			activity.updateViews();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mrp_cast_player);
		initStaticMediaRouter(getApplicationContext());
		initStaticIntents(getApplicationContext());
		// Registered before updateViews, so later route and play changes refresh this screen.
		LaunchBroadcastReceiver.setMrpActivity(this);
		updateViews();
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so later static updates stop reaching this screen.
		LaunchBroadcastReceiver.removeMrpActivity();
		super.onDestroy();
	}

	void updateViews() {
		String strDevice = getSelectedRouteName();
		((TextView) findViewById(R.id.selected_device)).setText((strDevice != null) ? strDevice : getString(R.string.no_device));
		((TextView) findViewById(R.id.playing_title)).setText((mPlayingTitle != null) ? mPlayingTitle : getString(R.string.nothing_playing));
		// Fetches only for a non-empty URL that differs from the one this screen already shows.
		if (!StringUtils.isEmpty(mPlayingCoverImageUrl) && !mPlayingCoverImageUrl.equals(mShownCoverImageUrl)) {
			mShownCoverImageUrl = mPlayingCoverImageUrl;
			final ImageView cover = findViewById(R.id.cover_image);
			// The placeholder stays if the fetch yields a null bitmap.
			cover.setImageResource(R.drawable.cover_placeholder);
			new FetchBitmapTask(COVER_SIZE_PX, COVER_SIZE_PX) {
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						cover.setImageBitmap(bitmap);
					}
				}
			}.execute(Uri.parse(mPlayingCoverImageUrl));
		}
	}
}
