/*
 * Forwards each system UI visibility change of the activity's decor view to the given
 * FragmentationUtils listener, replacing any such listener that view had before.
 */
package com.obmetra.androidutils;

import android.app.Activity;
import android.view.View;

/**
 * API 11 and up; FragmentationUtils loads it by name.
 */
public class IcsNavBarHelper {

	public static void setOnSystemUiVisibilityChangeListener(Activity activity, final FragmentationUtils.ViewOnSystemUiVisibilityChangeListener listener) {
		activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				listener.onSystemUiVisibilityChange(visibility);
			}
		});
	}
}
