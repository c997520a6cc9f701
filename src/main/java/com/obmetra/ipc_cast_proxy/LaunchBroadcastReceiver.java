/*
 * Answers ordered broadcasts that list cast routes, report or change the selected route, and start
 * playback of a URL. Known routes are kept in a static list, and every access synchronizes on that
 * list. getRouteNames rebuilds the list from the media router owned by MrpCastPlayerActivity, so
 * name lookups see whatever the last rebuild found. onReceive first sets up that activity's static
 * router and intents. It then writes a Result string and action-specific fields into the result
 * extras and aborts the broadcast.
 */
package com.obmetra.ipc_cast_proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.mediarouter.media.MediaRouter;
import android.util.Log;

import com.obmetra.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchBroadcastReceiver extends BroadcastReceiver {

	static final String TAG = LaunchBroadcastReceiver.class.getSimpleName();

	/**
	 * Every read and change locks on this list object, so the reference itself must stay the same
	 * object.
	 */
	static volatile ArrayList<MediaRouter.RouteInfo> _arrDevices = new ArrayList<MediaRouter.RouteInfo>();

	static MrpCastPlayerActivity _mrpActivity;

	static void addRoute(MediaRouter.RouteInfo route) {
		synchronized (_arrDevices) {
			Log.v(TAG, "addRoute " + route.getName());
			_arrDevices.add(route);
		}
	}

	/**
	 * Scans the whole list and keeps the last match, so with duplicate names the later route wins;
	 * returns null when no name matches.
	 */
	public static MediaRouter.RouteInfo findRouteInfo(String strName) {
		MediaRouter.RouteInfo output = null;
		synchronized (_arrDevices) {
			for (MediaRouter.RouteInfo routeInfo: _arrDevices) {
				String strRouteName = routeInfo.getName();
				if (StringUtils.equals(strName, strRouteName)) {
					output = routeInfo;
				}
			}
		}
		return output;
	}

	/**
	 * Matches by name rather than object identity, so only the last same-named entry is removed;
	 * the nested lock in findRouteInfo is on the same list and is reentrant.
	 */
	static void removeRoute(MediaRouter.RouteInfo route) {
		synchronized (_arrDevices) {
			Log.v(TAG, "removeRoute " + route.getName());
			String strName = route.getName();
			MediaRouter.RouteInfo removeRoute = findRouteInfo(strName);
			if (removeRoute != null) {
				_arrDevices.remove(removeRoute);
			}
		}
	}

	public static List<String> getRouteNames() {
		List<String> output = new ArrayList<String>();
		synchronized (_arrDevices) {
			// The router must already be initialised, as onReceive does before calling here.
			List<MediaRouter.RouteInfo> routes = MrpCastPlayerActivity.mMediaRouter.getRoutes();
			if (routes != null) {
				Log.v(TAG, "calling getRoutes() = size " + routes.size());
				// Clearing before re-adding drops routes that have disappeared; if getRoutes
				// returns null, the previous list is kept.
				_arrDevices.clear();
				for (MediaRouter.RouteInfo routeInfo: routes) {
					String strRouteName = routeInfo.getName();
					// Routes named Phone or without a description are left out, so they are
					// neither counted nor selectable.
					if ("Phone".equals(strRouteName)||(null == routeInfo.getDescription())) {
						Log.v(TAG, "ignored route " + strRouteName);
					} else {
						LaunchBroadcastReceiver.addRoute(routeInfo);
					}
				}
			}
			for (MediaRouter.RouteInfo routeInfo: _arrDevices) {
				String strRouteName = routeInfo.getName();
				output.add(strRouteName);
			}
		}
		

		return output;
	}

	public static void setMrpActivity(MrpCastPlayerActivity mrpActivity) {
		_mrpActivity = mrpActivity;
	}

	public static void removeMrpActivity() {
		_mrpActivity = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MrpCastPlayerActivity.initStaticMediaRouter(context.getApplicationContext());
		MrpCastPlayerActivity.initStaticIntents(context.getApplicationContext());
		
		if ("com.obmetra.ipc_cast_proxy.RUN_PROXY".equals(intent.getAction())) {
			Log.d(TAG, "receive RUN_PROXY");
			// Passing true creates an empty bundle when the sender supplied none.
			Bundle resultExtras = getResultExtras(true);
			resultExtras.putString("Result", "1");

			// The count reflects the filtered list built by getRouteNames.
			int routeCount = getRouteNames().size();
			resultExtras.putString("routeCount", StringUtils.toString(routeCount));
			Log.d(TAG, "return RUN_PROXY runCount=" + resultExtras.getString("routeCount"));
			// Stops lower-priority receivers from getting this broadcast; the sender still
			// receives the result extras.
			abortBroadcast();
		} else if ("com.obmetra.ipc_cast_proxy.GET_DEVICE_SETUP".equals(intent.getAction())) {
			Log.d(TAG, "receive GET_DEVICE_SETUP");
			Bundle resultExtras = getResultExtras(true);
			resultExtras.putString("Result", "1");

			List<String> arrNames = getRouteNames();
			StringBuilder buf = new StringBuilder();
			for (String strName: arrNames) {
				StringUtils.appendWithSeparator(buf, ",", strName);
			}

			resultExtras.putString("devices", buf.toString());
			Log.d(TAG, "return GET_DEVICE_SETUP devices=" + resultExtras.getString("devices"));
			
			String strSelectedName = MrpCastPlayerActivity.getSelectedRouteName();

			// A selected name that is not among the current routes is reported as null rather than
			// stale.
			if (LaunchBroadcastReceiver.findRouteInfo(strSelectedName) == null) {
				strSelectedName = null;
			}
			resultExtras.putString("selectedDevice", strSelectedName);
			Log.d(TAG, "return GET_DEVICE_SETUP selectedDevice=" + resultExtras.getString("selectedDevice"));
			abortBroadcast();
			
		} else if ("com.obmetra.ipc_cast_proxy.SELECT_DEVICE".equals(intent.getAction())) {
			Bundle resultExtras = getResultExtras(true);
			int iResult = 0;
			String strSelectName = intent.getStringExtra("name");
			Log.d(TAG, "receive SELECT_DEVICE " + strSelectName);
			String strSelectedName = MrpCastPlayerActivity.getSelectedRouteName();
			// Asking for the route that is already selected counts as success without reselecting
			// it; Result is "1" on success and "0" for an empty or unknown name.
			if (StringUtils.equals(strSelectName, strSelectedName)) {
				++iResult;
			} else if (! StringUtils.isEmpty(strSelectName)) {
				MediaRouter.RouteInfo route = LaunchBroadcastReceiver.findRouteInfo(strSelectName);
				if (route != null) {
					// The route is switched first and only then recorded as the selection.
					MrpCastPlayerActivity.selectRoute(route);
					MrpCastPlayerActivity.setSelectedRoute(route);
					++iResult;
				}
			}
			
			resultExtras.putString("Result", "" + iResult);
			Log.d(TAG, "return SELECT_DEVICE=" + iResult);
			abortBroadcast();
		} else if ("com.obmetra.ipc_cast_proxy.PLAY_URL".equals(intent.getAction())) {
			Bundle resultExtras = getResultExtras(true);
			int iResult = 0;
			String strUrl = intent.getStringExtra("url");
			Log.d(TAG, "receive PLAY_URL " + strUrl);
			String strTitle = intent.getStringExtra("title");
			String strMime = intent.getStringExtra("mime");
			String strCoverImageUrl = intent.getStringExtra("coverImageUrl");

			// An empty URL yields Result "0" without starting playback; title, mime and cover URL
			// are passed on as given, even when null.
			if (!StringUtils.isEmpty(strUrl)) {
				MrpCastPlayerActivity.internalStartStreamAndPlay(
						strUrl,
						strTitle,
						strMime,
						strCoverImageUrl);
				++iResult;
			}
			
			resultExtras.putString("Result", "" + iResult);
			Log.d(TAG, "return PLAY_URL=" + iResult);
			abortBroadcast();
		} else {
			Log.d(TAG, "receive intent");
		}
	}	
}
