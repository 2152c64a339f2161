/*
 * Stand-in for the Qiniu upload SDK's upload outcome: the HTTP status (-1: no answer) and, in
 * `error`, the text that came back: the server's answer (its JSON, which names the stored key on
 * success, as store/AddEvaluateFragment reads it), or the failure when no answer came.
 */
package com.qiniu.android.http;

public class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
