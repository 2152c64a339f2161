/*
 * Stand-in for the Umeng share SDK's share panel: no platform can be reached here, so open()
 * reports an error to the listener for the first platform listed.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		if (listener != null) {
			SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
			listener.onError(platform, new IllegalStateException("sharing is not available"));
		}
	}
}
