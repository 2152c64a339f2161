/*
 * Static logging helpers that build Android log tags of at most 23 characters and forward messages
 * to android.util.Log. Every wrapper drops null text. Debug output is also gated by
 * Log.isLoggable, and the verbose wrappers discard everything. printLog works apart from Log: when
 * DEGUG is true it appends a timestamped message, with an optional stack trace, to a per-day text
 * file under ConstData.BASE_PATH + "log/".
 */
package com.melvitia.micro.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.melvitia.libary.util.DateUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class LogUtils {
	/**
	 * Only printLog checks this flag; the Log wrappers ignore it.
	 */
	public static boolean DEGUG = true;
	private static final String LOG_PREFIX = "iosched_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	/**
	 * Android's tag length limit; Log.isLoggable can reject longer tags on older releases.
	 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * 生成标签
	 */
	public static String makeLogTag(String str) {
		// The prefix takes 8 characters, leaving 15. A 20-character name is cut to its first 14,
		// giving a 22-character tag, while a 15-character name is kept whole, giving 23.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX
					+ str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}
		return LOG_PREFIX + str;
	}

	/**
	 * 生成标签
	 */
	public static String makeLogTag(Class cls) {
		// Uses getSimpleName, which is empty for anonymous classes, so those get the bare prefix
		// as their tag.
		return makeLogTag(cls.getSimpleName());
	}

	/**
	 * 打印debug
	 */
	public static void LOGD(final String tag, String text) {
		// isLoggable defaults to INFO, so debug lines appear only when the tag's level has been
		// raised.
		if (Log.isLoggable(tag, Log.DEBUG) && text != null)
			Log.d(tag, text);
	}

	public static void LOGD(final String tag, String text, Throwable cause) {
		if (Log.isLoggable(tag, Log.DEBUG) && text != null)
			Log.d(tag, text, cause);
	}

	/**
	 * Both verbose overloads have empty bodies, so verbose messages are discarded.
	 */
	public static void LOGV(final String tag, String text) {
	}

	public static void LOGV(final String tag, String text, final Throwable cause) {
	}

	/**
	 * The info, warn and error wrappers filter only null text and skip the isLoggable check.
	 */
	public static void LOGI(final String tag, String text) {
		if (text != null)
			Log.i(tag, text);
	}

	public static void LOGI(final String tag, String text, final Throwable cause) {
		if (text != null)
			Log.i(tag, text, cause);
	}

	public static void LOGW(final String tag, String text) {
		if (text != null)
			Log.w(tag, text);
	}

	public static void LOGW(final String tag, String text, final Throwable cause) {
		if (text != null)
			Log.w(tag, text, cause);
	}

	public static void LOGE(final String tag, String text) {
		if (text != null)
			Log.e(tag, text);
	}

	public static void LOGE(final String tag, String text, final Throwable cause) {
		if (text != null)
			Log.e(tag, text, cause);
	}

	/** 将日志写入文件 */
	public static void printLog(String message) {
		printLog(message, null);
	}

	/** 将日志写入文件 */
	public static void printLog(String message, Throwable cause) {
		if (!DEGUG)
			return;
		// Each entry starts with the current time from DateUtil, then CRLF, then the message.
		message = new StringBuilder().append(DateUtil.formatNow()).append("\r\n").append(message).toString();
		if (cause != null) {
			StringWriter sw = new StringWriter();
			// The stack trace is appended directly after the message text, with no separator.
			cause.printStackTrace(new PrintWriter(sw, true));
			message += sw.toString();
		}
		Calendar calendar = Calendar.getInstance();
		// One file per local day, named by the yyyy-MM-dd pattern plus ".txt".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String filename = new String(sdf.format(calendar.getTime()) + ".txt");// 新建文件名
		File file = new File(ConstData.BASE_PATH + "log/");
		// mkdir creates only the last directory level; any missing parents are created by mkdirs
		// further down.
		if (!file.exists())
			file.mkdir();// 目录建立
		String path = ConstData.BASE_PATH + "log/" + filename;
		message += "\r\n";
		try {
			File f = new File(path);
			if (!f.exists()) {
				Log.d("TestFile", "Create the file:" + path);
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			// In "rwd" mode each write of content goes synchronously to storage. Seeking to the
			// current length makes this an append, and getBytes uses the platform default charset.
			try (RandomAccessFile raf = new RandomAccessFile(f, "rwd")) {
				raf.seek(f.length());
				raf.write(message.getBytes());
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so callers never see an exception.
			Log.e("TestFile", "Error on write File:" + e);
		}
	}

}
