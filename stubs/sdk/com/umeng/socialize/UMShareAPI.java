/*
 * Stand-in for the Umeng share SDK's sign-in entry: no platform (WeChat) can be reached here, so
 * asking for a platform's user info reports an error to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onError(platform, 0, new IllegalStateException(platform + " sign-in is not available"));
		}
	}
}
