/*
 * Request helpers that build API, WeChat and image URLs by prefixing fixed base addresses and
 * appending unencoded query strings. getRequsetURL signs a request by adding a nonce, an offset
 * timestamp and a SHA-1 signature, then goes through getKeyValueURL and getURL. The user agent and
 * session id are cached in static fields shared by all callers. Also provides
 * Base64-plus-AesCipher encryption and decryption, and a factory for HttpVolley requests.
 */
package com.melvitia.micro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.utils.io.IDataContainer;
import com.melvitia.micro.utils.io.imp.HttpVolley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class NetUtils {
	private static final String TAG = "micro";
	/**
	 * Null means not yet built; the first getUserAgent call fills it.
	 */
	private static String mUserAgent = null;
	private static String mSessionId = "";
	public static final String WXBase = "https://api.weixin.qq.com/sns/";
	/*随机字符串字符集*/
	private static String randomChars = "abcdefghijklmnopqrstuvwxyz0123456789"
			+"ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * UserAgent的唯一获取入口
	 */
	public static String getUserAgent(Context ctx) {
		if (NetUtils.mUserAgent == null) {
			// TAG is stored before the package lookup, so if the lookup fails, later calls return
			// the bare "micro" without retrying. On success the value looks like "micro
			// (com.example.app/1.0)".
			NetUtils.mUserAgent = TAG;
			try {
				String packageName = ctx.getPackageName();
				PackageInfo info = ctx.getPackageManager().getPackageInfo(
						packageName, 0);
				NetUtils.mUserAgent = NetUtils.mUserAgent + " (" + packageName
						+ "/" + info.versionName + ")";
				LogUtils.LOGD(TAG, "User agent set to: " + NetUtils.mUserAgent);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.LOGE(TAG, "Unable to find self by package name", e);
			}
		}
		return NetUtils.mUserAgent;
	}

	/**
	 * 获取请求路径
	 */
	public static String getURL(String url) {
		// No separator is inserted, so the path must fit REQUEST_URL's trailing slash, or lack of
		// one.
		StringBuffer req_url = new StringBuffer();
		req_url.append(ConstData.REQUEST_URL);
		req_url.append(url);
		return req_url.toString();
	}
	
	public static String getWXUrl(String url) {
		StringBuffer req_url = new StringBuffer();
		req_url.append(WXBase).append(url);
		return req_url.toString();
	}
	
	/**
	 * Same query assembly as getKeyValueURL, but the result is prefixed with WXBase instead of
	 * REQUEST_URL.
	 */
	public static String getWXKeyValueURL(String baseUrl, Map<String, String> map)
	{
		StringBuffer sb = new StringBuffer("");
		Entry<String, String> entry;
		sb.append(baseUrl);
		// A non-null map always adds "?", even when empty. Keys and values are not URL-encoded,
		// and their order follows the map's iteration order. For {"a":"1","b":"2"} the result is
		// "base?a=1&b=2", and the counter stops a trailing "&".
		if(map != null)
		{
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			sb.append("?");
			int i = 0, size = map.size();
			while (it.hasNext()) {
				entry = it.next();
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				if(i < size-1)
					sb.append("&");
				i++;
			}
		}
		return getWXUrl(sb.toString());
	}

	/**
	 * 获取图片路径
	 */
	public static String getImgURL(String url) {
		StringBuffer req_url = new StringBuffer();
		req_url.append(ConstData.IMAGE_URL);
		req_url.append(url).append("?imageMogr2/thumbnail/600x600");
		return req_url.toString();
	}
	
	/**
	 * 获取图片路径
	 */
	public static String getImageURL(String url) {
		StringBuffer req_url = new StringBuffer();
		// A null or empty url yields only the thumbnail suffix.
		if(CommonUtil.hasLength(url)) {
			req_url.append(url);
		}
		req_url.append("?imageMogr2/thumbnail/600x600");
		return req_url.toString();
	}
	
	/**
	 * 拼装路径
	 */
	public static String getKeyValueURL(String baseUrl, Map<String, String> map)
	{
		StringBuffer sb = new StringBuffer("");
		Entry<String, String> entry;
		sb.append(baseUrl);
		if(map != null)
		{
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			sb.append("?");
			int i = 0, size = map.size();
			while (it.hasNext()) {
				entry = it.next();
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				if(i < size-1)
					sb.append("&");
				i++;
			}
		}
		return getURL(sb.toString());
	}

	/**
	 * 获取请求路径(带参数)
	 */
	public static String getRequsetURL(String url, Map<String, String> param) {
		// Seconds since the epoch plus MelvitiaApp's getMistiming value; for example, 1000000 plus
		// 5 gives "1000005".
		String timestamp = ((System.currentTimeMillis() / 1000) + MelvitiaApp
				.getInstance().getMistiming())
				+ "";
		String nonce = getRandomString(6);// 随机生成 6 位字符串
		String[] arr = new String[] { MelvitiaApp.getInstance().getAppKey() + "",
				timestamp, nonce };
		// 接字符串排序
		Arrays.sort(arr);
		StringBuffer sb = new StringBuffer();
		for (String a : arr) {
			sb.append(a);
		}
		// A caller's non-null map is modified in place, and any existing nonce, timestamp or
		// signature entries are overwritten.
		if (param == null)
			param = new HashMap<String, String>();
		param.put("nonce", nonce);
		param.put("timestamp", timestamp);
		param.put("signature", encryptToSHA(sb.toString()));
		return getKeyValueURL(url, param);
	}

	/**
	 * 创建请求loader
	 */
	public static <E> HttpVolley<E> getVolley(int method, String url,
			IDataContainer<E> container, Listener<E> listener,
			ErrorListener errorListener) {
		return new HttpVolley<E>(method, url, container, listener, errorListener);
	}

	/**
	 * 设置 session_id
	 */
	public static void setSessionId(String session_id) {
		// Null is ignored, so an existing session id is never cleared through this method.
		if (session_id != NetUtils.mSessionId && session_id != null) {
			NetUtils.mSessionId = session_id;
		}
	}

	/**
	 * 获取session_id
	 */
	public static String getSessionId() {
		return NetUtils.mSessionId;
	}

	/**
	 * 加密(参数类型为String)
	 */
	public static String encryptToSHA(String param) {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// Hashes the platform-default-charset bytes; SHA-1 output is 20 bytes, which byte2hex
			// turns into 40 hex characters.
			md.update(param.getBytes());
			bytes = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return byte2hex(bytes);
	}

	/**
	 * 转换(类型为Stirng)
	 */
	public static String byte2hex(byte[] bytes) {
		String str = "";
		String temp = null;
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps signed bytes to 0..255, so -1 becomes "ff". Single digits are
			// zero-padded, so 10 becomes "0a".
			temp = (Integer.toHexString(bytes[i] & 0xFF));
			if (temp.length() == 1) {
				str = str + "0" + temp;
			} else {
				str = str + temp;
			}
		}
		return str;
	}

	
	public static String encryptData(String data) {
		return encryptData(data, null);
	}

	/**
	 * 加密
	 */
	public static String encryptData(String data, String aeskey) {
		String result = "";
		try {
			// The plaintext is first Base64-encoded, with '/' turned into '_' and '=' padding
			// removed, and that text is what gets encrypted.
			data = new String(android.util.Base64.encode(data.getBytes(), android.util.Base64.DEFAULT))
			.replace("-", "+").replace("/", "_").replace("=", "");
			AesCipher cipher;
			// A null key selects AesCipher's default constructor.
			if (aeskey == null) {
				cipher = new AesCipher();
			} else {
				cipher = new AesCipher(aeskey);
			}
			result = cipher.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密
	 */
	public static String decryptData(String encrypted) {
		String decryptResult = "";
		try {
			AesCipher cipher;
			// Always decrypts with a default-constructed AesCipher, then Base64-decodes the
			// decrypted text; any exception yields "".
			cipher = new AesCipher();
			decryptResult = cipher.decrypt(encrypted);
			decryptResult = new String(android.util.Base64.decode(decryptResult.getBytes(), android.util.Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			decryptResult = "";
		}
		return decryptResult;
	}
	
	/**
	 * 根据参数生成一个随机数
	 */
	private static int getRandom(int Length)
	{
		// nextInt(Length + 1) returns a value from 0 to Length inclusive.
		return RANDOM.nextInt(Length + 1);
	}
	
	/**
	 * 根据长度生成随机字符串
	 */
	private static String getRandomString(int length)
	{
		StringBuffer sb = new StringBuffer();
		int len = randomChars.length();
		// 根据长度循环 
		for (int i = 0; i < length; i++) {
		    // Passing len - 1 keeps indices in 0..61, so each of the 62 characters can be picked.
		    sb.append(randomChars.charAt(getRandom(len - 1)));
		}
		return sb.toString();
	}
}
