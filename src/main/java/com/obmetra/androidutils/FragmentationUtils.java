/*
 * Keeps version-dependent Android calls behind API level checks, reaching newer framework methods
 * by reflection and falling back to older behavior or a neutral result. getSdkInt reads the level
 * once and caches it, and the other helpers branch on it. Reflective failures are swallowed or
 * only printed, so callers get null, -1 or no effect instead of an exception. The audio focus
 * helpers choose between soloing the voice-call stream on old devices and a focus request
 * delegated to AudioFocusUtils.
 */
package com.obmetra.androidutils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FragmentationUtils {
	
	/**
	 * -1 marks the level as not yet read; after the first call it holds the real level or CUPCAKE.
	 */
	static int g_iSdkInt = -1;
	
	public static int getSdkInt() {
		// CUPCAKE is kept when SDK_INT cannot be read, so every newer-level branch in these
		// helpers is then skipped.
		if (g_iSdkInt<0) {
			g_iSdkInt = Build.VERSION_CODES.CUPCAKE;
			try {
				Class clsVersion = Build.VERSION.class;
				Field fSdkInt = clsVersion.getField("SDK_INT");
				if (fSdkInt!=null)
					g_iSdkInt = fSdkInt.getInt(clsVersion);
			}
			catch (Exception e) {
			}
		}
		return g_iSdkInt;
	}
	
	public static interface ViewOnSystemUiVisibilityChangeListener {
		public void onSystemUiVisibilityChange(int visibility);
	}

	public static boolean hasIcsNavBar(Context ctx) {
		return ((getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !ViewUtils.hasPermanentMenuKey(ctx));
	}

	public static void setOnSystemUiVisibilityChangeListener(Activity activity, ViewOnSystemUiVisibilityChangeListener listener) {
		try {
			String strClassPath = "com.obmetra.androidutils.IcsNavBarHelper";
			// Loaded by name at runtime; if the class or its static method cannot be found, the
			// exception is dropped and no listener is registered.
			Class clsHelper = Class.forName(strClassPath);
			if (clsHelper!=null) {
				Method mSetListener = clsHelper.getMethod("setOnSystemUiVisibilityChangeListener",Activity.class,ViewOnSystemUiVisibilityChangeListener.class);
				if (mSetListener!=null) {
					mSetListener.invoke(null,activity,listener);
				}
			}
		}
		catch (Exception e) {
		}
	}

	static boolean g_bDisabledStrictModeThreadPolicy = false;

	public static void disableStrictModeThreadPolicy(Context ctx) {
		if (!g_bDisabledStrictModeThreadPolicy) {
			// Set before the work, so the policy change is attempted at most once per process,
			// even when it fails or the level or isD check rules it out.
			g_bDisabledStrictModeThreadPolicy = true;
			if (getSdkInt()>=Build.VERSION_CODES.GINGERBREAD && !ApplicationUtils.isD(ctx)) {
				try {
					// Builds a permit-all thread policy through the StrictMode builder and
					// installs it for the calling thread.
					Class clzBuilder = Class.forName("android.os.StrictMode$ThreadPolicy$Builder");
					if (clzBuilder!=null) {
						Object builder = clzBuilder.newInstance();
						if (builder!=null) {
							Method methodPermitAll = clzBuilder.getMethod("permitAll", (Class<?>[])null);
							if (methodPermitAll!=null) {
								builder = methodPermitAll.invoke(builder, (Object[])null);
								if (builder!=null) {
									Method methodBuild = clzBuilder.getMethod("build", (Class<?>[])null);
									if (methodBuild!=null) {
										Object policy = methodBuild.invoke(builder, (Object[])null);
										if (policy!=null) {
											Class clzStrictMode = Class.forName("android.os.StrictMode");
											Class clzThreadPolicy = Class.forName("android.os.StrictMode$ThreadPolicy");
											Method methodSetThreadPolicy = clzStrictMode.getMethod("setThreadPolicy", clzThreadPolicy);
											methodSetThreadPolicy.invoke(clzStrictMode, policy);
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static File[] getExternalFilesDirs(Context ctx, String type) {
		File[] output = null;
		// API 19 and up returns the framework's array as is, and API 8 to 18 wraps the single
		// directory in a one-element array. Older levels, a null directory or any failure give
		// null.
		if (getSdkInt()>=Build.VERSION_CODES.KITKAT) {
			try {
				Method mGetExternalFilesDirs = Context.class.getMethod("getExternalFilesDirs", String.class);
				if (mGetExternalFilesDirs!=null)
					output = (File[])mGetExternalFilesDirs.invoke(ctx, type);
			}
			catch (Exception e) { }
		}
		else if (getSdkInt()>=Build.VERSION_CODES.FROYO) {
			try {
				Method mGetExternalFilesDir = Context.class.getMethod("getExternalFilesDir", String.class);
				if (mGetExternalFilesDir!=null) {
					File fDir = (File)mGetExternalFilesDir.invoke(ctx, type);
					if (fDir!=null) {
						output = new File[1];
						output[0] = fDir;
					}
				}
			}
			catch (Exception e) {
			}
		}
		return output;
	}
	
	public static Cursor wrapCursorIfNeeded(Cursor c) {
		Cursor output = c;
		// Below API 8 the same cursor is returned unwrapped, so calls on a closed cursor behave as
		// the framework does.
		if (getSdkInt()>=Build.VERSION_CODES.FROYO)
			output = new CursorNoErrorOnClosed(c);
		return output;
	}

	/**
	 * Subclasses implement onAudioFocusChange; the Object field is not read or written by
	 * FragmentationUtils itself.
	 */
	public static abstract class MyOnAudioFocusChangeListener
	{
		Object m_sdk8PlusFocusListener;
		public abstract void onAudioFocusChange(int focusChange);
	}
	
	public static int audioManagerRequestAudioFocus(
			AudioManager am,
			MyOnAudioFocusChangeListener focusListener,
			int streamType,
			int durationHint)
	{
		// -1 is returned when AudioFocusUtils throws; the exception is only printed.
		int output = -1;
		try {
			output = AudioFocusUtils.audioManagerRequestAudioFocus(am, focusListener, streamType, durationHint);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	public static int audioManagerAbandonAudioFocus(
			AudioManager am,
			MyOnAudioFocusChangeListener focusListener)
	{
		int output = -1;
		try {
			output = AudioFocusUtils.audioManagerAbandonAudioFocus(am, focusListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	public static int requestAudioFocus(
			Context context,
			MyOnAudioFocusChangeListener focusListener) {
		int output = -1;

		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Below API 8 the voice-call stream is soloed instead and -1 is returned; otherwise gain
		// focus on the music stream is requested and its result returned.
		if (FragmentationUtils.getSdkInt()<Build.VERSION_CODES.FROYO) {
			am.setStreamSolo(AudioManager.STREAM_VOICE_CALL,true);
		}
		else {
			output = FragmentationUtils.audioManagerRequestAudioFocus(
				am,
				focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		}
		
		return output;
	}

	public static int abandonAudioFocus(
			Context context,
			MyOnAudioFocusChangeListener focusListener) {
		int output = -1;

		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Mirrors requestAudioFocus: the solo is lifted below API 8, otherwise focus is abandoned
		// for the same listener.
		if (FragmentationUtils.getSdkInt()<Build.VERSION_CODES.FROYO) {
			am.setStreamSolo(AudioManager.STREAM_VOICE_CALL,false);
		}
		else {
			output = FragmentationUtils.audioManagerAbandonAudioFocus(
				am,
				focusListener);
		}
		
		return output;
	}
}
