/*
 * Stores the signed-in user's profile, session tokens and a per-account GCM key as strings in the
 * app's default SharedPreferences. Every getter and setter resolves that same preference file
 * through getSharedPreferences and writes synchronously with commit(). Most values sit under one
 * fixed key each. The auth token and GCM key instead use per-account keys, built by appending an
 * account name to a prefix. The auth-token helpers that take no account name depend on
 * setActiveAccount having stored a non-empty name first; storeUserInfo does this when type is 0.
 */
package com.melvitia.micro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.model.UserModel;

import java.util.UUID;

public class AccountUtils {

	/**
	 * Every accessor goes through here, so all keys in this class share the one default preference
	 * file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Wipes the whole default preference file: the active account, both token stores, GCM keys,
	 * profile fields and any other entries kept there. commit() writes synchronously before
	 * returning.
	 */
	public static void clearAllPreferences(Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.clear();
		editor.commit();
	}

	private static final String PREF_ACTIVE_ACCOUNT = "chosen_account_ibeauty";

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so an active account name stored as ""
	 * counts as no account.
	 */
	public static boolean hasActiveAccount(Context context) {
		return !TextUtils.isEmpty(getActiveAccountName(context));
	}

	public static String getActiveAccountName(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(PREF_ACTIVE_ACCOUNT, null);
	}

	private static final String PREFIX_PREF_USER_ID = "user_id_ibeauty";

	public static String getUserId(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_ID, null);
	}

	/**
	 * The return value is always true, whatever commit() reports; the same holds for every boolean
	 * setter below.
	 */
	public static boolean setUserId(Context context, String userId) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_ID, userId).commit();
		return true;
	}

	private static final String PREFIX_PREF_USER_PWD = "user_pwd_ibeauty";

	public static String getUserPwd(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_PWD, null);
	}

	/* Keeps only the password's SHA-1 digest, never the password itself. */
	public static boolean setUserPwd(Context context, String userPwd) {
		// A null password is written as null, which removes the key, so getUserPwd then returns
		// null instead of a digest.
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_PWD,
				userPwd == null ? null : NetUtils.encryptToSHA(userPwd)).commit();
		return true;
	}
	
	private static final String PREFIX_PREF_USER_LOACTION = "user_loaction_ibeauty";

	public static String getLoaction(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_LOACTION, null);
	}

	public static boolean setLoaction(Context context, String location) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_LOACTION, location).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_DETAIL = "user_detail_ibeauty";

	public static String getDetail(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_DETAIL, null);
	}

	public static boolean setDetail(Context context, String detail) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_DETAIL, detail).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_LONGLAT = "user_longlat_ibeauty";

	public static String getLonglat(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_LONGLAT, null);
	}

	public static boolean setLonglat(Context context, String longlat) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_LONGLAT, longlat).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_MOBILE = "user_mobile_ibeauty";

	public static String getUserMobile(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_MOBILE, null);
	}

	public static boolean setUserMobile(Context context, String mobile) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_MOBILE, mobile).commit();
		return true;
	}
	
	
	private static final String PREFIX_PREF_USER_BALANCE = "user_balance";

	/**
	 * Falls back to "0" rather than null whenever CommonUtil.hasLength rejects the stored value,
	 * so callers always get a non-null string.
	 */
	public static String getUserBalance(Context context) {
		String balance ;
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		// The value is read once for the check and again on the next line; both reads use the same
		// key.
		if (CommonUtil.hasLength(sharedPreferences.getString(PREFIX_PREF_USER_BALANCE, null))) {
			balance = sharedPreferences.getString(PREFIX_PREF_USER_BALANCE, null);
		} else {
			balance = "0";
		}
		return balance;
	}

	public static boolean setUserBalance(Context context, String balance) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_BALANCE, balance).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_NICK = "user_nick_ibeauty";

	public static String getUserNick(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_NICK, null);
	}
	
	public static boolean setUserNick(Context context, String nick) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_NICK, nick).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_IMAGE_URL = "user_image_url_ibeauty";
	
	public static String getUserIcon(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_IMAGE_URL, null);
	}
	
	public static boolean setUserIcon(Context context, String iconUrl) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_IMAGE_URL, iconUrl).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_WX_ID = "user_wx_openid";
	/**
	 * This key is only written here; no getter for it exists in this class.
	 */
	public static boolean setUserWXOpen_id(Context context, String openId) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_WX_ID, openId).commit();
		return true;
	}
	
	private static final String PREFIX_PREF_USER_GENDER = "user_gender_ibeauty";
	
	public static String getGender(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_GENDER, null);
	}
	
	public static boolean setGender(Context context, String gender) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_GENDER, gender).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_AGE = "user_age_ibeauty";
	
	public static String getAge(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_AGE, null);
	}
	
	public static boolean setAge(Context context, String age) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_AGE, age).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_LEVEL = "user_level_ibeauty";
	
	public static String getLevel(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_LEVEL, null);
	}
	
	public static boolean setLevel(Context context, String level) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_LEVEL, level).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_BEAN = "user_bean_ibeauty";
	
	public static String getBean(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_BEAN, null);
	}
	
	public static boolean setBean(Context context, String bean) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_BEAN, bean).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_COUPON = "user_coupon_ibeauty";
	
	public static String getCoupon(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_COUPON, null);
	}
	
	public static boolean setCoupon(Context context, String coupon) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_COUPON, coupon).commit();
		return true;
	}
	private static final String PREFIX_PREF_USER_INVITATION = "user_invitation_ibeauty";
	
	public static String getInvitation(Context context) {
		return getSharedPreferences(context).getString(PREFIX_PREF_USER_INVITATION, null);
	}
	
	public static boolean setInvitation(Context context, String invitation) {
		getSharedPreferences(context).edit().putString(PREFIX_PREF_USER_INVITATION, invitation).commit();
		return true;
	}
	
	/**
	 * A single global key, separate from the per-account auth token that getAuthToken reads.
	 */
	private static final String PREF_TOKEN = "micro_token";
	
	public static String getToken(Context context) {
		return getSharedPreferences(context).getString(PREF_TOKEN, null);
	}
	
	public static boolean setToken(Context context,String pref_token) {
		getSharedPreferences(context).edit().putString(PREF_TOKEN, pref_token).commit();
		return true;
	}
	
	
	/**
	 * Same result as getActiveAccountName.
	 */
	public static String getActiveAccount(Context context) {
		return getActiveAccountName(context);
	}

	/**
	 * The stored name also decides which key the active-account auth-token helpers read and write.
	 */
	public static boolean setActiveAccount(Context context, String accountName) {
		getSharedPreferences(context).edit().putString(PREF_ACTIVE_ACCOUNT, accountName).commit();
		return true;
	}

	/**
	 * Returns null when no active account is set, so callers must check hasActiveAccount first, as
	 * getAuthToken does.
	 */
	private static String makeAccountSpecificPrefKey(Context context, String prefix) {
		if (hasActiveAccount(context)) {
			return makeAccountSpecificPrefKey(getActiveAccountName(context), prefix);
		}

		return null;
	}

	/**
	 * Plain concatenation with no separator: prefix "auth_token_ibeauty" with account "acct1"
	 * gives "auth_token_ibeautyacct1". A null account name yields the prefix followed by "null".
	 */
	private static String makeAccountSpecificPrefKey(String accountName, String prefix) {
		return prefix + accountName;
	}

	private static final String PREFIX_PREF_AUTH_TOKEN = "auth_token_ibeauty";

	/**
	 * Returns null both when no account is active and when that account has no stored token.
	 */
	public static String getAuthToken(Context context) {

		String token = null;

		SharedPreferences sp = getSharedPreferences(context);

		if (hasActiveAccount(context)) {
			// get token to active account
			String accountName = makeAccountSpecificPrefKey(context, PREFIX_PREF_AUTH_TOKEN);
			token = sp.getString(accountName, null);
		}

		return token;
	}

	/**
	 * Writes under the key for the given accountName, whether or not it matches the active
	 * account.
	 */
	public static void setAuthToken(Context context, String accountName, String authToken) {

		SharedPreferences sp = getSharedPreferences(context);
		// set token to user account
		String prefKey = makeAccountSpecificPrefKey(accountName, PREFIX_PREF_AUTH_TOKEN);
		sp.edit().putString(prefKey, authToken).commit();
	}

	/**
	 * Silently does nothing when no account is active.
	 */
	public static void setAuthToken(Context context, String token) {
		if (hasActiveAccount(context)) {
			setAuthToken(context, getActiveAccountName(context), token);
		}
	}

	/**
	 * Passing null to putString removes the active account's token key. As a result, getAuthToken
	 * returns null and hasToken returns false for that account.
	 */
	static void invalidateAuthToken(Context context) {
		setAuthToken(context, null);
	}

	/**
	 * Checks any named account, not only the active one; an empty stored token counts as absent.
	 */
	public static boolean hasToken(Context context, String accountName) {

		SharedPreferences sp = getSharedPreferences(context);
		// get token to user account

		String prefKey = makeAccountSpecificPrefKey(accountName, PREFIX_PREF_AUTH_TOKEN);
		String token = sp.getString(prefKey, null);

		return !TextUtils.isEmpty(token);
	}

	/**
	 * Only clears the stored token; nothing new is fetched here.
	 */
	public static void refreshAuthToken(Context context) {
		invalidateAuthToken(context);
	}

	private static final String PREFIX_PREF_GCM_KEY = "gcm_key_trainee";

	public static void setGcmKey(Context context, String accountName, String key) {

		SharedPreferences sp = getSharedPreferences(context);
		String prefKey = makeAccountSpecificPrefKey(accountName, PREFIX_PREF_GCM_KEY);
		sp.edit().putString(prefKey, key).commit();
	}

	/**
	 * Lazily creates the key: the first call for an account stores a random UUID, and later calls
	 * return that same value.
	 */
	public static String getGcmKey(Context context, String accountName) {
		SharedPreferences sp = getSharedPreferences(context);
		String prefKey = makeAccountSpecificPrefKey(accountName, PREFIX_PREF_GCM_KEY);
		String key = sp.getString(prefKey, null);
		if (TextUtils.isEmpty(key)) {
			key = UUID.randomUUID().toString();
			setGcmKey(context, accountName, key);
		}
		return key;
	}

	/* Masks a GCM key, keeping only its first and last four characters. */
	public static String sanitizeGcmKey(String gcmKey) {
		// Masks the key for display, showing at most its first and last four characters.
		if (gcmKey == null) {
			return "(null)";
		} else if (gcmKey.length() > 8) {
			return gcmKey.substring(0, 4) + "........" + gcmKey.substring(gcmKey.length() - 4);
		} else {
			return "........";
		}
	}

	/**
	 * A null bean is ignored entirely. Fields common to both paths are written first; type then
	 * chooses the account-specific writes.
	 */
	public static void storeUserInfo(Context context, UserModel bean, int type) {

		if (bean != null) {
			setUserId(context, bean.id);
			setUserMobile(context, bean.mobile);
			setLevel(context, bean.userlevel);
			setGender(context, bean.sex);
			setCoupon(context, bean.coupon);
			setUserIcon(context, bean.openid_wx_name);
			setUserIcon(context, bean.head_image);
			setUserBalance(context, bean.balance);
			// Only type 0 sets the active account, here to the mobile number, which the
			// per-account auth-token keys depend on. Any other type records the WX open id instead
			// and leaves the active account unchanged.
			if (type == 0) {
				setActiveAccount(context, bean.mobile);
				setToken(context, bean.token);
				setUserNick(context, bean.nickname);
			} else {
				setUserNick(context, bean.nickname);
				setToken(context, bean.token);
				setUserWXOpen_id(context, bean.openid_wx);
			}
			LogUtils.printLog(bean.toString());
			// After the preferences are written, the same bean is also handed to the app instance
			// for in-memory use.
			MelvitiaApp.getInstance().setUserModel(bean);
		}

	}
}
