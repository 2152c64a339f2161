package com.melvitia.micro.utils;

import com.melvitia.micro.MelvitiaApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's own files (the cart) and picked pictures.
 */
public class FileUtils {

	/** The full path of {@code name} (e.g. "/12") in the app's files directory. */
	public static String createFilePath(String name) {
		return MelvitiaApp.getInstance().getAppFileDir().getAbsolutePath() + name;
	}

	public static File getFile(String path) {
		return new File(path);
	}

	public static void writeFile(byte[] data, File file) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
