/*
 * Reports whether the given context's application has the debuggable bit set in its
 * ApplicationInfo flags.
 */
package com.obmetra.androidutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtils {

	/**
	 * Whether the application is debuggable.
	 */
	public static boolean isD(Context ctx) {
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
