/*
 * Stores IQ test results in a local SQLite table, one row per result holding a test number and an
 * IQ score, and converts rows to and from IQResult objects. Each public method opens the database,
 * runs one query or write, and closes the database before returning, so no connection stays open
 * between calls. Callers can use isTherePreviousResult to choose between setIQResult and
 * updateIQResult for a given test number.
 */
package com.evvevan.iqtests.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvevan.iqtests.entity.IQResult;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "DataBaseIQv3";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_IQRESULTS = "iqresults";
	private static final String KEY_IQ = "iq";
	private static final String KEY_TESTNUMBER = "testnumber";
	private final String LOG_TAG = "myLogs";
	private ArrayList<IQResult> mIQResults;
	private ContentValues cv = new ContentValues();
	
	public DBHandler(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(LOG_TAG, "--- DBHandler constructor ---");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "--- Create table tasks ---");
		
		// The id column is an autoincrement key; testnumber has no unique constraint, so several
		// rows may share a test number.
		db.execSQL("create table " + TABLE_IQRESULTS + " ("
				+ "id integer primary key autoincrement,"
				+ KEY_TESTNUMBER + " integer,"
				+ KEY_IQ + " integer" + ");"
		);
	}

	/**
	 * Leaves existing data untouched if DATABASE_VERSION is ever raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public ArrayList<IQResult> getAllIQResults(){
		SQLiteDatabase dbW = this.getWritableDatabase(); 
		Cursor c = dbW.query(TABLE_IQRESULTS, null, null, null, null, null, null);
		// The list is rebuilt on every call and also kept in mIQResults.
		mIQResults = new ArrayList<IQResult>();
		if (c.moveToFirst()){
			int iqColIndex = c.getColumnIndex(KEY_IQ);
			int testNumberColIndex = c.getColumnIndex(KEY_TESTNUMBER);
			do{
				// IQResult takes the IQ first and the test number second.
				IQResult result = new IQResult(c.getInt(iqColIndex), c.getInt(testNumberColIndex));
				mIQResults.add(result);
			}while(c.moveToNext());
			dbW.close();
			c.close();
			return mIQResults;
		}else{
			dbW.close();
			c.close();
			// An empty table gives null, not an empty list, so callers must check for null.
			return null;
		}
	}
	
	public long setIQResult(IQResult iqResult){
		SQLiteDatabase dbW = this.getWritableDatabase();
		cv.put(KEY_IQ, iqResult.getIq());
		cv.put(KEY_TESTNUMBER, iqResult.getTestNumber());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long rowID = dbW.insert(TABLE_IQRESULTS, null, cv);
		// cv is shared by setIQResult and updateIQResult; clearing it keeps one call's values out
		// of the next.
		cv.clear();
		dbW.close();
		return rowID;
	}
	
	public int updateIQResult(int testNumber, IQResult iqResult){
		SQLiteDatabase dbW = this.getWritableDatabase();
		cv.put(KEY_IQ, iqResult.getIq());
		cv.put(KEY_TESTNUMBER, iqResult.getTestNumber());
		// Rows are matched by the testNumber argument, but the stored test number comes from
		// iqResult, so a matched row's test number can change; the result is the count of rows
		// changed, 0 when none match.
		int updRow = dbW.update(TABLE_IQRESULTS, cv, KEY_TESTNUMBER + " = ?", 
				new String[]{String.valueOf(testNumber)});
		cv.clear();
		dbW.close();
		return updRow;
	}
	
	public boolean isTherePreviousResult(int testNumber){
		SQLiteDatabase dbR = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_IQRESULTS + " where " + KEY_TESTNUMBER 
        		+ " = ?";
        Cursor c = dbR.rawQuery(selectQuery, new String[]{String.valueOf(testNumber)});
        // True as soon as at least one row has this test number.
        if (c.moveToFirst()){
        	//лежит в базе
        	dbR.close();
        	c.close();
        	return true;
        }else{
        	dbR.close();
        	c.close();
        	return false;
        }
	}

}
