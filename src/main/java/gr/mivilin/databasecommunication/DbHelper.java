package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper mInstance = null;
	
	public static DbHelper getInstance(Context ctx, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion, boolean forceDbCreation) {
	    // Builds the helper on the package context of the merchandize app.
		if (mInstance==null || forceDbCreation)
		{
			Context applicationContext;
			try {
				applicationContext= ctx.createPackageContext("gr.mivilin.merchandize",Context.CONTEXT_INCLUDE_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (mInstance != null) {
				mInstance.close();
			}
			mInstance = new DbHelper(applicationContext,dbName, factory, dbVersion);
		}

	    return mInstance;
	}	
	
	public static DbHelper getInstance (Context ctx, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion){
		return getInstance(ctx, dbName, factory, dbVersion, false);
	}
	
	/**
	 * Closes the database of the helper in use and forgets the helper, so that the next
	 * getInstance opens the database file anew (e.g. after the file was copied away and deleted).
	 */
	public static void clearInstance() {
		if (mInstance != null) {
			mInstance.close();
			mInstance = null;
		}
	}
	
	private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Every caller gets a reference of its own on the database, which it gives back with
	 * releaseReference() (e.g. getWritableDatabase().releaseReference() leaves the count as it
	 * was), so that no caller closes the database under the cursors of the others.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * The database, opened if needed, without taking a reference on it: the LocalDbManager calls
	 * use it, and the database stays open until the helper is closed.
	 */
	SQLiteDatabase getDatabase(boolean writable) {
		return writable ? super.getWritableDatabase() : super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initializeSrDbVersions(db);
		initializePbUserData(db);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//nothing to do
    }
    
    private void initializeSrDbVersions(SQLiteDatabase db){
    	String CREATE_sr_DBVersions = "CREATE TABLE srDBVersions ( " + 
    	"srDBVersionsID INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," + 
    	"SchemaVersion INTEGER," + 
    	"DBVersion INTEGER," + 
    	"UploadDBVersion INTEGER," + 
    	"BlobDBVersion INTEGER," +
    	"LastSync DATETIME, " + 
    	"InitCompleted INTEGER);";
    	
    	db.execSQL(CREATE_sr_DBVersions);
    	
    	ContentValues values = new ContentValues();
    	values.put("DBVersion", 0);
    	values.put("SchemaVersion", 0);
    	values.put("UploadDBVersion", 0);
    	values.put("BlobDBVersion", 0);
    	values.put("InitCompleted", 0);
    	
    	db.insert("srDBVersions", null, values);
    	
    }
    private void initializePbUserData(SQLiteDatabase db){
    	String CREATE_sr_PB_UserData = "CREATE TABLE PBUserData ( " +
    	"slmid INTEGER, " + 
    	"slmusername TEXT COLLATE NOCASE, " + 
    	"slmpassword TEXT COLLATE NOCASE, " + 
    	"lastlogin DATETIME)";
    	
    	db.execSQL(CREATE_sr_PB_UserData);
    }
}
