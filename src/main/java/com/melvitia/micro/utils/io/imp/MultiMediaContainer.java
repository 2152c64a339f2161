/*
 * Carries form field names mapped to File or String values for HttpAsync, which reads them only
 * through getData; the byte and string forms are null.
 */
package com.melvitia.micro.utils.io.imp;

import java.util.HashMap;

public class MultiMediaContainer extends SimpleDataContainer<HashMap<String, Object>>{

	public MultiMediaContainer(Class<HashMap<String, Object>> cls) {
		super(cls);
	}

	@Override
	public byte[] build() {
		return null;
	}

	@Override
	public HashMap<String, Object> parse(byte[] content, String charset) {
		return null;
	}

	@Override
	public String buildString() {
		return null;
	}

}
