/*
 * Stand-in for the Umeng share SDK's WeChat call-back activity: a plain Activity base for
 * wxapi.WXEntryActivity, which handles the WeChat answer itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
