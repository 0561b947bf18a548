/*
 * Defines and migrates the app's local SQLite store through the platform's SQLiteOpenHelper. The
 * public column-name constants let other code name the same columns that the DDL here uses.
 * onCreate builds the FILE_INFO, FOLDER_INFO and FOLDER_ID_CREATE tables for a new database file.
 * onUpgrade brings older files up to version 6 step by step. The Context passed in is kept so that
 * one upgrade step can reset a stored LSMT value through the service container. isColumnExist
 * searches a table's recorded CREATE text for a column name.
 */
package com.jd.surdoc.services.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.surdoc.services.ServiceContainer;

/**
 * DBHelper
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "surdoc.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * PATH_ID
     */
    public final static String PATH_ID = "PATH_ID";    
    /**
     * PAGE_COUNT
     */
    public final static String PAGE_COUNT = "PAGE_COUNT";
    /**
     * DOC_NAME
     */
    public final static String DOC_NAME = "DOC_NAME";
    /**
     * DOC_NAME_CODE
     */
    public final static String DOC_NAME_CODE = "DOC_NAME_CODE";
    /**
     * CREATE_TIME
     */
    public final static String CREATE_TIME = "CREATE_TIME";
    /**
     * MODIFY_TIME
     */
    public final static String MODIFY_TIME = "MODIFY_TIME";
    /**
     * FILE_EXTENSION
     */
    public final static String FILE_EXTENSION = "FILE_EXTENSION";
    /**
     * HAS_LAYOUT
     */
    public final static String HAS_LAYOUT = "HAS_LAYOUT";
    /**
     * IS_START
     */
    public final static String IS_START = "IS_START";
    /**
     * FILE_SIZE
     */
    public final static String FILE_SIZE = "FILE_SIZE";
    /**
     * FILE_CREATOR
     */
    public final static String FILE_CREATOR = "FILE_CREATOR";
    /**
     * FILE_M_SIZE
     */
    public final static String FILE_M_SIZE = "FILE_M_SIZE";
    /**
     * DOC_ID
     */
    public final static String DOC_ID = "DOC_ID";
    /**
     * FULL_PATH_ID
     */
    public final static String FULL_PATH_ID = "FULL_PATH_ID";
    /**
     * DOWNLOADABLE
     */
    public final static String DOWNLOADABLE = "DOWNLOADABLE";
    /**
     * HAS_SOURCE
     */
    public final static String HAS_SOURCE = "HAS_SOURCE";
    /**
     * CANELEDABLE
     */
    public final static String CANELEDABLE = "CANELEDABLE";
    /**
     * ICON_TYPE
     */
    public final static String ICON_TYPE = "IMAGE_TYPE";
    /**
     * PARENT_FOLDER_ID
     */
    public final static String PARENT_FOLDER_ID = "PARENT_FOLDER_ID";
    /**
     * LOCAL_FILE_PATH
     */
    public final static String LOCAL_FILE_PATH = "LOCAL_FILE_PATH";
    /**
     * REMOTE_FILE_PATH
     */
    public final static String REMOTE_FILE_PATH = "REMOTE_FILE_PATH";  
    /**
     * DIR_ID
     */
    public final static String DIR_ID = "DIR_ID";
    /**
     * DIR_NAME
     */
    public final static String DIR_NAME = "DIR_NAME";
    /**
     * EMAILABLE
     */
    public final static String EMAILABLE = "EMAILABLE";    
    /**
     * CONVERABLE
     */
    public final static String CONVERABLE = "CONVERABLE";
    /**
     * READABLE
     */
    public final static String READABLE = "READABLE";
    /**
     * HAS_CHANGED 文件是否修改
     */
    public final static String HAS_CHANGED = "HAS_CHANGED";
    /**
     * MODIFY_TIME_LONG
     */
    public final static String MODIFY_TIME_LONG = "MODIFY_TIME_LONG";  
    /**
     * LSMT
     */
    public final static String LSMT = "LSMT";    
    
    /**
     * Column present in both FILE_INFO and FOLDER_INFO; stores at version 2 or earlier receive it
     * through onUpgrade.
     */
    public final static String PERMISSION = "PERMISSION";  
    
    /**
     * Column only in FILE_INFO; stores at version 3 or earlier gain it in onUpgrade.
     */
    public final static String METAV = "METAV";
    
    /**
     * Used only by onUpgrade, which passes it to the app state service when the version-4 step
     * resets LSMT to 0.
     */
    private Context context;
    
    
    /**
     * SQLiteOpenHelper compares DATABASE_VERSION 6 with the version stored in the file when the
     * database is first opened. A missing file runs onCreate; a lower stored version runs
     * onUpgrade with that stored version as oldVersion.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    /**
     * Runs only for a database file that does not exist yet and creates all three tables at their
     * version-6 shape, so onUpgrade is not applied afterwards. No table declares a primary key or
     * unique constraint, so nothing here stops duplicate rows. ICON_TYPE writes a column literally
     * named IMAGE_TYPE, and FILE_SIZE is VARCHAR in FILE_INFO but INTEGER in FOLDER_INFO.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS FILE_INFO ( "
                + PAGE_COUNT + " INTEGER, "
                + DOC_NAME + " VARCHAR(200), "
                + DOC_NAME_CODE + " VARCHAR(200), "
                + CREATE_TIME + " VARCHAR(20), "
                + MODIFY_TIME + " VARCHAR(20), "
                + FILE_EXTENSION + " VARCHAR(10), "
                + HAS_LAYOUT + "  char(1), "
                + IS_START + "  char(1), "
                + FILE_SIZE + " VARCHAR(200), "
                + FILE_CREATOR + " VARCHAR(200), "
                + FILE_M_SIZE + " VARCHAR(200), "
                + DOC_ID + " VARCHAR(200), "
                + FULL_PATH_ID + " VARCHAR(200), "
                + DOWNLOADABLE + " char(1), "
                + HAS_SOURCE + " char(1), "
                + CANELEDABLE + " char(1), "
                + ICON_TYPE + " VARCHAR(10), "
                + CONVERABLE + " char(1), "
                + READABLE + " char(1), "
                + HAS_CHANGED + " char(1), "
                + PERMISSION + " INTEGER, "
                + METAV + " VARCHAR(200), "
                + DIR_ID + " VARCHAR(200))");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS FOLDER_INFO ( "
                + DIR_ID + "   VARCHAR(200), "
                + DIR_NAME + " VARCHAR(100), "
                + EMAILABLE + " char(1), "
                + CREATE_TIME + " VARCHAR(20), "
                + MODIFY_TIME + " VARCHAR(20), "
                + IS_START + "  char(1), "
                + FILE_SIZE + " INTEGER, "
                + DOWNLOADABLE + " char(1), "
                + FULL_PATH_ID + " VARCHAR(200), "
                + HAS_SOURCE + " char(1), "
                + ICON_TYPE + " VARCHAR(10), "
                + PATH_ID + " VARCHAR(200), "
                + MODIFY_TIME_LONG + " VARCHAR(50), "
                + LSMT + " VARCHAR(20)," 
                + PERMISSION + " INTEGER)");
        
        // Maps a parent folder id to a local and a remote file path; the same statement is
        // repeated in onUpgrade for stores older than version 6.
        db.execSQL("CREATE TABLE IF NOT EXISTS FOLDER_ID_CREATE ( "
                + PARENT_FOLDER_ID + " VARCHAR(200), "
                + LOCAL_FILE_PATH + " VARCHAR(200), "
                + REMOTE_FILE_PATH + " VARCHAR(200))");
    }
    
    /**
     * Every step after the first tests oldVersion with <=, so steps run cumulatively. From version
     * 3, the METAV step, the DIR_ID/PATH_ID step and the FOLDER_ID_CREATE step all run in that
     * order; from version 1, every step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("[DBHelper][onUpgrade]");
        if(oldVersion==1){
            db.execSQL("ALTER TABLE FOLDER_INFO add '"+ LSMT +"' VARCHAR(20)");
        }
        // Unlike the later steps, these two statements are not wrapped in try, so a failure here
        // propagates out of onUpgrade.
        if(oldVersion <= 2){
            db.execSQL("ALTER TABLE FOLDER_INFO add '"+ PERMISSION +"' VARCHAR(20)");
            db.execSQL("ALTER TABLE FILE_INFO add '"+ PERMISSION +"' VARCHAR(20)");
        }
        if (oldVersion <= 3) {
            try {
                db.execSQL("ALTER TABLE FILE_INFO add '" + METAV + "' VARCHAR(200)");
            }
            catch (Exception e) {

            }
        }
        
        // The two ALTERs, the two deletes and the LSMT reset share one try. If an ALTER throws,
        // for example because the column already exists, the deletes and the reset are skipped and
        // the error is dropped. On success, both tables end up empty and LSMT is 0.
        if (oldVersion <= 4) {
            try {
                db.execSQL("ALTER TABLE FILE_INFO add '" + DIR_ID + "' VARCHAR(200)");
                db.execSQL("ALTER TABLE FOLDER_INFO add '" + PATH_ID + "' VARCHAR(200)");
                db.delete("FILE_INFO", null, null);
                db.delete("FOLDER_INFO", null, null);
                ServiceContainer.getInstance().getAppStateService().setLsmt(context, 0L);
            }
            catch (Exception e) {

            }
        }
        // IF NOT EXISTS makes this statement a no-op on a store that already has the table.
        if(oldVersion <= 5){
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS FOLDER_ID_CREATE ( "
                        + PARENT_FOLDER_ID + " VARCHAR(200), "
                        + LOCAL_FILE_PATH + " VARCHAR(200), "
                        + REMOTE_FILE_PATH + " VARCHAR(200))");
            }
            catch (Exception e) {

            }
        }
    }
    
    /**
     * 检测某表列是不是存在
     * @param tableName 表名
     * @param columnName 列名
     * @return
     */
    public boolean isColumnExist(String tableName, String columnName) {
        boolean result = false ;
        // A null table name gives false without touching the database. A null column name throws
        // in trim, and the catch also gives false.
        if(tableName == null){
            result = false;
        }else {
            try {
                // Matches the column name as a substring of the table's CREATE text in
                // sqlite_master, so a name contained in a longer one also counts. For example,
                // asking FOLDER_INFO for DIR matches because both DIR_ID and DIR_NAME appear in
                // its text.
                String sql = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?" ;
                // Opening the database writable may first run onCreate or onUpgrade if the file is
                // missing or older.
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim(), "%" + columnName.trim() + "%"});
                // count(1) always yields exactly one row, which holds 0 when no table text
                // matches.
                if(cursor.moveToNext()){
                    int count = cursor.getInt(0);
                    if(count>0){
                        result = true;
                    }
                }
                cursor.close();
            }catch (Exception e) {
                result = false;
            }         
        }        
        return result ;
    }
}
