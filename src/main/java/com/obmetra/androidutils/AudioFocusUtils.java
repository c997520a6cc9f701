/*
 * Requests and abandons audio focus for a FragmentationUtils listener. The request wraps that
 * listener in a platform listener that forwards each focus change, and stores the wrapper in its
 * m_sdk8PlusFocusListener. Abandoning hands that same stored wrapper back to AudioManager, so the
 * request has to come first.
 */
package com.obmetra.androidutils;

import android.media.AudioManager;

/**
 * Audio focus calls of API 8 and up, kept apart from FragmentationUtils.
 */
public class AudioFocusUtils {

	public static int audioManagerRequestAudioFocus(
			AudioManager am,
			final FragmentationUtils.MyOnAudioFocusChangeListener focusListener,
			int streamType,
			int durationHint)
	{
		AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				focusListener.onAudioFocusChange(focusChange);
			}
		};
		focusListener.m_sdk8PlusFocusListener = listener;
		return am.requestAudioFocus(listener, streamType, durationHint);
	}

	public static int audioManagerAbandonAudioFocus(
			AudioManager am,
			FragmentationUtils.MyOnAudioFocusChangeListener focusListener)
	{
		return am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) focusListener.m_sdk8PlusFocusListener);
	}
}
