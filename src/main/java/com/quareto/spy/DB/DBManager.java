/*
 * Wraps one SQLiteDatabase opened through OpenHelper; open() must run before any other method
 * because db stays null until then, and close() releases both. Word tables share name, help and
 * status columns, where status "0" means unused: getRowRandom picks only such rows, UpdateItemUse
 * marks one row and reset_status rewrites a column in every row. Several queries paste table,
 * column and value text straight into SQL, so values passed to them must already be valid SQL
 * literals, while GivingPoints, UpdateItemUse and delete bind their values as arguments.
 */
package com.quareto.spy.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager{


    private OpenHelper dbHelper;
    private Context context;
    private SQLiteDatabase db;
    private String TAG = "DBManager_log";




    public DBManager(Context c){
        context = c;
    }
    /**
     * Returns this so callers can write new DBManager(c).open().
     */
    public DBManager open() throws SQLException {
        dbHelper = new OpenHelper(context);
        db = dbHelper.getWritableDatabase();



        return this;



    }
    public void close() {
        db.close();
        dbHelper.close();
    }


    public int getCount(String tab) {

        // Counts by loading every row of the table and reading the cursor size.
        String countQuery = "SELECT  * FROM " + tab;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();


        return count;


    }

    public void GivingPoints(String name , int rank) {

        ContentValues contVal_GivingPoints = new ContentValues();
        contVal_GivingPoints.put("rank" , rank +"");

        // Updates every player row with that name; an unknown name changes nothing.
        db.update("player" , contVal_GivingPoints , " name = ?" , new String[]{name} );

    }

    public long addplayer(String name) {

        ContentValues contentV_addplayer= new ContentValues();
        contentV_addplayer.put("status", "0");
        contentV_addplayer.put("name", name);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long result = db.insert("player", null, contentV_addplayer);

        return result;

    }

    public long addWord(String table ,String name ,String help) {

        ContentValues contentV_addplayer= new ContentValues();
        contentV_addplayer.put("status", "0");
        contentV_addplayer.put("name", name);
        contentV_addplayer.put("help", help);

        long result = db.insert(table, null, contentV_addplayer);

        return result;

    }


    public Cursor checklogin() {


        // Returns an open cursor over all rows of place; the caller must close it.
        String query = "SELECT * FROM 'place'";

        return db.rawQuery(query, null);

    }

    /**
     * Replaces the whole table: every row is deleted first, then one row per array element is
     * inserted with status "0". An element lacking "name" or "help" throws JSONException and is
     * skipped, while the rest still go in.
     */
    public void update_tables(String nameTable ,JSONArray jArray_data){
        db.delete(nameTable,null,null);

        for (int i = 0; i < jArray_data.length(); i++) {
            ContentValues contentValue = new ContentValues();
            try {
                JSONObject jsonObj = jArray_data.getJSONObject(i);

                contentValue.put("name",jsonObj.getString("name"));
                contentValue.put("help",jsonObj.getString("help"));
                contentValue.put("status","0");

                db.insert(nameTable, null, contentValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void UpdateItemUse(String tableName , String name , String val){
        ContentValues contVal_UpdateItemUse = new ContentValues();
        contVal_UpdateItemUse.put("status" , val);

        db.update( tableName,contVal_UpdateItemUse, " name = ?" ,new String[]{name} );
    }

    public void reset_status(String tableName , String col , String val){
        ContentValues contValreset_status = new ContentValues();
        contValreset_status.put(col , val);

        // A null where clause applies the update to every row of the table.
        db.update(tableName,contValreset_status, null,null );
    }

    public Cursor getRowRandom(String Table) {

        // Yields at most one unused row chosen at random; the cursor is empty once every row has a
        // status other than 0.
        String query = "SELECT * FROM " + Table + " where status = 0  ORDER BY RANDOM() LIMIT 1";
        Log.d(TAG, "getRowRandom: query "+query);

        return db.rawQuery(query, null);
    }

    public Cursor getSpecifiedRecords(String table , String col , String value) {
        Log.d(TAG, "table: "+table);
        Log.d(TAG, "col: "+col);
        Log.d(TAG, "value: "+value);
        // value is inserted as raw SQL, so "5" gives "where id = 5", and a text value must bring
        // its own quotes.
        String query = "SELECT * FROM " + table + " where " + col + " = "+value;

        return db.rawQuery(query, null);

    }

    public Cursor getAllRecords(String table) {

        String query = "SELECT * FROM " + table ;

        return db.rawQuery(query, null);

    }

    public boolean CheckItemExist(String TableName , String col_db , String value) {
        String Query = "Select * from " + TableName + " where " + col_db + " = " + value;
        Cursor cursor = db.rawQuery(Query, null);
        // Existence test: any matching row gives true.
        if (cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
    public boolean CheckItem_not_nul(String TableName , String col_db) {
        // Returns true only when no row has the column NULL or empty.
        String Query = "Select * from " + TableName + " where "+col_db+" IS NULL OR "+col_db+" = ''";
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() <= 0){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public void UpdateMain(String tableName , String colName , String number, String col1 , String valueCol1) {

        ContentValues contVal_up = new ContentValues();
        // Without a value there is nothing to update.
        if (valueCol1 != null) {
            contVal_up.put(col1 , valueCol1);
            // Builds "colName like number", for example "id like 3"; rows matching that pattern
            // get col1 set.
            db.update(tableName ,contVal_up, colName + " like " + number, null );
        }

    }

    public Cursor fetch() {

        return null;
    }

    public void delete(String table ,String col, String value) {

        // The value is bound as an argument, so it needs no quoting here.
        db.delete(table,col + " = ?",new String[]{value});


    }
}
