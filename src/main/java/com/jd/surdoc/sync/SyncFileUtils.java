/*
 * Two static helpers for the sync tasks. One computes an MD5 digest of a file's content; the other
 * turns a millisecond time into the server's UTC string through StringUtil.localDate2utc.
 */
package com.jd.surdoc.sync;

import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The sync tasks' file digest and time strings.
 */
public class SyncFileUtils {

	/**
	 * The file's MD5 as 32 lower-case hex characters, or null when the file cannot be read.
	 */
	public static String calculateDigest(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reading in 64 KiB chunks hashes large files without holding them in memory.
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				md.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// b & 0xff turns the signed byte into 0..255 before formatting, so byte -1 prints
				// as ff and byte 10 as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null file or a missing MD5 provider, is logged and reported
			// as null.
			SurdocLog.e("SyncFileUtils", "digest of " + file + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure on close is ignored, so it cannot replace the digest already
					// returned.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The time in milliseconds as the server's UTC string, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getUTCTimeString(long time) {
		return StringUtil.localDate2utc(time);
	}
}
