/*
 * Mutable holder that is filled through setters and read back through getters. No field is checked
 * or derived, so a title row leaves the file fields at their defaults of null and 0.
 */
package com.jd.surdoc.dmv.ui;

import java.io.File;

/**
 * One row of the upload list: a section title, or a file with its task's status and progress.
 */
public class UpdateAdapterItem {
	private boolean title;
	private int itemType;
	private File file;
	private int status;
	private String completeTime;
	private int progress;
	/**
	 * Index of the task this row stands for, exactly as the caller set it; it is 0 until set.
	 */
	private int taskIndex;

	public void setTitle(boolean title) {
		this.title = title;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTaskIndex() {
		return taskIndex;
	}

	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}
}
