/*
 * Counts backed-up files per kind and records when the latest camera backup (videos, photos,
 * records) and automatic backup (audios, others) happened. Each add method increments one counter
 * and stamps the time for its group; clear resets the counters only.
 */
package com.jd.surdoc.sync;

public class StatisticInfo implements Cloneable {
	private int videos;
	private int photos;
	private int records;
	private int audios;
	private int others;
	
	/**
	 * Both times start at construction, so a fresh object reports the current time before any
	 * backup.
	 */
	private long cameraBackupLastTime = System.currentTimeMillis();
	private long autoBackupLastTime = System.currentTimeMillis();

	public int getVideos() {
		return videos;
	}

	public int getPhotos() {
		return photos;
	}

	public int getRecords() {
		return records;
	}

	public int getAudios() {
		return audios;
	}

	public int getOthers() {
		return others;
	}

	public void addVideos() {
		cameraBackupLastTime = System.currentTimeMillis();
		videos++;
	}

	public void addPhotos() {
		cameraBackupLastTime = System.currentTimeMillis();
		photos++;
	}

	public void addRecords() {
		cameraBackupLastTime = System.currentTimeMillis();
		records++;
	}

	public void addAudios() {
		autoBackupLastTime = System.currentTimeMillis();
		audios++;
	}

	public void addOthers() {
		autoBackupLastTime = System.currentTimeMillis();
		others++;
	}

	public long getCameraBackupLastTime(){
		return cameraBackupLastTime;
	}
	
	public long getAutoBackupLastTime(){
		return autoBackupLastTime;
	}
	
	public int sum(){
		return videos+photos+records+audios+others;
	}

	public void clear() {
		videos = 0;
		photos = 0;
		records = 0;
		audios = 0;
		others = 0;		
	}
	
	/**
	 * Object.clone copies the fields; since they are all primitives, the copy's counters change
	 * independently of the original's.
	 */
	@Override
	public Object clone()throws CloneNotSupportedException {
		return super.clone();
	}
	
}
