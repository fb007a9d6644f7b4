/*
 * Keeps a per-device message history in the SQLite file msgs.db. Each row holds one device's
 * message and one local message, each with a time, plus a read flag, all stored as text. onCreate
 * adds a trigger that caps each device's rows when a new row arrives. insertMsg writes rows, and
 * getAllMsgs, getLastRow and getAllDeviceNames read them back. getUnreadableRows counts rows still
 * flagged 'N' until updateReadable flips the device's rows to 'Y'. The list and count methods
 * close their own cursors, but getData leaves its cursor for the caller to close.
 */
package org.galnonix.wicallapp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MSGDBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "msgs.db";

    // Table Names
    public static final String MSG_TABLE_NAME = "msgs";
    public static final String MSG_COLUMN_ID = "id";
    /**
     * devicename is the grouping key for every per-device query and for the trim trigger.
     */
    public static final String MSG_COLUMN_NAME = "devicename";
    public static final String MSG_COLUMN_DEVICETIME = "msgtimedevice";
    public static final String MSG_COLUMN_DEVICETEXT = "msgtextdevice";
    public static final String MSG_COLUMN_MYTIME = "msgtimeme";
    public static final String MSG_COLUMN_MYTEXT = "msgtextme";
    /**
     * The read flag is stored as text. The queries below treat 'N' as unread, and updateReadable
     * writes 'Y'.
     */
    public static final String MSG_COLUMN_STATUS = "msgread";

    Context mContext;

    private HashMap hp;

    public MSGDBHelper(Context mcontext) {
        super(mcontext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = mcontext;
    }


    /**
     * The trigger counts only rows with NEW.devicename, so an insert for one device never deletes
     * another device's rows. For example, if device A has 22 rows, an insert for A deletes A's 2
     * lowest ids and nothing else.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("wicall","Creating Database in oncreate");
        db.execSQL(
            "create table msgs " +
            "(id integer primary key, devicename text,msgtimedevice text,msgtextdevice text,msgtimeme text,msgtextme text,msgread text)"
        );

        // keep only the latest 20 messages per device
        db.execSQL("CREATE TRIGGER delete_till_20 INSERT ON msgs WHEN (select count(*) from msgs where devicename= NEW.devicename)>20 BEGIN DELETE FROM msgs WHERE msgs.id IN  (SELECT msgs.id FROM msgs WHERE devicename= NEW.devicename ORDER BY msgs.id limit (select count(*) -20 from msgs where devicename= NEW.devicename)); END;");
    }

    /**
     * This discards every stored message before onCreate rebuilds the table and its trigger.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS msgs");
        onCreate(db);
    }


    /**
     * A row is counted as unread by getUnreadableRows only when msgread is exactly 'N'. Returns
     * true whatever db.insert reports.
     */
    public boolean insertMsg  (String devicename, String msgtimedevice, String msgtextdevice, String msgtimeme, String msgtextme, String msgread)
    {   Log.i("wicall","In dbhelper inserting record");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MSG_COLUMN_NAME, devicename);
        contentValues.put(MSG_COLUMN_DEVICETIME, msgtimedevice);
        contentValues.put(MSG_COLUMN_DEVICETEXT, msgtextdevice);
        contentValues.put(MSG_COLUMN_MYTIME, msgtimeme);
        contentValues.put(MSG_COLUMN_MYTEXT, msgtextme);
        contentValues.put(MSG_COLUMN_STATUS, msgread);
        db.insert(MSG_TABLE_NAME, null, contentValues);

        Log.i("wicall","In dbhelper inserted record");
        return true;
    }

  /**
   * Sets every row of the device to 'Y' in one statement, including rows already read. A null
   * devicename becomes the string "null" through String.valueOf(Object), so it only matches a
   * device literally named that.
   */
  public void updateReadable(String devicename){

    SQLiteDatabase db = this.getWritableDatabase();
    db.execSQL("update msgs set msgread='Y' where devicename=?", new Object[] { String.valueOf(devicename) });
  }


    /**
     * The caller must close the returned cursor. It starts before the first row and is empty when
     * the id is absent.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from msgs where id=" + id, null );
		
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, MSG_TABLE_NAME);
        return numRows;
    }

    /**
     * Returns the device's messages oldest first by ascending id. A device with no rows gives an
     * empty list.
     */
    public ArrayList<MessageModel> getAllMsgs(String devicename)
    {
        ArrayList<MessageModel> array_list = new ArrayList<MessageModel>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ MSG_TABLE_NAME +" where "+ MSG_COLUMN_NAME +" = ? ORDER BY id ASC ", new String[] { String.valueOf(devicename) } );
		
        res.moveToFirst();

        while(res.isAfterLast() == false){
            Long iden = Long.parseLong(res.getString(res.getColumnIndex(MSG_COLUMN_ID)));
            String devname = res.getString(res.getColumnIndex(MSG_COLUMN_NAME));
            String msgtimedevice = res.getString(res.getColumnIndex(MSG_COLUMN_DEVICETIME));
            String msgtextdevice = res.getString(res.getColumnIndex(MSG_COLUMN_DEVICETEXT));
            String msgtimeme = res.getString(res.getColumnIndex(MSG_COLUMN_MYTIME));
            String msgtextme = res.getString(res.getColumnIndex(MSG_COLUMN_MYTEXT));
            String msgread = res.getString(res.getColumnIndex(MSG_COLUMN_STATUS));



            array_list.add(new MessageModel(iden,devname,msgtimedevice,msgtextdevice,msgtimeme,msgtextme,msgread));
            res.moveToNext();
        }
		res.close();
        return array_list;
    }

    /**
     * Returns whether the device has at least one row, not a count. It selects every matching row
     * only to test whether moveToFirst succeeds.
     */
    public boolean getNumRows(String devicename){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c  = db.rawQuery("select * from "+ MSG_TABLE_NAME +" where "+ MSG_COLUMN_NAME +"= ?", new String[] { String.valueOf(devicename) });

        if(c != null && c.moveToFirst()){
            c.close();
            return true;
        }else{
            c.close();
            return false;
        }

    }

    /**
     * count(*) always yields exactly one row, so getInt(0) is valid and returns 0 for a device
     * with no rows.
     */
    public int getUnreadableRows(String devicename){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount =  db.rawQuery("select count(*) from "+ MSG_TABLE_NAME +" where "+ MSG_COLUMN_NAME +"=? and "+ MSG_COLUMN_STATUS +"='N'", new String[] { String.valueOf(devicename) });
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Same single-row count as getUnreadableRows, but it ignores the read flag.
     */
    public int getTotalRows(String devicename){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCount =  db.rawQuery("select count(*) from "+ MSG_TABLE_NAME +" where "+ MSG_COLUMN_NAME +"=?", new String[] { String.valueOf(devicename) });
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Picks the device's newest row by highest id. The device must have at least one row, because
     * on an empty result moveToFirst fails and reading the columns throws. getNumRows can check
     * this first.
     */
    public MessageModel getLastRow(String devicename)
    {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select * from "+ MSG_TABLE_NAME +" where "+ MSG_COLUMN_NAME +"= ? ORDER BY "+ MSG_COLUMN_ID +" DESC LIMIT 1", new String[] { String.valueOf(devicename) });
        res.moveToFirst();
        Long iden = Long.parseLong(res.getString(res.getColumnIndex(MSG_COLUMN_ID)));
        String devname = res.getString(res.getColumnIndex(MSG_COLUMN_NAME));
        String msgtimedevice = res.getString(res.getColumnIndex(MSG_COLUMN_DEVICETIME));
        String msgtextdevice = res.getString(res.getColumnIndex(MSG_COLUMN_DEVICETEXT));
        String msgtimeme = res.getString(res.getColumnIndex(MSG_COLUMN_MYTIME));
        String msgtextme = res.getString(res.getColumnIndex(MSG_COLUMN_MYTEXT));
        String msgread = res.getString(res.getColumnIndex(MSG_COLUMN_STATUS));
        res.close();
        return (new MessageModel(iden,devname,msgtimedevice,msgtextdevice,msgtimeme,msgtextme,msgread));
    }

    /**
     * Returns one entry per distinct devicename. No ORDER BY is given, so the order is not
     * guaranteed, and rows with a null name collapse into a single null entry.
     */
    public ArrayList<String> getAllDeviceNames()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select DISTINCT("+ MSG_COLUMN_NAME +") AS "+ MSG_COLUMN_NAME +" from "+MSG_TABLE_NAME, null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            String devname = res.getString(res.getColumnIndex(MSG_COLUMN_NAME));


            Log.i("wicalldebug","device name is "+devname);

            array_list.add(devname);
            res.moveToNext();
        }
		res.close();
        return array_list;
    }

}
