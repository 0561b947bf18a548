/*
 * Keeps a local SQLite copy of the document tree: file rows in FILE_INFO, folder rows in
 * FOLDER_INFO, and parent-folder/path pairs in FOLDER_ID_CREATE. All methods share the one
 * writable database opened in the constructor, so closeDB has to come after every other call.
 * Beans are flattened into ContentValues on insert and rebuilt column by column on query, with a
 * Sort object supplying the ORDER BY tail for listings. Batch inserts run inside one transaction,
 * while single inserts, updates and deletes each run on their own.
 */
package com.jd.surdoc.dmv.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.services.db.DBHelper;
import com.jd.util.SurdocLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseValueOf")
public class DMVDAO {
	private final String TAG = "DMVDAO";

	/**
	 * Opened once in the constructor, used by every method and closed only by closeDB.
	 */
	private SQLiteDatabase db;

	private DBHelper helper=null;

	/**
	 * Table names are instance constants spliced directly into the SQL strings below, so renaming
	 * one must match the schema DBHelper creates.
	 */
	public final String FILE_INFO_TABLE_NAME = "FILE_INFO";

	public final String FOLDER_INFO_TABLE_NAME = "FOLDER_INFO";

	public final String FOLDER_ID_CREATE_NAME = "FOLDER_ID_CREATE";

	/**
	 * Opens the database immediately, so constructing the DAO does disk work on the calling
	 * thread.
	 */
	public DMVDAO(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void addFile(FileInfo fileInfo) {
		ContentValues values=new ContentValues();
		values.put("PAGE_COUNT", fileInfo.getPageCount());
		values.put("DOC_NAME", fileInfo.getDocName());
		// DOC_NAME_CODE receives the same name as DOC_NAME; only updateFileName changes DOC_NAME
		// later, so the two can differ after a rename.
		values.put("DOC_NAME_CODE", fileInfo.getDocName());
		values.put("CREATE_TIME", fileInfo.getUTCCreateTimeStr());
		values.put("MODIFY_TIME", fileInfo.getUTCModifyTimeStr());
		// A null extension is stored as an empty string, which is what queryFileByFolderIdFileName
		// must be given to find such a file, since = never matches NULL.
		values.put("FILE_EXTENSION",fileInfo.getSrcExtension()==null?"":fileInfo.getSrcExtension());
		values.put("HAS_LAYOUT", fileInfo.getHasLayout());
		values.put("IS_START", fileInfo.getStar());
		values.put("FILE_SIZE", fileInfo.getSize());
		values.put("FILE_CREATOR", fileInfo.getCreator());
		values.put("FILE_M_SIZE", fileInfo.getMysize());
		values.put("DOC_ID", fileInfo.getDocId());
		values.put("FULL_PATH_ID", fileInfo.getAllParentid());
		values.put("DOWNLOADABLE", fileInfo.getCanBeDownload());
		values.put("HAS_SOURCE", fileInfo.getHasSource());
		values.put("CANELEDABLE", fileInfo.getIsCanceledState());
		values.put("IMAGE_TYPE", fileInfo.getGif());
		values.put("CONVERABLE", fileInfo.getDocState());
		values.put("READABLE", fileInfo.getReadState());
		values.put("HAS_CHANGED", fileInfo.getSrcHasType());
		values.put("METAV", fileInfo.getMetaV());
		values.put("DIR_ID", fileInfo.getDirId());
		// PERMISSION starts at 39, is replaced by 36 when getBelongThird is "1", and may then gain
		// bit 0x10: 39 | 0x10 = 55 and 36 | 0x10 = 52.
		values.put("PERMISSION",39);
		if("1".equals(fileInfo.getBelongThird())){
			values.put("PERMISSION",36);
		}
		// The bit is added only when hasLayout is non-null and true, readState is neither "1" nor
		// "2", and the device runs API 14 or later; the null check avoids unboxing a null Boolean.
		if(fileInfo.getHasLayout()!= null && fileInfo.getHasLayout()){
			if(!"1".equals(fileInfo.getReadState()) && !"2".equals(fileInfo.getReadState())){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					values.put("PERMISSION",values.getAsInteger("PERMISSION")| 0x10);
				}
			}
		}
		// insert reports a failed row by returning -1, which is ignored here, rather than by
		// throwing.
		db.insert(FILE_INFO_TABLE_NAME, null, values);
	}

	/**
	 * Inserts all files in one transaction so the batch is written together; if anything throws,
	 * the exception is only logged, setTransactionSuccessful is skipped and endTransaction rolls
	 * back every row of the batch, with no signal to the caller.
	 */
	public void addFiles(List<FileInfo> fileInfos) {
		db.beginTransaction();
		try {
			for (FileInfo fileInfo : fileInfos) {
				addFile(fileInfo);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			SurdocLog.e(TAG, e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same transactional pattern as addFiles, also logging each folder's id and name as it is
	 * stored.
	 */
	public void addFolders(List<FolderInfo> folderInfos) {
		db.beginTransaction();
		try {
			for (FolderInfo folderInfo : folderInfos) {
				addFolder(folderInfo);
				SurdocLog.f("BACK", "存入文件夹&ID:"+folderInfo.getDirId()+"&Name:"+folderInfo.getDirName());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			SurdocLog.e(TAG, e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	public void addFolder(FolderInfo folderInfo) {
		// FOLDER_INFO (DIR_ID, DIR_NAME, FULL_PATH_ID,
		// DOWNLOADABLE, EMAILABLE,FILE_SIZE, IMAGE_TYPE,
		// HAS_SOURCE,IS_START, CREATE_TIME,MODIFY_TIME, MODIFY_TIME_LONG, PATH_ID, PERMISSION)
		ContentValues values=new ContentValues();
		values.put("DIR_ID", folderInfo.getDirId());
		values.put("DIR_NAME", folderInfo.getDirName());
		values.put("FULL_PATH_ID", folderInfo.getAllParentid());
		values.put("DOWNLOADABLE", folderInfo.getCanBeDownload());
		values.put("EMAILABLE", folderInfo.getCanBeEmailed());
		values.put("FILE_SIZE", folderInfo.getFilesize());
		values.put("IMAGE_TYPE", folderInfo.getGif());
		values.put("HAS_SOURCE", folderInfo.getHasSource());
		values.put("IS_START", folderInfo.getStar());
		values.put("CREATE_TIME", folderInfo.getUTCCreateTimeStr());
		values.put("MODIFY_TIME", folderInfo.getUTCModifyTimeStr());
		values.put("MODIFY_TIME_LONG", folderInfo.getTmodifyTime());
		values.put("PATH_ID", folderInfo.getParentid());
		// PERMISSION is 3 by default, 2 when getIsThird is "1", and 0 when getBelongThird is "1";
		// the belongThird check runs last, so a folder with both flags set ends up with 0.
		values.put("PERMISSION",3);
		if("1".equals(folderInfo.getIsThird())){
			values.put("PERMISSION",2);
		}
		if("1".equals(folderInfo.getBelongThird())){
			values.put("PERMISSION",0);
		}
		db.insert(FOLDER_INFO_TABLE_NAME, null, values);
	}

	/**
	 * Records which parent folder id a local/remote path pair belongs to; queryFolderIdFromCreate
	 * reads these rows back by either path. Nothing here prevents duplicate rows for the same
	 * paths.
	 */
	public void addParentId(String ParentId,String file_local_path,String file_remote_path){
		ContentValues values=new ContentValues();
		values.put("PARENT_FOLDER_ID", ParentId);
		values.put("LOCAL_FILE_PATH", file_local_path);
		values.put("REMOTE_FILE_PATH", file_remote_path);
		db.insert(FOLDER_ID_CREATE_NAME, null, values);
	}

	/**
	 * Changes only DOC_NAME on rows with this DOC_ID; DOC_NAME_CODE keeps the name given at
	 * insert.
	 */
	public void updateFileName(FileInfo fileInfo) {
		ContentValues cv = new ContentValues();
		cv.put("DOC_NAME", fileInfo.getDocName());
		db.update(FILE_INFO_TABLE_NAME, cv, "DOC_ID = ?",new String[] { fileInfo.getDocId() });
	}

	/**
	 * Overwrites only the METAV column of the matching file row; nothing changes if the id is
	 * unknown.
	 */
	public void updateFileSvgState(String docID, String metaV) {
		ContentValues cv = new ContentValues();
		cv.put("METAV", metaV);
		db.update(FILE_INFO_TABLE_NAME, cv, "DOC_ID = ?",
				new String[] { docID });
	}

	public void updateFolderName(FolderInfo folderInfo) {
		ContentValues cv = new ContentValues();
		cv.put("DIR_NAME", folderInfo.getDirName());
		db.update(FOLDER_INFO_TABLE_NAME, cv, "DIR_ID = ?",new String[] { folderInfo.getDirId() });
	}

	/**
	 * Refreshes the size and both modification-time columns, leaving name, path and permission as
	 * inserted.
	 */
	public void updateFolderInfo(FolderInfo folderInfo) {
		ContentValues cv = new ContentValues();
		cv.put("FILE_SIZE", folderInfo.getFilesize());
		cv.put("MODIFY_TIME", folderInfo.getUTCModifyTimeStr());
		cv.put("MODIFY_TIME_LONG", folderInfo.getTmodifyTime());
		db.update(FOLDER_INFO_TABLE_NAME, cv, "DIR_ID = ?",
				new String[] { folderInfo.getDirId() });
	}

	public void deleteFile(String id) {
		db.delete(FILE_INFO_TABLE_NAME, "DOC_ID= ?", new String[] { id });
	}

	public void deleteDir(String id) {
		db.delete(FOLDER_INFO_TABLE_NAME, "DIR_ID= ?", new String[] { id });
	}

	/**
	 * Removes only files whose DIR_ID equals id, i.e. the direct contents of one folder, and logs
	 * how many rows went.
	 */
	public void deleteFileByFullPathId(String id) {
		int row = db
				.delete(FILE_INFO_TABLE_NAME, "DIR_ID= ?", new String[] { id });
		SurdocLog.i(TAG, "deleteFileByFullPathId row: " + row);
	}

	/**
	 * Removes folders whose PATH_ID equals id, the direct subfolders, without touching their
	 * nested contents.
	 */
	public void deleteDirByFullPathId(String id) {
		int row = db.delete(FOLDER_INFO_TABLE_NAME, "PATH_ID= ?",
				new String[] { id });
		SurdocLog.i(TAG, "deleteDirByFullPathId row: " + row);
	}
	
	/**
	 * Prefix match on FULL_PATH_ID: with id "X", every file and folder whose stored path is "X"
	 * followed by anything is deleted, reaching nested levels the two methods above do not.
	 */
	public void clearDirLikeFullPathId(String id){
		int row = db.delete(FILE_INFO_TABLE_NAME, "FULL_PATH_ID like ?",
				new String[] { id+"%" });
		SurdocLog.i(TAG, "deleteFileByFullPathId row: " + row);
		row = db.delete(FOLDER_INFO_TABLE_NAME, "FULL_PATH_ID like ?",
				new String[] { id+"%" });
		SurdocLog.i(TAG, "deleteDirByFullPathId row: " + row);
	}

	/**
	 * Empties all three tables; each delete runs on its own, not in one transaction.
	 */
	public void deleteAll() {
		deleteAllDir();
		deleteAllFile();
		deleteAllCreateId();
	}
	
	public void deleteAllDir(){
		db.delete(FOLDER_INFO_TABLE_NAME, null, null);
	}

	public void deleteAllFile(){
		db.delete(FILE_INFO_TABLE_NAME, null, null);
	}
	
	public void deleteAllCreateId() {
		db.delete(FOLDER_ID_CREATE_NAME, null, null);
	}
	
	/**
	 * Counts direct subfolders by running the full select and taking the cursor's row count;
	 * returns 0 when none match.
	 */
	public int getFolderCount(String fullPath) {
		SurdocLog.i(TAG, "getFolderCount start----");
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT * FROM " + FOLDER_INFO_TABLE_NAME
				+ " where PATH_ID=? ");
		Cursor c = db.rawQuery(queryString.toString(),new String[] { fullPath });
		int count =c.getCount();
		c.close();
		SurdocLog.i(TAG, "getFolderCount end----");
		return count;
	}
	
	/**
	 * Lists direct subfolders (PATH_ID match) in the order Sort builds, whose clause is
	 * concatenated after the bound parameter; the list is empty, not null, when nothing matches.
	 */
	public List<FolderInfo> queryFolderBydFullPath(String fullPath, Sort sort) {
		List<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
		List<String> arg = new ArrayList<String>();
		arg.add(fullPath);

		String s = sort.toSortFolderString();
		SurdocLog.i(TAG, "queryFolderBydFullPath start----");
		Cursor c = db.rawQuery("SELECT * FROM " + FOLDER_INFO_TABLE_NAME
				+ " where PATH_ID=? " + s, arg.toArray(new String[0]));
		while (c.moveToNext()) {
			FolderInfo folderInfo = new FolderInfo();

			folderInfo.setDirId(c.getString(c.getColumnIndex("DIR_ID")));
			folderInfo.setDirName(c.getString(c.getColumnIndex("DIR_NAME")));
			folderInfo.setAllParentid(c.getString(c
					.getColumnIndex("FULL_PATH_ID")));
			folderInfo.setCanBeDownload(c.getString(c
					.getColumnIndex("DOWNLOADABLE")));
			folderInfo.setGif(c.getString(c.getColumnIndex("IMAGE_TYPE")));
			folderInfo
					.setHasSource(c.getString(c.getColumnIndex("HAS_SOURCE")));

			// EMAILABLE is read as an integer and any positive value becomes true.
			folderInfo.setCanBeEmailed(c.getInt(c.getColumnIndex("EMAILABLE")) > 0 ? true
					: false);
			folderInfo.setFilesize(c.getInt(c.getColumnIndex("FILE_SIZE")));
			folderInfo.setStar(c.getString(c.getColumnIndex("IS_START")));
			folderInfo.setUTCCreateTimeStr(c.getString(c
					.getColumnIndex("CREATE_TIME")));
			folderInfo.setUTCModifyTimeStr(c.getString(c
					.getColumnIndex("MODIFY_TIME")));
			folderInfo.setTmodifyTime(c.getString(c
					.getColumnIndex("MODIFY_TIME_LONG")));
			folderInfo.setPermission(c.getInt((c
					.getColumnIndex("PERMISSION"))));
			folderInfo.setParentid(c.getString(c.getColumnIndex("PATH_ID")));
			folderInfos.add(folderInfo);
		}
		c.close();
		SurdocLog.i(TAG, "queryFolderBydFullPath end----");
		return folderInfos;
	}

	/**
	 * Lists files whose DIR_ID is the given id, ordered by toSortFileString, so a PAGES sort is
	 * honoured here though not for folders.
	 */
	public List<FileInfo> queryFileBydFullPath(String fullPath, Sort sort) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		List<String> arg = new ArrayList<String>();
		arg.add(fullPath);
		String s=sort.toSortFileString();
		SurdocLog.i(TAG, "queryFileBydFullPath start----");
		Cursor c = db.rawQuery("SELECT * FROM " + FILE_INFO_TABLE_NAME
				+ " where DIR_ID=? " + s,
				arg.toArray(new String[0]));
		while (c.moveToNext()) {
			FileInfo fileInfo = new FileInfo();

			fileInfo.setDocId(c.getString(c.getColumnIndex("DOC_ID")));
			fileInfo.setDocName(c.getString(c.getColumnIndex("DOC_NAME")));
			fileInfo.setDocNameCode(c.getString(c
					.getColumnIndex("DOC_NAME_CODE")));
			fileInfo.setDocState(c.getString(c.getColumnIndex("CONVERABLE")));
			// Flag columns are read with getInt and any value above 0 becomes true.
			fileInfo.setHasLayout(c.getInt(c.getColumnIndex("HAS_LAYOUT")) > 0 ? true
					: false);
			fileInfo.setAllParentid(c.getString(c
					.getColumnIndex("FULL_PATH_ID")));
			fileInfo.setCanBeDownload(c.getInt(c
					.getColumnIndex("DOWNLOADABLE")) > 0 ? true : false);
			fileInfo.setCreator(c.getString(c.getColumnIndex("FILE_CREATOR")));

			fileInfo.setGif(c.getString(c.getColumnIndex("IMAGE_TYPE")));
			fileInfo.setHasSource(c.getInt(c.getColumnIndex("HAS_SOURCE")) > 0 ? true
					: false);

			fileInfo.setIsCanceledState(c.getString(c
					.getColumnIndex("CANELEDABLE")));
			fileInfo.setMysize(c.getString(c.getColumnIndex("FILE_M_SIZE")));
			fileInfo.setPageCount(c.getInt(c.getColumnIndex("PAGE_COUNT")));
			fileInfo.setReadState(c.getString(c.getColumnIndex("READABLE")));
			fileInfo.setSize(c.getString(c.getColumnIndex("FILE_SIZE")));
			String ext=c.getString(c.getColumnIndex("FILE_EXTENSION"));
			// Null extensions come back as empty strings, matching how addFile stores them.
			fileInfo.setSrcExtension((ext==null ?"":ext));
			fileInfo.setSrcHasType(c.getString(c.getColumnIndex("HAS_CHANGED")));
			fileInfo.setStar(c.getString(c.getColumnIndex("IS_START")));

			fileInfo.setUTCCreateTimeStr(c.getString(c
					.getColumnIndex("CREATE_TIME")));
			fileInfo.setUTCModifyTimeStr(c.getString(c
					.getColumnIndex("MODIFY_TIME")));
			fileInfo.setPermission(c.getInt((c
							.getColumnIndex("PERMISSION"))));
			fileInfo.setMetaV(c.getString(c.getColumnIndex("METAV")));
			fileInfo.setDirId(c.getString(c.getColumnIndex("DIR_ID")));

			fileInfos.add(fileInfo);
		}
		c.close();
		SurdocLog.i(TAG, "queryFileBydFullPath end----");
		return fileInfos;
	}

	/**
	 * Returns null when no folder has this DIR_ID; if several rows match, each overwrites the
	 * previous and the final one is returned.
	 */
	public FolderInfo queryFolderByDirId(String dirId) {
		FolderInfo folderInfo = null;
		StringBuilder queryString = new StringBuilder();
		List<String> arg = new ArrayList<String>();
		arg.add(dirId);
		queryString.append("SELECT * FROM " + FOLDER_INFO_TABLE_NAME
				+ " where DIR_ID= ?");
		Cursor c = db.rawQuery(queryString.toString(),
				arg.toArray(new String[0]));
		while (c.moveToNext()) {
			folderInfo = new FolderInfo();

			folderInfo.setDirId(c.getString(c.getColumnIndex("DIR_ID")));
			folderInfo.setDirName(c.getString(c.getColumnIndex("DIR_NAME")));
			folderInfo.setAllParentid(c.getString(c
					.getColumnIndex("FULL_PATH_ID")));
			folderInfo.setCanBeDownload(c.getString(c
					.getColumnIndex("DOWNLOADABLE")));
			folderInfo.setGif(c.getString(c.getColumnIndex("IMAGE_TYPE")));
			folderInfo
					.setHasSource(c.getString(c.getColumnIndex("HAS_SOURCE")));

			folderInfo.setCanBeEmailed(c.getInt(c.getColumnIndex("EMAILABLE")) > 0 ? true
					: false);
			folderInfo.setFilesize(c.getInt(c.getColumnIndex("FILE_SIZE")));
			folderInfo.setStar(c.getString(c.getColumnIndex("IS_START")));
			folderInfo.setUTCCreateTimeStr(c.getString(c
					.getColumnIndex("CREATE_TIME")));
			folderInfo.setUTCModifyTimeStr(c.getString(c
					.getColumnIndex("MODIFY_TIME")));
			folderInfo.setTmodifyTime(c.getString(c
					.getColumnIndex("MODIFY_TIME_LONG")));
			folderInfo.setParentid(c.getString(c.getColumnIndex("PATH_ID")));
			folderInfo.setPermission(c.getInt((c
					.getColumnIndex("PERMISSION"))));
		}
		c.close();
		return folderInfo;
	}

	/**
	 * Exact match on folder, name and extension; pass "" for files stored without an extension.
	 */
	public List<FileInfo> queryFileByFolderIdFileName(String folder_Id,
			String file_name, String file_ex) {
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		StringBuilder queryString = new StringBuilder();
		List<String> arg = new ArrayList<String>();
		arg.add(folder_Id);
		arg.add(file_name);
		arg.add(file_ex);
		queryString.append("SELECT * FROM " + FILE_INFO_TABLE_NAME
				+ " where DIR_ID=?  and DOC_NAME=?  and FILE_EXTENSION=? ");
		Cursor c = db.rawQuery(queryString.toString(),
				arg.toArray(new String[0]));
		while (c.moveToNext()) {
			FileInfo fileInfo = new FileInfo();

			fileInfo.setDocId(c.getString(c.getColumnIndex("DOC_ID")));
			fileInfo.setDocName(c.getString(c.getColumnIndex("DOC_NAME")));
			fileInfo.setDocNameCode(c.getString(c
					.getColumnIndex("DOC_NAME_CODE")));
			fileInfo.setDocState(c.getString(c.getColumnIndex("CONVERABLE")));
			fileInfo.setHasLayout(c.getInt(c.getColumnIndex("HAS_LAYOUT")) > 0 ? true
					: false);
			fileInfo.setAllParentid(c.getString(c
					.getColumnIndex("FULL_PATH_ID")));
			fileInfo.setCanBeDownload(c.getInt(c
					.getColumnIndex("DOWNLOADABLE")) > 0 ? true : false);
			fileInfo.setCreator(c.getString(c.getColumnIndex("FILE_CREATOR")));

			fileInfo.setGif(c.getString(c.getColumnIndex("IMAGE_TYPE")));
			fileInfo.setHasSource(c.getInt(c.getColumnIndex("HAS_SOURCE")) > 0 ? true
					: false);

			fileInfo.setIsCanceledState(c.getString(c
					.getColumnIndex("CANELEDABLE")));
			fileInfo.setMysize(c.getString(c.getColumnIndex("FILE_M_SIZE")));
			fileInfo.setPageCount(c.getInt(c.getColumnIndex("PAGE_COUNT")));
			fileInfo.setReadState(c.getString(c.getColumnIndex("READABLE")));
			fileInfo.setSize(c.getString(c.getColumnIndex("FILE_SIZE")));
			String ext=c.getString(c.getColumnIndex("FILE_EXTENSION"));
			fileInfo.setSrcExtension((ext==null ?"":ext));
			fileInfo.setSrcHasType(c.getString(c.getColumnIndex("HAS_CHANGED")));
			fileInfo.setStar(c.getString(c.getColumnIndex("IS_START")));

			fileInfo.setUTCCreateTimeStr(c.getString(c
					.getColumnIndex("CREATE_TIME")));
			fileInfo.setUTCModifyTimeStr(c.getString(c
					.getColumnIndex("MODIFY_TIME")));

			fileInfo.setPermission(c.getInt((c
					.getColumnIndex("PERMISSION"))));
			fileInfo.setMetaV(c.getString(c.getColumnIndex("METAV")));
			fileInfo.setDirId(c.getString(c.getColumnIndex("DIR_ID")));

			fileInfos.add(fileInfo);
		}
		c.close();
		return fileInfos;
	}

	/**
	 * Returns the parent folder ids recorded by addParentId for rows matching either the local or
	 * the remote path, possibly with repeats.
	 */
	public List<String> queryFolderIdFromCreate(String file_Path,
			String file_remote_path) {
		List<String> folderIds = new ArrayList<String>();
		StringBuilder queryString = new StringBuilder();
		List<String> arg = new ArrayList<String>();
		arg.add(file_Path);
		arg.add(file_remote_path);
		queryString.append("SELECT * FROM " + FOLDER_ID_CREATE_NAME
				+ " where LOCAL_FILE_PATH= ? or REMOTE_FILE_PATH= ?");
		
		Cursor c = db.rawQuery(queryString.toString(),
				arg.toArray(new String[0]));
		while (c.moveToNext()) {
			folderIds.add(c.getString(c.getColumnIndex("PARENT_FOLDER_ID")));
		}
		c.close();
		return folderIds;
	}
	
	/**
	 * Looks up folder ids by exact name within one parent; a list is returned because nothing here
	 * stops two folders in one parent sharing a name.
	 */
	public List<String> queryFolderId(String folder_name,String path_id) {
		List<String> folderIds = new ArrayList<String>();
		StringBuilder queryString = new StringBuilder();
		List<String> arg = new ArrayList<String>();
		arg.add(folder_name);
		arg.add(path_id);
		queryString.append("SELECT * FROM " + FOLDER_INFO_TABLE_NAME
				+ " where DIR_NAME= ? and PATH_ID= ?");
		Cursor c = db.rawQuery(queryString.toString(),
				arg.toArray(new String[0]));
		while (c.moveToNext()) {
			folderIds.add(c.getString(c.getColumnIndex("DIR_ID")));
		}
		c.close();
		return folderIds;
	}
	
	/**
	 * close database
	 */
	public void closeDB() {
		// After this every other method on the instance fails, since they all use this one handle.
		db.close();
	}
}
