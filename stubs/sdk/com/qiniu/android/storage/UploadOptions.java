/*
 * Stand-in for the Qiniu upload SDK's upload options. The app passes none of them (all null or
 * false), so the upload ignores them.
 */
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			Object progressHandler, Object cancellationSignal) {
	}
}
