/*
 * Small view and intent helpers, several of which reach methods absent on older Android levels
 * through cached reflection. The reflective getters look a method up once, remember it in static
 * fields and return null when it is absent. Callers then invoke it and fall back to a default if
 * anything throws. The margin helpers convert a dp offset to pixels using the display density.
 */
package com.obmetra.androidutils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public class ViewUtils {
	
	final static String TAG = ViewUtils.class.getSimpleName();

	static boolean g_checkedSetSystemUiVisibility = false;
	static Method g_methodSetSystemUiVisibility = null;
	/**
	 * The checked flag is set before the lookup, so a missing method is looked up only once and
	 * then stays null.
	 */
	static Method getMethodSetSystemUiVisibility() {
		if (!g_checkedSetSystemUiVisibility) {
			g_checkedSetSystemUiVisibility = true;
			try {
				g_methodSetSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);
			}
			catch (Exception e) {
			}
		}
		return g_methodSetSystemUiVisibility;
	}

	public static void setSystemUiVisibility(View view, int visibility) {
		try {
			Method m = getMethodSetSystemUiVisibility();
			// When the lookup found nothing the invoke throws and the exception is dropped, so the
			// call has no effect.
			m.invoke(view,  visibility);
			
		}
		catch (Exception e) {
		}
	}

	static boolean g_checkedHasPermanentMenuKey = false;
	static Method g_methodHasPermanentMenuKey = null;
	static Method getMethodHasPermanentMenuKey() {
		if (!g_checkedHasPermanentMenuKey) {
			g_checkedHasPermanentMenuKey = true;
			try {
				g_methodHasPermanentMenuKey = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
			}
			catch (Exception e) {
			}
		}
		return g_methodHasPermanentMenuKey;
	}

	public static boolean hasPermanentMenuKey(Context ctx) {
		// true is the fallback reported when the method or the configuration cannot be used; the
		// failure is logged.
		boolean output = true;
		
		try {
			ViewConfiguration viewConfig = ViewConfiguration.get(ctx);
			Method m = getMethodHasPermanentMenuKey();
			output = (Boolean)m.invoke(viewConfig);
		}
		catch (Exception e) {
			Log.e(TAG,"hasPermanentMenuKey",e);
		}
		
		return output;
	}
		
	public static boolean intentClearTaskList(Intent i) {
		boolean output = false;
		// Returns true only when the clear-task flags were added, which needs API 11 or up;
		// otherwise the intent is left unchanged.
		if (FragmentationUtils.getSdkInt()>=Build.VERSION_CODES.HONEYCOMB) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			output = true;
		}
		return output;
	}

	public static ViewGroup.MarginLayoutParams moveDownLayoutMarginTop(
			Context ctx,
			View view,
			int iDownDp)
	{
		final float d = ctx.getResources().getDisplayMetrics().density;
		// Truncated toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5,
		// which becomes 4.
		int margin = (int)(iDownDp * d);  // margin in pixels
		// A new params object, so the view keeps its current layout until the caller applies the
		// result.
		ViewGroup.MarginLayoutParams newMarginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		newMarginParams.topMargin += margin;
		return newMarginParams;
	}
	
	public static RelativeLayout.LayoutParams moveDownRelativeLayoutMarginTop(
			Context ctx,
			View view,
			int iDownDp)
	{
		final float d = ctx.getResources().getDisplayMetrics().density;
		int margin = (int)(iDownDp * d);  // margin in pixels
		// Unlike moveDownLayoutMarginTop, this changes the view's own params in place, and the
		// cast needs them to be RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams newMarginParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
		newMarginParams.topMargin += margin;
		return newMarginParams;
	}
	
	public static View WebViewGetZoomControls(WebView webView) {
		View output = null;
        // looked up by reflection since getZoomControls may not be available
        try {
            java.lang.reflect.Method m;
            m = WebView.class.getMethod("getZoomControls");
            if(m!=null)
                output = (View)(m.invoke(webView));
        } catch(Exception ex) { }
        return output;
	}

	/**
	 * Get the View that displays the data at the specified position of the list.
	 * Visible rows are taken from the ListView's children; other rows are
	 * created by the adapter.
	 * @param pos the position of the row we want
	 * @param listView the ListView
	 * @return the View corresponding to the data at the specified position 
	 */
	public static View getViewByPosition(int pos, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    // Example: first visible position 5 with 4 children covers positions 5 to 8. Position 7 is
	    // then child 2, and position 10 goes to the adapter as a new, unattached view.
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() -1;

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return listView.getAdapter().getView(pos, null, listView);
	    }
	    else {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}
}
