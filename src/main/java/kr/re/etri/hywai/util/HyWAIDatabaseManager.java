/*
 * Opens a single SQLite database through SQLiteOpenHelper and runs raw SQL on it. Set the name and
 * table before openDatabase, which builds the helper; execSQL needs openDatabase first, or
 * mDatabase is null.
 */
package kr.re.etri.hywai.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class HyWAIDatabaseManager {

	/**
	 * Static, so setDatabaseTable on any instance changes the table for all of them.
	 */
	private static String DATABASE_TABLE = "mainTable";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which discards its rows.
	 */
	private static int DATABASE_VERSION = 1;
	// The table name is filled in at creation, so that a name set by setDatabaseTable is used.
	private static final String DATABASE_CREATE =
			"create table %s" + 
			" (_id integer primary key autoincrement, name text not null);";
	private DBHelper dbHelper;
	private String DATABASE_NAME = "hywai.db";
	private SQLiteDatabase mDatabase;
	private Context mCtx;
	private SQLiteQueryBuilder mQuery;
	
	
	private static final String KEY_NAME = "name";
	private static final String KEY_ID = "_id"; 

    public HyWAIDatabaseManager(Context ctx) {
        this.mCtx = ctx;
        }
    
    public void openDatabase(){
    	dbHelper = new DBHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
    	try{
    		// If the database cannot be opened for writing, it falls back to a read-only handle,
    		// on which execSQL writes will fail.
    		mDatabase = dbHelper.getWritableDatabase();
    	}catch(SQLiteException ex) {
             mDatabase = dbHelper.getReadableDatabase();
    	}
    }
    
    //Database name
    public void setDatabaseName(String dbName){
    	this.DATABASE_NAME = dbName;
    }
    public void setDatabaseTable(String tableName){
    	// This only affects table creation; once the database file exists, onCreate does not run
    	// again, so no new table is made.
    	this.DATABASE_TABLE = tableName;
    }
    
    public void execSQL(String sql){
    	mDatabase.execSQL(sql);
    }
    
    public SQLiteQueryBuilder getQueryBuilder(){
    	return mQuery;
    }

    /**
     * Static nested class, so it reads only the static table name, not per-instance fields.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(String.format(DATABASE_CREATE, DATABASE_TABLE));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops using the current table name, so a table created under an earlier name is left
            // in place.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }       
    }    
	
}
