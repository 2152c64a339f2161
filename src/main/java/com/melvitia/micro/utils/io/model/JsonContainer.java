/*
 * Holds a JSONObject as a SimpleDataContainer's data and converts it to and from bytes: parse
 * decodes with the given charset, build encodes with UTF-8.
 */
package com.melvitia.micro.utils.io.model;

import com.melvitia.micro.utils.io.imp.SimpleDataContainer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A JSON request body, e.g. {"data":"&lt;ciphertext&gt;"}.
 */
public class JsonContainer extends SimpleDataContainer<JSONObject> {

	public JsonContainer() {
		super(JSONObject.class);
	}

	public JsonContainer(JSONObject json) {
		super(JSONObject.class);
		setData(json);
	}

	@Override
	public JSONObject parse(byte[] content, String charset) {
		try {
			setData(new JSONObject(new String(content, charset)));
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
			// On malformed JSON or an unknown charset, setData is never reached, so the data
			// already held stays and null is returned.
			return null;
		}
		return getData();
	}

	@Override
	public String buildString() {
		// With no data the body is an empty string, so build gives zero bytes.
		return getData() == null ? "" : getData().toString();
	}

	@Override
	public byte[] build() {
		try {
			return buildString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return buildString().getBytes();
		}
	}
}
