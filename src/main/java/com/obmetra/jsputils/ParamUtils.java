package com.obmetra.jsputils;

import android.util.Log;

import com.obmetra.common.StringUtils;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ParamUtils {

	final static String TAG = ParamUtils.class.getSimpleName();

	/**
	 * Parses url parameters and returns a NameValuePair list.
	 * @param strUrl URL to parse
	 * @return list of parsed parameters, or null if the URL is null or cannot be parsed.
	 */
	public static List<NameValuePair> getParameters(String strUrl) {
		List<NameValuePair> output = null;

		try {
			if (null != strUrl) {
				// URI.create throws on bad syntax. The catch below logs that error and returns
				// null.
				URI all = URI.create(strUrl);
				output = URLEncodedUtils.parse(all, "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "getParameters() exceptioned: " + e, e);
		}

		return output;
	}


	/**
	 * Retrieves the value of a parameter from a parameter list.
	 * @param prmList list of parameters
	 * @param strParameter name of parameter
	 * @return value of parameter, or null if not found.
	 */
	public static String getParameterValue(
			List<NameValuePair> prmList,
			String strParameter) {

		String output = null;

		// A null list or an empty name gives null. Names match case-insensitively, and the first
		// match wins.
		if ((prmList != null) && (! StringUtils.isEmpty(strParameter))) {
			try {
				for (NameValuePair nameValuePair: prmList) {
					String strName = nameValuePair.getName();
					if (strParameter.equalsIgnoreCase(strName)) {
						output = nameValuePair.getValue();
						break;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "getParameterValue() exceptioned: " + e, e);
			}
		}

		return output;
	}


	/**
	 * Retrieves the value of a parameter from a URL.
	 * @param strUrl URL
	 * @param prmName name of parameter
	 * @return value of parameter, or null if not found.
	 */
	public static String getParameterValue(
			String strUrl,
			String prmName) {

		String output = null;
		List<NameValuePair> prmList = getParameters(strUrl);
		output = getParameterValue(prmList, prmName);

		return output;
	}


	/**
	 * Converts a NameValuePair list to a query string, where
	 * parameter names are separated from values by an equal sign, 
	 * and parameters are separated from each other with an ampersand.
	 * A parameter without a value is written as its name alone.
	 * 
	 * @param nvList list of name value pairs
	 * @return query string
	 */
	public static String toQueryString(List<NameValuePair> nvList) {
		final String AMP = "&";
		final String EQ = "=";

		StringBuffer output = new StringBuffer();

		for (NameValuePair nv:nvList) {
			String key = nv.getName();
			Object value = nv.getValue();
			if (String.class.isInstance(value)) {
				String sv = (String)value;
				if (output.length() > 0) {
					output.append(AMP);
				}

				output.append(EncodingUtils.urlEncode(key))
				.append(EQ)
				.append(EncodingUtils.urlEncode(sv))
				;
			} else if (value == null) {
				if (output.length() > 0) {
					output.append(AMP);
				}
				output.append(EncodingUtils.urlEncode(key));
			} else if (value.getClass().isArray()) {
				String[] sva = (String[])value;
				for (int i = 0; i < sva.length; i++) {
					if (output.length() > 0) {
						output.append(AMP);
					}
					output.append(EncodingUtils.urlEncode(key))
					.append(EQ)
					.append(EncodingUtils.urlEncode(sva[i]))
					;
				}
			}
		}

		return output.toString();
	}


}
