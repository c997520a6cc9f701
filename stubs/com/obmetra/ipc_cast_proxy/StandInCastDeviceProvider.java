/*
 * STAND-IN, not a real cast device: cast devices are hardware and are not rebuilt here. This
 * MediaRouteProvider publishes the devices its caller names, each with a description and a
 * remote-playback control filter; their route controller takes ACTION_PLAY requests, keeps them
 * and prints what it was asked to play.
 */
package com.obmetra.ipc_cast_proxy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaItemMetadata;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class StandInCastDeviceProvider extends MediaRouteProvider {

	/** The ACTION_PLAY requests taken, oldest first. */
	public final List<Intent> playRequests = new ArrayList<Intent>();

	public StandInCastDeviceProvider(Context context, String... deviceNames) {
		super(context);
		IntentFilter filter = new IntentFilter(MediaControlIntent.ACTION_PLAY);
		filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
		MediaRouteProviderDescriptor.Builder builder = new MediaRouteProviderDescriptor.Builder();
		for (String strName : deviceNames) {
			builder.addRoute(new MediaRouteDescriptor.Builder(strName, strName)
					.setDescription("Stand-in cast device")
					.addControlFilter(filter)
					.setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
					.build());
		}
		setDescriptor(builder.build());
	}

	@Override
	public RouteController onCreateRouteController(final String routeId) {
		return new RouteController() {
			@Override
			public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
				if (!MediaControlIntent.ACTION_PLAY.equals(intent.getAction())) {
					return false;
				}
				Bundle metadata = intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA);
				System.out.println("stand-in device " + routeId + " plays url=" + intent.getData()
						+ " mime=" + intent.getType()
						+ " title=" + metadata.getString(MediaItemMetadata.KEY_TITLE)
						+ " cover=" + metadata.getString(MediaItemMetadata.KEY_ARTWORK_URI));
				playRequests.add(intent);
				if (callback != null) {
					callback.onResult(new Bundle());
				}
				return true;
			}
		};
	}
}
