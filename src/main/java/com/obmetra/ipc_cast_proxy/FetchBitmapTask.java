/*
 * Downloads one image over HTTP on a background thread and decodes it into a Bitmap. When both
 * preferred dimensions are positive, the image is scaled to fit inside them while keeping its
 * aspect ratio. The result is null for a malformed URL, a non-200 response, an undecodable body or
 * an I/O error. The class is abstract, so a subclass decides what to do with the result.
 */
package com.obmetra.ipc_cast_proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * AsyncTask to fetch, process and provide a Bitmap image from a URL.
 */
public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

	private final int mPreferredWidth;
	private final int mPreferredHeight;

	/**
	 * A zero or negative width or height turns off scaling, because doInBackground only scales
	 * when both are positive.
	 */
	public FetchBitmapTask(int preferredWidth, int preferredHeight) {
		mPreferredWidth = preferredWidth;
		mPreferredHeight = preferredHeight;
	}
	
	/**
	 * Builds a task that returns the image at its decoded size.
	 */
	public FetchBitmapTask() {
		this(0,0);
	}

	@Override
	protected Bitmap doInBackground(Uri... uris) {
		Bitmap result = null;

		// Only a single URI is handled; passing none or several leaves the result null.
		if (uris.length == 1) {
			URL url = null;
			try {
				url = new URL(uris[0].toString());
			} catch (MalformedURLException e) {
				return result;
			}
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				// Any status other than 200 skips decoding and leaves the result null.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					result = BitmapFactory.decodeStream(in);
					if ((result != null) && (mPreferredWidth > 0) && (mPreferredHeight > 0)) {
						// Bitmap might be resized to preserve aspect ratio, so it is 
						// smaller than requested
						result = scaleBitmap(result);
					}
				}
			} catch (IOException e) {
				// failed loads yield whatever was decoded so far
			} finally {
				// Disconnects whether decoding succeeded, failed or threw.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return result;
	}

	private Bitmap scaleBitmap(Bitmap bitmap) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		// Scaling is skipped when the image already has exactly the preferred size.
		if ((mPreferredWidth != oldWidth) || (mPreferredHeight != oldHeight)) {
			float wf = (float) mPreferredWidth / oldWidth;
			float hf = (float) mPreferredHeight / oldHeight;
			// Taking the smaller factor lets both sides fit: with a 200x200 target and a 400x300
			// image, wf=0.5 and hf≈0.667, so the factor is 0.5 and the result is 200x150.
			float scaleFactor = Math.min(hf, wf);

			// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
			int newWidth = (int) ((oldWidth * scaleFactor) + 0.5f);
			int newHeight = (int) ((oldHeight * scaleFactor) + 0.5f);
			bitmap =  Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		}
		return bitmap;
	}

}
