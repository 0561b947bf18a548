/*
 * Builds FILE_EXT_MAPPING once, in the static block, by handing each level with its extensions to
 * put. A lookup such as FILE_EXT_MAPPING.get(".pdf") gives 5, and an extension not listed gives
 * null.
 */
package com.jd.surdoc;

import java.util.HashMap;
import java.util.Map;

/**
 * File extensions (with their dot, lower case, as FileInfo's srcExtension) mapped to the level
 * of the file icon's level-list drawable. Level 1 is any other file.
 */
public class Constants {

	private static final int FILE_LEVEL_DOC = 2;
	private static final int FILE_LEVEL_XLS = 3;
	private static final int FILE_LEVEL_PPT = 4;
	private static final int FILE_LEVEL_PDF = 5;
	private static final int FILE_LEVEL_TXT = 6;
	private static final int FILE_LEVEL_IMAGE = 7;
	private static final int FILE_LEVEL_AUDIO = 8;
	private static final int FILE_LEVEL_VIDEO = 9;
	private static final int FILE_LEVEL_ZIP = 10;

	public static final Map<String, Integer> FILE_EXT_MAPPING = new HashMap<String, Integer>();

	static {
		// Keys are lower case and keep their dot, so ".PDF" or "pdf" finds nothing.
		put(FILE_LEVEL_DOC, ".doc", ".docx", ".rtf", ".wps", ".odt");
		put(FILE_LEVEL_XLS, ".xls", ".xlsx", ".csv", ".et", ".ods");
		put(FILE_LEVEL_PPT, ".ppt", ".pptx", ".pps", ".ppsx", ".dps", ".odp");
		put(FILE_LEVEL_PDF, ".pdf");
		put(FILE_LEVEL_TXT, ".txt", ".log", ".xml", ".htm", ".html");
		put(FILE_LEVEL_IMAGE, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".tif", ".tiff");
		put(FILE_LEVEL_AUDIO, ".mp3", ".wav", ".wma", ".amr", ".aac", ".m4a", ".ogg", ".mid");
		put(FILE_LEVEL_VIDEO, ".mp4", ".3gp", ".avi", ".rmvb", ".rm", ".wmv", ".mkv", ".mov", ".flv");
		put(FILE_LEVEL_ZIP, ".zip", ".rar", ".7z", ".gz", ".tar");
	}

	/**
	 * Each extension becomes one key. A later put would overwrite an earlier one, so an extension
	 * listed under two levels would keep the last; each appears only once in the lists above.
	 */
	private static void put(int level, String... extensions) {
		for (String extension : extensions) {
			FILE_EXT_MAPPING.put(extension, level);
		}
	}
}
