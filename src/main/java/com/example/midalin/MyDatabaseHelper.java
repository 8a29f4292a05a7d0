/*
 * Manages a local SQLite database with four tables (owner, computers, data reports and client
 * owner) and maps their rows to and from TableOwner, TableComputers, TableDatas and
 * TableClientOwner objects. Schema creation and version upgrades run through the SQLiteOpenHelper
 * callbacks. Every accessor opens the database on demand through getReadableDatabase or
 * getWritableDatabase. Table and column names are shared string constants, so the CREATE
 * statements, the upgrade path and every query stay in step only if they use the same constant.
 * The read methods catch exceptions and return null, a null cursor or zero instead of throwing.
 */
package com.example.midalin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileNotFoundException;

public class MyDatabaseHelper extends SQLiteOpenHelper {
     /**
      * Raising this runs onUpgrade on installed databases. onUpgrade accepts only target versions
      * 5 and 6, so raising it to 7 without adding a case makes the upgrade throw.
      */
     final static int DATABASE_VERSION = 6;
     /**
      * Name of the database file the helper opens or creates; a different name opens a separate,
      * empty file rather than upgrading this one.
      */
     final static String dbName = "NetBoxSysAppDB15";
     /**
      * Owner table; getOwner reads back only its first row, and Owner_ID is its INTEGER PRIMARY
      * KEY.
      */
     final static String Owner_Table_Name  = "Owner_Table_Name";
     static final String Owner_ID  = "Owner_ID";
     static final String Owner_Name  = "Owner_Name";
     static final String Owner_Password  = "Owner_Password";
     final static String Owner_Phone = "Owner_Phone";
     final static String Owner_Full_Phone = "Owner_Full_Phone";
     final static String Owner_Email = "Owner_Email";
     
     /**
      * Computer_Index is the INTEGER PRIMARY KEY, so it aliases the SQLite rowid and is the value
      * db.insert returns. Computer_ID is a separate integer that is not declared unique, and
      * lookups and updates match on it.
      */
     static final String Computers_Table_Name  = "Computers_Table_Name";
     static final String Computer_Index  = "Computer_Index";
     static final String Computer_ID  = "Computer_ID";
     static final String Computer_Owner_ID  = "Computer_Owner_ID";
     static final String Computer_Type_ID  = "Computer_Type_ID";
     static final String Computer_Registration_Key  = "Computer_Registration_Key";
     static final String Computer_Name  = "Computer_Name";
     static final String Computer_Password  = "Computer_Password";
     static final String Computer_Description  = "Computer_Description";
     static final String Computer_User_Phone  = "Computer_User_Phone";
     static final String Computer_Last_Activity  = "Computer_Last_Activity";
     static final String Computer_Last_Check  = "Computer_Last_Check";
     /**
      * The two block phone columns arrive with schema version 5; onUpgrade adds them with ALTER
      * TABLE on older files.
      */
     static final String Computer_Block_Phone1  = "Computer_Block_Phone1";
     static final String Computer_Block_Phone2  = "Computer_Block_Phone2";
     
     /**
      * Data report rows keyed by Data_Index, which aliases the rowid; most queries and updates
      * select them by Data_Registration_Key.
      */
     final static String Data_Table_Name = "Data_Table_Name";
     static final String Data_Index  = "Data_Index";
     static final String Data_Registration_Key  = "Data_Registration_Key";
     static final String Data_Computer_Name  = "Data_Computer_Name";
     static final String Data_Type_ID  = "Data_Type_ID";
     static final String Data_Process_ID  = "Data_Process_ID";
     static final String Data_Process_Name  = "Data_Process_Name";
     static final String Data_Process_Description  = "Data_Process_Description";
     static final String Data_Time  = "Data_Time";
     /**
      * Data_Read and Data_Deleted are integer flags that SetReadData and SetDeletedData set to 1
      * without removing the row.
      */
     static final String Data_Read  = "Data_Read";
     static final String Data_Deleted  = "Data_Deleted";
     static final String Data_Owner_Phone  = "Data_Owner_Phone";
     
     /**
      * Client-owner table, added in schema version 6; its CREATE statement appears both in
      * onCreate and in onUpgrade, and the two must stay identical so fresh and upgraded databases
      * match.
      */
     final static String Owner_Client_Table_Name = "Owner_Client_Table_Name";
     static final String Owner_Client_ID  = "Owner_Client_ID";
     static final String Owner_Client_Key  = "Owner_Client_Key";
     static final String Owner_Client_Password  = "Owner_Client_Password";
     final static String Owner_Client_Phone = "Owner_Client_Phone";
     static final String Owner_Client_Block_Phone1  = "Owner_Client_Block_Phone1";
     static final String Owner_Client_Block_Phone2  = "Owner_Client_Block_Phone2";
     
    /**
     * Passes a null CursorFactory, so the default cursor is used; nothing is opened until the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public MyDatabaseHelper(Context context) {
        super(context, dbName, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when no database file exists yet, so it must build the full version-6
        // schema, including the columns and table that onUpgrade adds for older files.
        db.execSQL("CREATE TABLE " + Owner_Table_Name +
        		" (" + Owner_ID + " INTEGER PRIMARY KEY , " +
        		Owner_Name + " TEXT, "+
        		Owner_Password + " TEXT, "+
        		Owner_Phone + " TEXT, "+
        		Owner_Full_Phone + " TEXT, "+
        		Owner_Email + " TEXT)");
        // The time columns use declared type Long, which SQLite gives NUMERIC affinity;
        // whole-number values are still stored as integers and read back with getLong.
        db.execSQL("CREATE TABLE " + Computers_Table_Name +
        		" (" + Computer_Index + " INTEGER PRIMARY KEY , " +
        		Computer_ID + " Integer, "+
        		Computer_Owner_ID + " Integer, "+
        		Computer_Type_ID + " Integer, "+
        		Computer_Registration_Key + " TEXT, "+
        		Computer_Name + " TEXT, "+
        		Computer_Password + " TEXT, "+
        		Computer_Description + " TEXT, "+
        		Computer_User_Phone + " TEXT, "+
        		Computer_Last_Activity + " Long, "+
        		Computer_Last_Check + " Long, "+
        		Computer_Block_Phone1 + " TEXT, " +
        		Computer_Block_Phone2 + " TEXT)");
        // Column order does not matter to the readers, because they look every column up by name
        // with getColumnIndex.
        db.execSQL("CREATE TABLE " + Data_Table_Name +
        		" (" + Data_Index + " INTEGER PRIMARY KEY , " +
        		Data_Owner_Phone + " TEXT, " +
        		Data_Registration_Key + " TEXT, " +
        		Data_Computer_Name + " TEXT, " +
        		Data_Type_ID + " Integer, "+
        		Data_Process_ID + " Integer, "+
        		Data_Process_Name + " TEXT, " +
        		Data_Process_Description + " TEXT, "+
        		Data_Time + " Long, " +
        		Data_Read + " Integer, "+
        		Data_Deleted + " Integer" +
        		")");
        // Must match the DDL in the version-6 branch of onUpgrade.
        db.execSQL("CREATE TABLE " + Owner_Client_Table_Name +
        		" (" + Owner_Client_ID + " INTEGER PRIMARY KEY , " +
        		Owner_Client_Key + " TEXT, "+
        		Owner_Client_Password + " TEXT, "+
        		Owner_Client_Phone + " TEXT, "+
        		Owner_Client_Block_Phone1 + " TEXT, "+
        		Owner_Client_Block_Phone2 + " TEXT)");
        
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Target versions 5 and 6 share one cumulative path where each step is guarded by
      // oldVersion. For example, 4 to 6 runs both ALTERs and the CREATE, while 5 to 6 runs only
      // the CREATE.
      switch(newVersion) {
      case 5:
      case 6:
          // Existing rows get NULL in the two added columns.
          if(oldVersion < 5) {
              db.execSQL("ALTER TABLE " + Computers_Table_Name + " ADD " + Computer_Block_Phone1 + " TEXT");
              db.execSQL("ALTER TABLE " + Computers_Table_Name + " ADD " + Computer_Block_Phone2 + " TEXT");
          }
          // The guard keeps the CREATE from running on a database that already has this table,
          // where it would fail.
          if(oldVersion < 6) {
        	  db.execSQL("CREATE TABLE " + Owner_Client_Table_Name +
              		" (" + Owner_Client_ID + " INTEGER PRIMARY KEY , " +
              		Owner_Client_Key + " TEXT, "+
              		Owner_Client_Password + " TEXT, "+
              		Owner_Client_Phone + " TEXT, "+
              		Owner_Client_Block_Phone1 + " TEXT, "+
              		Owner_Client_Block_Phone2 + " TEXT)");
          }

         break;
         // Any other target version throws, and the exception comes out of the getReadableDatabase
         // or getWritableDatabase call that started the upgrade.
         default:
          //newVersion not recognized
          throw new IllegalStateException("onUpgrade() with unknown newVersion" + newVersion);
      }
    }

    /**
     * Reads only the first row of the owner table. It returns null when the table is empty or any
     * exception occurs, so callers can treat null as no owner stored.
     */
    TableOwner getOwner() {
    	try{
	        SQLiteDatabase db = this.getReadableDatabase();
	        String[] params = {};
	        Cursor c = db.rawQuery("SELECT * FROM " + Owner_Table_Name, params);
	        if (c != null) {
	            // When there are zero rows, the cursor is closed here and the method falls through
	            // to return null.
	            if (c.getCount() > 0) {
	                c.moveToFirst();
	                int index1 = c.getColumnIndex(Owner_ID);
	                int index2 = c.getColumnIndex(Owner_Name);
	                int index3 = c.getColumnIndex(Owner_Password);
	                int index4 = c.getColumnIndex(Owner_Phone);
	                int index5 = c.getColumnIndex(Owner_Full_Phone);
	                int index6 = c.getColumnIndex(Owner_Email);
	                TableOwner owner = new TableOwner(c.getInt(index1),c.getString(index2),
	                		c.getString(index3),c.getString(index4),
	                		c.getString(index5),c.getString(index6));
	                c.close();
	            	return owner;
	            }
	            c.close();
	        }
    	}catch(Exception e){
    		return null;
    	}
        return null;
    }

    /**
     * Inserts the caller's ID as the primary key. db.insert reports a conflict by returning -1
     * rather than throwing, so a duplicate ID leaves the stored row unchanged.
     */
    void AddOwner(TableOwner item) throws FileNotFoundException {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Owner_ID, item.getID());
        cv.put(Owner_Name, item.getName());
        cv.put(Owner_Password, item.getPassword());
        cv.put(Owner_Phone, item.getPhone());
        cv.put(Owner_Full_Phone, item.getFullPhone());
        cv.put(Owner_Email, item.getEmail());
        
        // Owner_ID is passed as the null-column hack, which SQLite uses only when cv is empty;
        // here all six columns are set.
        db.insert(Owner_Table_Name, Owner_ID, cv);
        // Closes the helper's shared connection; the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();
    }
    
    /**
     * Matches on the old ID so the primary key itself can change. For example, iOldOwnerID 3 with
     * item.getID() 7 rewrites row 3 as row 7. Returns the number of rows updated, or 0 if no row
     * had the old ID.
     */
    public int UpdateOwner(TableOwner item, int iOldOwnerID) throws FileNotFoundException { 
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Owner_ID, item.getID());
        cv.put(Owner_Name, item.getName());
        cv.put(Owner_Password, item.getPassword());
        cv.put(Owner_Phone, item.getPhone());
        cv.put(Owner_Full_Phone, item.getFullPhone());
        cv.put(Owner_Email, item.getEmail());
        
         return db.update(Owner_Table_Name, cv, Owner_ID + "=?", new String[] { String.valueOf(iOldOwnerID) });
    }

    /**
     * Counts by selecting every row and taking the cursor's row count. Any failure yields 0, so 0
     * means either an empty table or an error.
     */
    int getTotalComputers() {
        int iTotal = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
    	    String[] params = { };
            Cursor cur = db.rawQuery("SELECT * FROM " + Computers_Table_Name + " ", params);
            if (cur != null) {
                iTotal = cur.getCount();
                cur.close();
            }
            db.close();
        } catch (Exception e) {
            iTotal = 0;
        }
        return iTotal;
    }
    
    /**
     * Returns an open cursor over all computers sorted by name in ascending order. The caller owns
     * it and must close it, and gets null if the query throws.
     */
    Cursor getComputers() {
        Cursor cur = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String[] params = {  };
          
            cur = db.rawQuery("SELECT * FROM " + Computers_Table_Name + 
            		" ORDER BY " + Computer_Name + " ASC ", params);
        } catch (Exception e) { }
        return cur;
    }
    
    /**
     * Matches on Computer_ID, not the primary key Computer_Index. Because Computer_ID is not
     * unique, the loop keeps overwriting item and the last matching row wins. Returns null when
     * nothing matches or on error.
     */
    TableComputers getComputerByID(int iID){
    	TableComputers item = null;
    	try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		String[] params = {String.valueOf(iID)};
    		Cursor c = db.rawQuery("SELECT * FROM "+Computers_Table_Name+
    				" WHERE "+Computer_ID+"=?", params);
    		if (c != null) {
                int iSize = c.getCount();
                if(iSize > 0){
                	// Starting from position -1, each moveToNext visits the next row until it
                	// returns false.
                	while (c.moveToNext()) {
                		int index1 = c.getColumnIndex(Computer_Index);
                		int index2 = c.getColumnIndex(Computer_ID);
                		int index3 = c.getColumnIndex(Computer_Owner_ID);
                		int index4 = c.getColumnIndex(Computer_Type_ID);
                		int index5 = c.getColumnIndex(Computer_Registration_Key);
                		int index6 = c.getColumnIndex(Computer_Name);
                		int index7 = c.getColumnIndex(Computer_Password);
                		int index8 = c.getColumnIndex(Computer_Description);
                		int index9 = c.getColumnIndex(Computer_User_Phone);
                		int index10 = c.getColumnIndex(Computer_Last_Activity);
                		int index11 = c.getColumnIndex(Computer_Last_Check);
                		int index12 = c.getColumnIndex(Computer_Block_Phone1);
                		int index13 = c.getColumnIndex(Computer_Block_Phone2);
                		
                		int iIndex = c.getInt(index1);
                		int iCompID = c.getInt(index2);
                		int iOwnerID = c.getInt(index3);
                		int itypeID = c.getInt(index4);
                		// Times are read with getLong so their full 64-bit values are kept.
                		long iLastActivity = c.getLong(index10);
                		long iLastCheck = c.getLong(index11);
                		item = new TableComputers(iIndex,iCompID,iOwnerID,itypeID,c.getString(index5),
                				c.getString(index6),c.getString(index7),c.getString(index8),c.getString(index9),
                				iLastActivity,iLastCheck,c.getString(index12),c.getString(index13));
                	}
                }
                c.close();
            }
    	}catch(Exception e){ }
    	return item;
    }
    
    /**
     * Same row mapping as getComputerByID but keyed by registration key. A null key makes argument
     * binding throw, which the catch turns into a null result.
     */
    TableComputers getComputerByRegKey(String key){
    	TableComputers item = null;
    	try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		String[] params = {key};
    		Cursor c = db.rawQuery("SELECT * FROM "+Computers_Table_Name+
    				" WHERE "+Computer_Registration_Key+"=?", params);
    		if (c != null) {
                int iSize = c.getCount();
                if(iSize > 0){
                	while (c.moveToNext()) {
                		int index1 = c.getColumnIndex(Computer_Index);
                		int index2 = c.getColumnIndex(Computer_ID);
                		int index3 = c.getColumnIndex(Computer_Owner_ID);
                		int index4 = c.getColumnIndex(Computer_Type_ID);
                		int index5 = c.getColumnIndex(Computer_Registration_Key);
                		int index6 = c.getColumnIndex(Computer_Name);
                		int index7 = c.getColumnIndex(Computer_Password);
                		int index8 = c.getColumnIndex(Computer_Description);
                		int index9 = c.getColumnIndex(Computer_User_Phone);
                		int index10 = c.getColumnIndex(Computer_Last_Activity);
                		int index11 = c.getColumnIndex(Computer_Last_Check);
                		int index12 = c.getColumnIndex(Computer_Block_Phone1);
                		int index13 = c.getColumnIndex(Computer_Block_Phone2);
                		
                		int iIndex = c.getInt(index1);
                		int iCompID = c.getInt(index2);
                		int iOwnerID = c.getInt(index3);
                		int itypeID = c.getInt(index4);
                		long iLastActivity = c.getLong(index10);
                		long iLastCheck = c.getLong(index11);
                		item = new TableComputers(iIndex,iCompID,iOwnerID,itypeID,c.getString(index5),
                				c.getString(index6),c.getString(index7),c.getString(index8),c.getString(index9),
                				iLastActivity,iLastCheck,c.getString(index12),c.getString(index13));
                	}
                }
                c.close();
            }
    	}catch(Exception e){ }
    	return item;
    }
    
    /**
     * Inserts a computer and returns a Computer_Index. It starts with the rowid from db.insert (-1
     * on failure, cast to int). It then replaces that with the index of the first row the lookup
     * by Computer_ID yields, so when several rows share that ID the result is whichever the query
     * returns first.
     */
    public int AddComputer(TableComputers item, MidaLinApp app)
    		throws FileNotFoundException {    	
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(Computer_ID, item.getID());
        cv.put(Computer_Owner_ID, item.getOwnerID());
        cv.put(Computer_Type_ID, item.getTypeID());
        cv.put(Computer_Registration_Key, item.getRegistartionKey());
        cv.put(Computer_Name, item.getName());
        cv.put(Computer_Password, item.getPassword());
        cv.put(Computer_Description, item.getDescription());
        cv.put(Computer_User_Phone, item.getUserPhone());
        cv.put(Computer_Last_Activity, item.getLastActivity());
        cv.put(Computer_Last_Check, item.getLastCheck());
        cv.put(Computer_Block_Phone1, item.getBlockPhone1());
        cv.put(Computer_Block_Phone2, item.getBlockPhone2());
        // Computer_Index is left out of cv, so SQLite assigns the next rowid.
        int iRow = (int) db.insert(Computers_Table_Name, Computer_Index, cv);
        try{
        	String[] params = { String.valueOf(item.getID()) };
        	Cursor c = db.rawQuery("SELECT * from " + Computers_Table_Name + 
        			" WHERE " + Computer_ID + "=?", params);
        	if(c.getCount() > 0){
        		c.moveToFirst();
        		int index1 = c.getColumnIndex(Computer_Index);
        		iRow = c.getInt(index1);
        	}
        	if(c != null)
        		c.close();
        }catch(Exception e){}
        return iRow;
    }
    
    /**
     * Overwrites every row whose Computer_ID equals item.getID() with all of item's fields.
     * Returns the number of rows changed, or 0 if none matched.
     */
    public int UpdateComputerID(TableComputers item, int iOwnerID)
    		throws FileNotFoundException { 
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(Computer_ID, item.getID());
        cv.put(Computer_Owner_ID, item.getOwnerID());
        cv.put(Computer_Type_ID, item.getTypeID());
        cv.put(Computer_Registration_Key, item.getRegistartionKey());
        cv.put(Computer_Name, item.getName());
        cv.put(Computer_Password, item.getPassword());
        cv.put(Computer_Description, item.getDescription());
        cv.put(Computer_User_Phone, item.getUserPhone());
        cv.put(Computer_Last_Activity, item.getLastActivity());
        cv.put(Computer_Last_Check, item.getLastCheck());
        cv.put(Computer_Block_Phone1, item.getBlockPhone1());
        cv.put(Computer_Block_Phone2, item.getBlockPhone2());
        
        String[] params = {String.valueOf(item.getID())};
        return db.update(Computers_Table_Name, cv, Computer_ID + "=?", params);
    }
    
    /**
     * Deletes every computer with this registration key, swallows errors, and closes the shared
     * connection afterwards.
     */
    public void DeleteComputer(String key) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] params = { key };
        try {
        	 db.delete(Computers_Table_Name, Computer_Registration_Key + "=?", params);
        } catch (Exception e) { }
        db.close();
    }
    
    public void DeleteAllComputers() {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] params = { };
        try {
        	 // An empty where clause makes SQLiteDatabase.delete remove every row of the table.
        	 db.delete(Computers_Table_Name, "", params);
        } catch (Exception e) { }
        db.close();
    }
    
    /**
     * Same counting approach as getTotalComputers, applied to the data table; 0 covers both empty
     * and failed.
     */
    int getTotalDatas() {
        int iTotal = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
    	    String[] params = { };
            Cursor cur = db.rawQuery("SELECT * FROM " + Data_Table_Name + " ", params);
            if (cur != null) {
                iTotal = cur.getCount();
                cur.close();
            }
            db.close();
        } catch (Exception e) {
            iTotal = 0;
        }
        return iTotal;
    }

    /**
     * Chooses the filter by key length. A key longer than two characters, e.g. "abc", selects that
     * key's reports. Anything shorter, e.g. "" or "ab", returns every report with Data_Index above
     * 0, which covers all auto-assigned rowids. A null key throws inside the try and yields a null
     * cursor, and the caller must close any non-null cursor.
     */
    Cursor getDatas(String key) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // "0" is bound as text, but the INTEGER column's affinity makes SQLite compare it as
            // the number 0.
            String param = "0";
            if(key.length() > 2)
            	param = key;
            
            String[] params = { param };
            if(key.length() > 2)
            	cur = db.rawQuery("SELECT * FROM " + Data_Table_Name +
            			" WHERE " + Data_Registration_Key + "=?" +
        		" ORDER BY " + Data_Index + " ASC ", params);
            else
	            cur = db.rawQuery("SELECT * FROM " + Data_Table_Name +
	            		" WHERE " + Data_Index + ">?" + 
	            		" ORDER BY " + Data_Index + " ASC ", params);
        } catch (Exception e) { }
        return cur;
    }

    /**
     * Data_Index is the primary key, so at most one row matches; returns null when none does or on
     * error.
     */
    TableDatas getDataByID(int iID){
    	TableDatas item = null;
    	try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		String[] params = {String.valueOf(iID)};
    		Cursor c = db.rawQuery("SELECT * FROM "+Data_Table_Name+
    				" WHERE "+Data_Index+"=?", params);
    		if (c != null) {
                int iSize = c.getCount();
                if(iSize > 0){
                	while (c.moveToNext()) {
                		int index1 = c.getColumnIndex(Data_Index);
                		int index2 = c.getColumnIndex(Data_Owner_Phone);
                		int index3 = c.getColumnIndex(Data_Registration_Key);
                		int index4 = c.getColumnIndex(Data_Computer_Name);
                		int index5 = c.getColumnIndex(Data_Type_ID);
                		int index6 = c.getColumnIndex(Data_Process_ID);
                		int index7 = c.getColumnIndex(Data_Process_Name);
                		int index8 = c.getColumnIndex(Data_Process_Description);
                		int index9 = c.getColumnIndex(Data_Time);
                		int index10 = c.getColumnIndex(Data_Read);
                		int index11 = c.getColumnIndex(Data_Deleted);
                		
                		int iUserIndex = c.getInt(index1);
                		int itypeID = c.getInt(index5);
                		int iProcessID = c.getInt(index6);
                		long iTime = c.getLong(index9);
                		int iRead = c.getInt(index10);
                		int iDeleted = c.getInt(index11);
                		
                		// The TableDatas constructor takes the owner phone after the description,
                		// unlike the table's column order, so these arguments must follow the
                		// constructor, not the schema.
                		item = new TableDatas(iUserIndex,c.getString(index3),c.getString(index4),
                				itypeID,iProcessID,c.getString(index7),c.getString(index8),
                				c.getString(index2),iTime,iRead,iDeleted);
                	}
                }
                c.close();
            }
    	}catch(Exception e){ }
    	return item;
    }
    
    /**
     * Matches Data_Time exactly; when several reports share that time, the last one read is
     * returned.
     */
    TableDatas getDataByTime(long itime){
    	TableDatas item = null;
    	try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		String[] params = {String.valueOf(itime)};
    		Cursor c = db.rawQuery("SELECT * FROM "+Data_Table_Name+
    				" WHERE "+Data_Time+"=?", params);
    		if (c != null) {
                int iSize = c.getCount();
                if(iSize > 0){
                	while (c.moveToNext()) {
                		int index1 = c.getColumnIndex(Data_Index);
                		int index2 = c.getColumnIndex(Data_Owner_Phone);
                		int index3 = c.getColumnIndex(Data_Registration_Key);
                		int index4 = c.getColumnIndex(Data_Computer_Name);
                		int index5 = c.getColumnIndex(Data_Type_ID);
                		int index6 = c.getColumnIndex(Data_Process_ID);
                		int index7 = c.getColumnIndex(Data_Process_Name);
                		int index8 = c.getColumnIndex(Data_Process_Description);
                		int index9 = c.getColumnIndex(Data_Time);
                		int index10 = c.getColumnIndex(Data_Read);
                		int index11 = c.getColumnIndex(Data_Deleted);
                		
                		int iUserIndex = c.getInt(index1);
                		int itypeID = c.getInt(index5);
                		int iProcessID = c.getInt(index6);
                		long iTime = c.getLong(index9);
                		int iRead = c.getInt(index10);
                		int iDeleted = c.getInt(index11);
                		
                		item = new TableDatas(iUserIndex,c.getString(index3),c.getString(index4),
                				itypeID,iProcessID,c.getString(index7),c.getString(index8),
                				c.getString(index2),iTime,iRead,iDeleted);
                	}
                }
                c.close();
            }
    	}catch(Exception e){ }
    	return item;
    }
    
    /**
     * An empty strTime drops the time condition and matches on key, process ID and process name
     * only. Otherwise all four must match, with strTime compared to Data_Time. The last matching
     * row wins, and a null strTime throws before the query, giving null.
     */
    TableDatas getDataByKeyAndProcess(String key, int procID, String procName, String strTime){
    	TableDatas item = null;
    	try{
    		SQLiteDatabase db = this.getReadableDatabase();
    		Cursor c = null;
    		if(strTime.length() > 0){
        		String[] params = {key, String.valueOf(procID),procName, strTime};
        		c = db.rawQuery("SELECT * FROM "+Data_Table_Name+
        				" WHERE "+Data_Registration_Key+"=? AND "+
        				Data_Process_ID+"=? AND "+
        				Data_Process_Name+"="+"? AND "+
        				"Data_Time=?", params);
    		} else {
    			String[] params = {key, String.valueOf(procID),procName};
    			c = db.rawQuery("SELECT * FROM "+Data_Table_Name+
        				" WHERE "+Data_Registration_Key+"=? AND "+
        				Data_Process_ID+"=? AND "+
        				Data_Process_Name+"="+"?", params);
    		}
    		if (c != null) {
                int iSize = c.getCount();
                if(iSize > 0){
                	// A failure while reading rows returns the item built so far, or null if no
                	// row was read yet.
                	try{
	                	while (c.moveToNext()) {
	                		int index1 = c.getColumnIndex(Data_Index);
	                		int index2 = c.getColumnIndex(Data_Owner_Phone);
	                		int index3 = c.getColumnIndex(Data_Registration_Key);
	                		int index4 = c.getColumnIndex(Data_Computer_Name);
	                		int index5 = c.getColumnIndex(Data_Type_ID);
	                		int index6 = c.getColumnIndex(Data_Process_ID);
	                		int index7 = c.getColumnIndex(Data_Process_Name);
	                		int index8 = c.getColumnIndex(Data_Process_Description);
	                		int index9 = c.getColumnIndex(Data_Time);
	                		int index10 = c.getColumnIndex(Data_Read);
	                		int index11 = c.getColumnIndex(Data_Deleted);
	                		
	                		int iUserIndex = c.getInt(index1);
	                		int itypeID = c.getInt(index5);
	                		int iProcessID = c.getInt(index6);
	                		long iTime = c.getLong(index9);
	                		int iRead = c.getInt(index10);
	                		int iDeleted = c.getInt(index11);
	                		
	                		item = new TableDatas(iUserIndex,c.getString(index3),c.getString(index4),
	                				itypeID,iProcessID,c.getString(index7),c.getString(index8),
	                				c.getString(index2),iTime,iRead,iDeleted);
	                	}
	                	
                	}
                	catch(Exception e){return item;}
                }
                c.close();
            }
    	}catch(Exception e){ }
    	return item;
    }
    
    /**
     * Inserts a report and returns a Data_Index. It starts with the rowid from db.insert (-1 on
     * failure), then replaces it with the Data_Index of the last row the lookup by this
     * registration key yields.
     */
    public int AddData(TableDatas item, MidaLinApp app) throws FileNotFoundException {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(Data_Owner_Phone, item.getOwnerPhone());
        cv.put(Data_Registration_Key, item.getRegistartionKey());
        cv.put(Data_Computer_Name, item.getComputerName());
        
        cv.put(Data_Type_ID, item.getTypeID());
        cv.put(Data_Process_ID, item.getProcessID());
        cv.put(Data_Process_Name, item.getProcessName());
        cv.put(Data_Process_Description, item.getProcessDescription());
        
        cv.put(Data_Time, item.getReportTime());
        cv.put(Data_Read, item.getIsRead());
        cv.put(Data_Deleted, item.getIsDeleted());
        
        // Data_Index is left out of cv, so SQLite assigns it.
        int iRow = (int) db.insert(Data_Table_Name, Data_Index, cv);
        try{
        	String[] params = { item.getRegistartionKey() };
        	Cursor c = db.rawQuery("SELECT * from " + Data_Table_Name + 
        			" WHERE " + Data_Registration_Key + "=?", params);
        	if(c.getCount() > 0){
        		// moveToLast picks the final row the query returns for this key.
        		c.moveToLast();
        		int index1 = c.getColumnIndex(Data_Index);
        		iRow = c.getInt(index1);
        	}
        	if(c != null)
        		c.close();
        }catch(Exception e){}
       return iRow;
    }
    
    /**
     * Marks matching reports with Data_Deleted = 1 and keeps them. A row needs the same key,
     * process ID and process name to match. Returns how many rows changed, or 0 if none matched.
     */
    int SetDeletedData(String key, int procID, String procName){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
    	String[] params = {key, String.valueOf(procID), procName};
    	cv.put(Data_Deleted, 1);
    	return db.update(Data_Table_Name, cv, 
    			Data_Registration_Key + "=? AND "+
    			Data_Process_ID + "=? AND " +
    			Data_Process_Name + "=?", params);
    }
    
    /**
     * Marks every report for this key as read in one statement and returns the number of rows
     * updated.
     */
    public int SetReadData(String key) throws FileNotFoundException { 
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
    	cv.put(Data_Read, 1);
    	String[] params = {key};
        return db.update(Data_Table_Name, cv, Data_Registration_Key + "=?", params);
    }
    
    /**
     * Matches item.getIndex() against the primary key, so zero or one row is rewritten, including
     * its key and both flags.
     */
    public int UpdateDataID(TableDatas item, int iOwnerID) 
    		throws FileNotFoundException { 
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put(Data_Owner_Phone, item.getOwnerPhone());
        cv.put(Data_Registration_Key, item.getRegistartionKey());
        cv.put(Data_Computer_Name, item.getComputerName());
        
        cv.put(Data_Type_ID, item.getTypeID());
        cv.put(Data_Process_ID, item.getProcessID());
        cv.put(Data_Process_Name, item.getProcessName());
        cv.put(Data_Process_Description, item.getProcessDescription());
        
        cv.put(Data_Time, item.getReportTime());
        cv.put(Data_Read, item.getIsRead());
        cv.put(Data_Deleted, item.getIsDeleted());
        
        String[] params = {String.valueOf(item.getIndex())};
        return db.update(Data_Table_Name, cv, Data_Index+ "=?", params);
    }

    /**
     * Removes one report row by primary key, whereas SetDeletedData only sets a flag and keeps the
     * row.
     */
    public void DeleteData(int iDataIndex) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] params = { String.valueOf(iDataIndex) };
        try {
        	 db.delete(Data_Table_Name, Data_Index + "=?", params);
        } catch (Exception e) { }
        db.close();
    }
    
    /**
     * Removes every report stored under one registration key, then closes the shared connection.
     */
    public void ResetData(String key) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	String[] params = { key };
        try {
        	db.delete(Data_Table_Name, Data_Registration_Key + "=?", params);
        } catch (Exception e) { }
        db.close();
    }
    
    /**
     * Same pattern as getOwner but for the client-owner table: first row only, null when empty or
     * on error.
     */
    TableClientOwner getClientOwner() {
    	try{
	        SQLiteDatabase db = this.getReadableDatabase();
	        String[] params = {};
	        Cursor c = db.rawQuery("SELECT * FROM " + Owner_Client_Table_Name, params);
	        if (c != null) {
	            if (c.getCount() > 0) {
	                c.moveToFirst();
	                int index1 = c.getColumnIndex(Owner_Client_ID);
	                int index2 = c.getColumnIndex(Owner_Client_Key);
	                int index3 = c.getColumnIndex(Owner_Client_Password);
	                int index4 = c.getColumnIndex(Owner_Client_Phone);
	                int index5 = c.getColumnIndex(Owner_Client_Block_Phone1);
	                int index6 = c.getColumnIndex(Owner_Client_Block_Phone2);
	                TableClientOwner owner = new TableClientOwner(c.getInt(index1),c.getString(index2),
	                		c.getString(index3),c.getString(index4),
	                		c.getString(index5),c.getString(index6));
	                c.close();
	            	return owner;
	            }
	            c.close();
	        }
    	}catch(Exception e){
    		return null;
    	}
        return null;
    }

    /**
     * Inserts the client-owner row with the caller's ID as primary key; a duplicate ID makes
     * db.insert return -1 and leaves the stored row unchanged.
     */
    void AddClientOwner(TableClientOwner item) throws FileNotFoundException {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Owner_Client_ID, item.getID());
        cv.put(Owner_Client_Key, item.getKey());
        cv.put(Owner_Client_Password, item.getPassword());
        cv.put(Owner_Client_Phone, item.getPhone());
        cv.put(Owner_Client_Block_Phone1, item.getBlockPhone1());
        cv.put(Owner_Client_Block_Phone2, item.getBlockPhone2());
        
        db.insert(Owner_Client_Table_Name, Owner_ID, cv);
        db.close();
    }
    
    /**
     * Matches on the old Owner_Client_ID so the ID itself can change. Returns the number of rows
     * updated, or 0 if no row had that ID.
     */
    public int UpdateClientOwner(TableClientOwner item, int iOldOwnerID) throws FileNotFoundException { 
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Owner_Client_ID, item.getID());
        cv.put(Owner_Client_Key, item.getKey());
        cv.put(Owner_Client_Password, item.getPassword());
        cv.put(Owner_Client_Phone, item.getPhone());
        cv.put(Owner_Client_Block_Phone1, item.getBlockPhone1());
        cv.put(Owner_Client_Block_Phone2, item.getBlockPhone2());
        
         return db.update(Owner_Client_Table_Name, cv, 
        		 Owner_Client_ID + "=?", new String[] { String.valueOf(iOldOwnerID) });
    }
}
