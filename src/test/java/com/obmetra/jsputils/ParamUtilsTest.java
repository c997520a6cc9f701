/*
 * Checks how ParamUtils reads parameters from a URL and builds query strings from name-value
 * pairs.
 */
package com.obmetra.jsputils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamUtilsTest {

	@Test
	public void readsParametersOfAUrl() {
		String strUrl = "http://example.test/play?id=7&Title=Evening%20News";
		assertEquals(2, ParamUtils.getParameters(strUrl).size());
		// The lookup finds "Title" when asked for "title" and percent-decodes the value.
		assertEquals("Evening News", ParamUtils.getParameterValue(strUrl, "title"));
		assertNull(ParamUtils.getParameterValue(strUrl, "missing"));
		// A query containing "|" gives null for both the list and a single value.
		assertNull(ParamUtils.getParameters("http://example.test/play?id=|"));
		assertNull(ParamUtils.getParameterValue("http://example.test/play?id=|", "id"));
	}

	@Test
	public void toQueryStringEncodesValues() {
		// A space becomes "+", "&" becomes %26, and é is encoded as its UTF-8 bytes C3 A9.
		assertEquals("q=a+b%26c&n=%C3%A9", ParamUtils.toQueryString(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("q", "a b&c"), new BasicNameValuePair("n", "\u00e9"))));
		// A parameter with no "=" round-trips as its bare name.
		assertEquals("id=7&flag", ParamUtils.toQueryString(ParamUtils.getParameters("http://example.test/play?id=7&flag")));
	}
}
