/*
 * A File that reports its name as its last-modified time plus the original extension, while its
 * path still points to the real file.
 */
package com.jd.surdoc.sync;

import com.jd.util.FileUtil;
import com.jd.util.StringUtil;

import java.io.File;

public class BackupFile extends File {
	
	private static final long serialVersionUID = -8849889094539984292L;

	public BackupFile(File dir, String filename){
		super(dir,filename);
	}
	
	/**
	 * E.g. "clip.mp4" reads as "yyyy-MM-dd HH.mm.ss.mp4" filled from lastModified(); a null
	 * extension adds no dot.
	 */
	@Override
	public String getName(){
		String extension = FileUtil.getExtension(super.getName(), null);
		return StringUtil.date2Str(this.lastModified(), "yyyy-MM-dd HH.mm.ss")+(extension==null?"":("."+extension));
	}
	
}
