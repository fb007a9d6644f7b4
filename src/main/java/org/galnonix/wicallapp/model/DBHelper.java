/*
 * Keeps a short log of call entries (name, time and status, all as text) in the SQLite file
 * calls.db. SQLiteOpenHelper opens the file on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate or onUpgrade at that point. onCreate builds the call
 * table plus a trigger that removes the lowest ids once the row count passes 20. getData hands
 * back a raw Cursor, while getAllCalls turns every row into a CallModel with the newest first.
 */
package org.galnonix.wicallapp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "calls.db";

    // Table Names
    public static final String CONTACTS_TABLE_NAME = "call";
    /**
     * These column names must match the literal DDL in onCreate, which writes them out by hand
     * instead of using the constants.
     */
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_TIME = "time";
    public static final String CONTACTS_COLUMN_STATUS = "status";

	Context mContext;

	private HashMap hp;
	    
	    public DBHelper(Context mcontext) {
	        super(mcontext, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = mcontext;
	    }


	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Because id is an integer primary key, it aliases the SQLite rowid and is filled in
	        // automatically, since insertContact never sets it. On insert, the trigger deletes
	        // count minus 20 rows with the lowest ids once the count exceeds 20. For example, at
	        // 23 rows it deletes ids 1 to 3 when those are the lowest.
	        db.execSQL(
	        "create table call " +
	        "(id integer primary key, name text,time text,status text)"
	        );

           //delete all rows after limit 20

            db.execSQL("CREATE TRIGGER delete_till_20 INSERT ON call WHEN (select count(*) from call)>20 BEGIN DELETE FROM call WHERE call.id IN  (SELECT call.id FROM call ORDER BY call.id limit (select count(*) -20 from call )); END;");

	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // This throws away every stored call. SQLite drops the table's trigger along with the
	        // table, so onCreate can create delete_till_20 again without a name clash.
	        db.execSQL("DROP TABLE IF EXISTS call");
	        onCreate(db);
	    }


	    /**
	     * Returns true whatever db.insert reports, including -1 on failure.
	     */
	    public boolean insertContact  (String name, String time, String status)
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues contentValues = new ContentValues();
			contentValues.put(CONTACTS_COLUMN_NAME, name);
	        contentValues.put(CONTACTS_COLUMN_TIME, time);
	        contentValues.put(CONTACTS_COLUMN_STATUS, status);
	        db.insert(CONTACTS_TABLE_NAME, null, contentValues);
	        return true;
	    }


	    /**
	     * The caller owns the cursor and must close it. The cursor starts before the first row and
	     * is empty when no row has this id.
	     */
	    public Cursor getData(int id) {
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor res =  db.rawQuery( "select * from "+ CONTACTS_TABLE_NAME +" where id=" + id, null );
	        return res;
	    }

	    public int numberOfRows(){
	        SQLiteDatabase db = this.getReadableDatabase();
	        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
	        return numRows;
	    }

	    /**
	     * Overwrites all three text columns of the matching row and returns true even if no row
	     * matched. A null id throws when it is unboxed for Integer.toString.
	     */
	    public boolean updateContact (Integer id, String name, String time, String status)
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues contentValues = new ContentValues();
	        contentValues.put(CONTACTS_COLUMN_NAME, name);
	        contentValues.put(CONTACTS_COLUMN_TIME, time);
	        contentValues.put(CONTACTS_COLUMN_STATUS, status);
	        db.update(CONTACTS_TABLE_NAME, contentValues, CONTACTS_COLUMN_ID+" = ? ", new String[] { Integer.toString(id) } );
	        return true;
	    }

	    /**
	     * Returns the number of rows deleted. This is 0 or 1, because id is the primary key.
	     */
	    public Integer deleteContact (Integer id)
	    {
	        SQLiteDatabase db = this.getWritableDatabase();
	        return db.delete(CONTACTS_TABLE_NAME, CONTACTS_COLUMN_ID +" = ? ", new String[] { Integer.toString(id) });
	    }

	    /**
	     * Rows come back newest first by descending id. For an empty table, moveToFirst fails and
	     * isAfterLast is already true, so the result is an empty list. The id column is read as a
	     * string and parsed into a Long.
	     */
	    public ArrayList<CallModel> getAllCalls()
	    {
	        ArrayList<CallModel> array_list = new ArrayList<CallModel>();

	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor res =  db.rawQuery( "select * from "+ CONTACTS_TABLE_NAME +" ORDER BY id DESC ", null );
			res.moveToFirst();

	        while(res.isAfterLast() == false){
				Long iden = Long.parseLong(res.getString(res.getColumnIndex(CONTACTS_COLUMN_ID)));
				String nam = res.getString(res.getColumnIndex(CONTACTS_COLUMN_NAME));
				String tim = res.getString(res.getColumnIndex(CONTACTS_COLUMN_TIME));
				String stat = res.getString(res.getColumnIndex(CONTACTS_COLUMN_STATUS));



	            array_list.add(new CallModel(iden,nam,tim,stat));
	            res.moveToNext();
	        }
	        res.close();
	        return array_list;
	    }

}
