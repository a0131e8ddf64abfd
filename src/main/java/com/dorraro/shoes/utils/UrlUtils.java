/*
 * Turns a Bundle into a UTF-8 form body. Each key becomes a pair holding its value's toString,
 * null values become empty strings, a null bundle gives an empty body, and pair order follows the
 * bundle's key set.
 */
package com.dorraro.shoes.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import android.os.Bundle;

public class UrlUtils {
	/** The bundle's keys and values as a UTF-8 form entity. */
	public static HttpEntity createParams(Bundle params) throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				pairs.add(new BasicNameValuePair(key, value == null ? "" : value.toString()));
			}
		}
		return new UrlEncodedFormEntity(pairs, "UTF-8");
	}
}
