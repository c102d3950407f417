package com.Albelio.hakhu.utility;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Lets AQuery hand back a model class: the body is read as JSON with Gson.
 */
public class GsonTransformer implements Transformer {

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		Gson g = new Gson();
		try {
			return g.fromJson(new String(data, encoding), type);
		} catch (JsonParseException e) {
			// A body Gson cannot read gives null.
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
