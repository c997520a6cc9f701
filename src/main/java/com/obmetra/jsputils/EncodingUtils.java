/*
 * URL-encodes text as UTF-8 form data, rethrowing the checked encoding exception unchecked.
 */
package com.obmetra.jsputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodingUtils {

	/**
	 * URL-encodes a string as UTF-8.
	 */
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
