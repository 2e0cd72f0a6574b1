/*
 * Creates and upgrades the game's SQLite database of word lists and players. The constructor
 * passes DATABASE_NAME and VERSION to SQLiteOpenHelper, which calls onCreate when the database has
 * no tables yet and onUpgrade when the stored version is lower than VERSION. onCreate builds
 * eleven tables and fills ten of them from JSON arrays. Each array entry becomes a row with status
 * "0". The player table has rank in place of help and is never filled. onUpgrade runs
 * version-gated blocks, newest first, that add tables and help columns and reload lists. ArrayToDB
 * is the shared loader most of these steps call.
 */
package com.quareto.spy.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quareto.spy.R;
import com.quareto.spy.code.JsonName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenHelper extends SQLiteOpenHelper {
    /**
     * Kept so onUpgrade can read string-array resources for the job list.
     */
    Context context;
    DBManager dbManager;
    /**
     * Log tag shared by every Log.d call in this class.
     */
    private String TAG = "OpenHelper_tag";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * onUpgrade only reacts through its oldVersion < 7, < 6 and < 4 gates, so a new schema step
     * needs both a new gate and a higher value here.
     */
    public static final int VERSION = 7;
    public static final String DATABASE_NAME = "db_spy";
    /**
     * Each *_EN table mirrors the table of the same base name, and all ten word tables share one
     * id, status, help, name layout.
     */
    public static final String TBL_PLACE = "place";
    public static final String TBL_FOOD = "food";
    public static final String TBL_PLAYER = "player";
    public static final String TBL_THINGS = "things";
    public static final String TBL_PLACE_EN = "place_en";
    public static final String TBL_FOOD_EN = "food_en";
    public static final String TBL_THINGS_EN = "things_en";
    public static final String TBL_JOB = "job";
    public static final String TBL_JOB_EN = "job_en";
    public static final String TBL_EVERY = "every";
    public static final String TBL_EVERY_EN = "every_en";

    /**
     * Many of these constants hold identical strings: every COL_ID_* is "id", COL_NAME_* is
     * "name", COL_STATUS_* is "status" and COL_HELP_* is "help". One table's constants therefore
     * resolve correctly against another table, and the food_en load relies on this.
     */
    public static final String COL_ID_PLAYER = "id";
    public static final String COL_NAME_PLAYER = "name";
    public static final String COL_STATUS_PLAYER = "status";
    public static final String COL_RANK_PLAYER = "rank";

    public static final String COL_ID_PLACE = "id";
    public static final String COL_NAME_PLACE = "name";
    public static final String COL_STATUS_PLACE = "status";
    public static final String COL_HELP_PLACE = "help";
    public static final String COL_ID_FOOD = "id";
    public static final String COL_NAME_FOOD = "name";
    public static final String COL_STATUS_FOOD = "status";
    public static final String COL_HELP_FOOD = "help";
    public static final String COL_ID_THINGS = "id";
    public static final String COL_NAME_THINGS = "name";
    public static final String COL_STATUS_THINGS = "status";
    public static final String COL_HELP_THINGS = "help";

    public static final String COL_ID_PLACE_EN = "id";
    public static final String COL_NAME_PLACE_EN = "name";
    public static final String COL_STATUS_PLACE_EN = "status";
    public static final String COL_HELP_PLACE_EN = "help";
    public static final String COL_ID_FOOD_EN = "id";
    public static final String COL_NAME_FOOD_EN = "name";
    public static final String COL_STATUS_FOOD_EN = "status";
    public static final String COL_HELP_FOOD_EN = "help";
    public static final String COL_ID_THINGS_EN = "id";
    public static final String COL_NAME_THINGS_EN = "name";
    public static final String COL_STATUS_THINGS_EN = "status";
    public static final String COL_HELP_THINGS_EN = "help";
    public static final String COL_ID_JOB_EN = "id";
    public static final String COL_NAME_JOB_EN = "name";
    public static final String COL_STATUS_JOB_EN = "status";
    public static final String COL_HELP_JOB_EN = "help";
    public static final String COL_ID_EVERY_EN = "id";
    public static final String COL_NAME_EVERY_EN = "name";
    public static final String COL_STATUS_EVERY_EN = "status";
    public static final String COL_HELP_EVERY_EN = "help";

    public static final String COL_ID_JOB = "id";
    public static final String COL_HELP_JOB = "help";
    public static final String COL_NAME_JOB = "name";
    public static final String COL_STATUS_JOB = "status";

    public static final String COL_ID_EVERY = "id";
    public static final String COL_HELP_EVERY = "help";
    public static final String COL_NAME_EVERY = "name";
    public static final String COL_STATUS_EVERY = "status";

    /**
     * IF NOT EXISTS makes rerunning any of these statements harmless on an existing table. The
     * unique name column makes SQLite reject a second row with the same name.
     * SQLiteDatabase.insert reports that by returning -1 instead of throwing, so reloading a list
     * into a filled table keeps old rows and adds only new names.
     */
    public static final String QUERY_PLACE =
            " CREATE TABLE IF NOT EXISTS " + TBL_PLACE + " ( "
                    + COL_ID_PLACE + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_PLACE + " TEXT ,"
                    + COL_HELP_PLACE + " TEXT ,"
                    + COL_NAME_PLACE + " TEXT unique );";

    public static final String QUERY_FOOD =
            " CREATE TABLE IF NOT EXISTS " + TBL_FOOD + " ( "
                    + COL_ID_FOOD + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_FOOD + " TEXT ,"
                    + COL_HELP_FOOD + " TEXT ,"
                    + COL_NAME_FOOD + " TEXT unique );";

    public static final String QUERY_THINGS =
            " CREATE TABLE IF NOT EXISTS " + TBL_THINGS + " ( "
                    + COL_ID_THINGS + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_THINGS + " TEXT ,"
                    + COL_HELP_THINGS + " TEXT ,"
                    + COL_NAME_THINGS + " TEXT unique );";

    public static final String QUERY_JOB =
            " CREATE TABLE IF NOT EXISTS " + TBL_JOB + " ( "
                    + COL_ID_JOB + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_JOB + " TEXT ,"
                    + COL_HELP_JOB + " TEXT ,"
                    + COL_NAME_JOB + " TEXT unique );";

    public static final String QUERY_EVERY =
            " CREATE TABLE IF NOT EXISTS " + TBL_EVERY + " ( "
                    + COL_ID_EVERY + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_EVERY + " TEXT ,"
                    + COL_HELP_EVERY + " TEXT ,"
                    + COL_NAME_EVERY + " TEXT unique );";

    public static final String QUERY_PLACE_EN =
            " CREATE TABLE IF NOT EXISTS " + TBL_PLACE_EN + " ( "
                    + COL_ID_PLACE_EN + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_PLACE_EN + " TEXT ,"
                    + COL_HELP_PLACE_EN + " TEXT ,"
                    + COL_NAME_PLACE_EN + " TEXT unique );";

    public static final String QUERY_FOOD_EN =
            " CREATE TABLE IF NOT EXISTS " + TBL_FOOD_EN + " ( "
                    + COL_ID_FOOD_EN + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_FOOD_EN + " TEXT ,"
                    + COL_HELP_FOOD_EN + " TEXT ,"
                    + COL_NAME_FOOD_EN + " TEXT unique );";

    public static final String QUERY_THINGS_EN=
            " CREATE TABLE IF NOT EXISTS " + TBL_THINGS_EN + " ( "
                    + COL_ID_THINGS_EN + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_THINGS_EN + " TEXT ,"
                    + COL_HELP_THINGS_EN + " TEXT ,"
                    + COL_NAME_THINGS_EN + " TEXT unique );";

    /**
     * Unlike the word tables, player has no help column and rank defaults to 0 for rows inserted
     * without it.
     */
    public static final String QUERY_PLAYER =
            " CREATE TABLE IF NOT EXISTS " + TBL_PLAYER + " ( "
                    + COL_ID_PLAYER + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_PLAYER + " TEXT  ,"
                    + COL_RANK_PLAYER + " INTEGER DEFAULT 0 ,"
                    + COL_NAME_PLAYER + " TEXT unique );";

    public static final String QUERY_JOB_EN =
            " CREATE TABLE IF NOT EXISTS " + TBL_JOB_EN + " ( "
                    + COL_ID_JOB_EN + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_JOB_EN + " TEXT ,"
                    + COL_HELP_JOB_EN + " TEXT ,"
                    + COL_NAME_JOB_EN + " TEXT unique );";
    public static final String QUERY_EVERY_EN =
            " CREATE TABLE IF NOT EXISTS " + TBL_EVERY_EN + " ( "
                    + COL_ID_EVERY_EN + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_EVERY_EN + " TEXT ,"
                    + COL_HELP_EVERY_EN + " TEXT ,"
                    + COL_NAME_EVERY_EN + " TEXT unique );";

    /**
     * Only stores the context here. The database file is opened, and onCreate or onUpgrade run,
     * later when SQLiteOpenHelper first hands out a database.
     */
    public OpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
        dbManager = new DBManager(context);
    }


    /**
     * Tables are created before any seeding because every insert below needs its target table. A
     * failed CREATE is only printed, and seeding still proceeds. An insert into a table that
     * failed to build just returns -1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: ");

        try {
            // Same statement text as QUERY_PLACE, written out inline; a schema change has to be
            // made in both places.
            db.execSQL(" CREATE TABLE IF NOT EXISTS " + TBL_PLACE + " ( "
                    + COL_ID_PLACE + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_PLACE + " TEXT ,"
                    + COL_HELP_PLACE + " TEXT ,"
                    + COL_NAME_PLACE + " TEXT unique );");

            // English tables are created right after their counterparts; order among CREATE
            // statements matters only for readability since none reference each other.
            db.execSQL(QUERY_PLACE_EN);

            db.execSQL(" CREATE TABLE IF NOT EXISTS " + TBL_FOOD + " ( "
                    + COL_ID_FOOD + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_FOOD + " TEXT ,"
                    + COL_HELP_FOOD + " TEXT ,"
                    + COL_NAME_FOOD + " TEXT unique );");

            db.execSQL(QUERY_FOOD_EN);

            db.execSQL(" CREATE TABLE IF NOT EXISTS " + TBL_THINGS + " ( "
                    + COL_ID_THINGS + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_THINGS + " TEXT ,"
                    + COL_HELP_THINGS + " TEXT ,"
                    + COL_NAME_THINGS + " TEXT unique );");

            db.execSQL(QUERY_THINGS_EN);

            // Job and every tables use the shared constants rather than inline SQL.
            db.execSQL(QUERY_JOB);
            db.execSQL(QUERY_JOB_EN);
            db.execSQL(QUERY_EVERY);
            db.execSQL(QUERY_EVERY_EN);

            // Same statement text as QUERY_PLACER, which onUpgrade uses; keep the two in step.
            db.execSQL(" CREATE TABLE IF NOT EXISTS " + TBL_PLAYER + " ( "
                    + COL_ID_PLAYER + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_STATUS_PLAYER + " TEXT  ,"
                    + COL_RANK_PLAYER + " INTEGER DEFAULT 0 ,"
                    + COL_NAME_PLAYER + " TEXT unique );");


        } catch (Exception ex) {
            // Catches every Exception from the CREATE block, so a broken statement leaves the
            // remaining tables of this block uncreated but still lets seeding run.
            ex.printStackTrace();
        }


        // Seeds place inline with the same effect as an ArrayToDB call. One ContentValues is
        // reused for all rows, which works because all three keys are overwritten on each pass.
        try {
            ContentValues valuesplace = new ContentValues();
            Resources res1 = context.getResources();
            // A JSONException from parsing, getJSONObject or a missing "name" or "help" key ends
            // the loop. Rows inserted before the failing entry stay in the table.
            JSONArray jsonArr = new JSONArray(JsonName.place_array);
            Log.d(TAG, "jsonArr: " + jsonArr);
            for (int i =0 ; i<jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                valuesplace.put(COL_STATUS_PLACE,"0");
                valuesplace.put(COL_NAME_PLACE,jsonObj.getString("name"));
                valuesplace.put(COL_HELP_PLACE,jsonObj.getString("help"));
                db.insert(TBL_PLACE, null, valuesplace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The remaining nine tables are filled by ArrayToDB, one list per table, in the same order
        // the tables were created.
        ArrayToDB(db, JsonName.place_en_array, TBL_PLACE_EN, COL_STATUS_PLACE_EN, COL_NAME_PLACE_EN, COL_HELP_PLACE_EN);
        // The food list is given inline instead of through JsonName, and the identical literal is
        // parsed again in onUpgrade; edit both together.
        ArrayToDB(db, "[{\"name\": \"\u06a9\u0648\u0628\u06cc\u062f\u0647\",\"help\":\u0633\u0645\u0627\u0642},{\"name\": \"\u0642\u06cc\u0645\u0647\",\"help\":\u0644\u067e\u0647},{\"name\": \"\u0633\u0627\u0646\u062f\u0648\u06cc\u0686\",\"help\":\u063a\u0630\u0627\u0641\u0648\u0631\u06cc},{\"name\": \"\u067e\u0646\u06cc\u0631\",\"help\":\u0633\u0641\u06cc\u062f},{\"name\": \"\u06a9\u0627\u0647\u0648\",\"help\":\u0633\u06cc\u0632},{\"name\": \"\u067e\u0627\u0633\u062a\u0627\",\"help\":\u0627\u06cc\u062a\u0627\u0644\u06cc\u0627},{\"name\": \"\u0642\u0627\u0631\u0686\",\"help\":\u062c\u0646\u06af\u0644},{\"name\": \"\u062d\u0644\u0648\u0627\",\"help\":\u0633\u0631\u062e\u0627\u06a9},{\"name\": \"\u0633\u0627\u0644\u0627\u062f\",\"help\":\u0645\u062e\u0644\u0648\u0637},{\"name\": \"\u0642\u0631\u0645\u0647\",\"help\":\u06af\u0648\u0634\u062a},{\"name\": \"\u0645\u06cc\u0648\u0647\",\"help\":\u0648\u06cc\u062a\u0627\u0645\u06cc\u0646},{\"name\": \"\u06af\u0648\u0634\u062a\",\"help\":\u0642\u0631\u0645\u0632},{\"name\": \"\u0645\u0631\u063a\",\"help\":\u067e\u0627\u0686\u06cc\u0646},{\"name\": \"\u0645\u0627\u0633\u062a \u0686\u06a9\u06cc\u062f\u0647\",\"help\":\u0633\u0641\u06cc\u062f},{\"name\": \"\u067e\u0641\u06a9\",\"help\":\u0630\u0631\u062a},{\"name\": \"\u067e\u06cc\u062a\u0632\u0627\",\"help\":\u0633\u0633},{\"name\": \"\u0633\u06cc\u0628 \u0632\u0645\u06cc\u0646\u06cc\",\"help\":\u062e\u0627\u06a9},{\"name\": \"\u0633\u06cc\u0628\",\"help\":\u062a\u0631\u0634},{\"name\": \"\u0628\u0627\u062f\u0627\u0645\",\"help\":\u062f\u0631\u062e\u062a},{\"name\": \"\u0622\u0628 \u062c\u0648\u0634\",\"help\":\u062f\u0645\u0627},{\"name\": \"\u06af\u0631\u062f\u0648\",\"help\":\u062f\u0627\u06cc\u0631\u0647}]",
                TBL_FOOD, COL_STATUS_FOOD, COL_NAME_FOOD, COL_HELP_FOOD);
        // The food_en load passes the COL_*_PLACE_EN constants. Their values equal food_en's
        // status, name and help column names, so the rows land in the right columns. The same
        // literal is repeated in onUpgrade.
        ArrayToDB(db, "[{\"name\": \"Apple\",\"help\":Crunchy},{\"name\": \"Pizza\",\"help\":Cheesy},{\"name\": \"Sushi\",\"help\":Raw},{\"name\": \"Steak\",\"help\":Juicy},{\"name\": \"Ice cream\",\"help\":Sweet},{\"name\": \"Lobster\",\"help\":Decadent},{\"name\": \"Tacos\",\"help\":Spicy},{\"name\": \"chicken\",\"help\":Crispy},{\"name\": \"Chocolate\",\"help\":Rich},{\"name\": \"Avocado\",\"help\":Creamy},{\"name\": \"Bacon\",\"help\":Savory},{\"name\": \"Fajitas\",\"help\":Smoky},{\"name\": \"Lasagna\",\"help\":Meaty},{\"name\": \"Blueberries\",\"help\":Tart},{\"name\": \"Curry\",\"help\":Spicy},{\"name\": \"Croissant\",\"help\":Flaky},{\"name\": \"Tiramisu\",\"help\":Decadent},{\"name\": \"Pancakes\",\"help\":Fluffy},{\"name\": \"Tuna\",\"help\":Meaty},{\"name\": \"Ramen\",\"help\":Umami},{\"name\": \"Donut\",\"help\":Sweet}]",
                TBL_FOOD_EN, COL_STATUS_PLACE_EN, COL_NAME_PLACE_EN, COL_HELP_PLACE_EN);
        // The things, job and every lists and their English versions all come from JsonName
        // arrays.
        ArrayToDB(db, JsonName.thinghs_array, TBL_THINGS, COL_STATUS_THINGS, COL_NAME_THINGS, COL_HELP_THINGS);
        ArrayToDB(db, JsonName.thinghs_en_array, TBL_THINGS_EN, COL_STATUS_THINGS_EN, COL_NAME_THINGS_EN, COL_HELP_THINGS_EN);
        ArrayToDB(db, JsonName.job_array, TBL_JOB, COL_STATUS_JOB, COL_NAME_JOB, COL_HELP_JOB);
        ArrayToDB(db, JsonName.job_en_array, TBL_JOB_EN, COL_STATUS_JOB_EN, COL_NAME_JOB_EN, COL_HELP_JOB_EN);
        ArrayToDB(db, JsonName.every_array, TBL_EVERY, COL_STATUS_EVERY, COL_NAME_EVERY, COL_HELP_EVERY);
        ArrayToDB(db, JsonName.every_en_array, TBL_EVERY_EN, COL_STATUS_EVERY_EN, COL_NAME_EVERY_EN, COL_HELP_EVERY_EN);

    }

    /**
     * The three gates are separate ifs, not else-ifs, so an install runs every block whose gate it
     * passes, newest first. Example: oldVersion 5 runs the < 7 block, then the < 6 block with the
     * ALTER on job because 5 is not below 4, and skips the < 4 block. oldVersion 6 runs only the <
     * 7 block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: ");

        // Used only by the oldVersion < 4 block. It is reused for every job row there and only
        // ever holds status and name.
        ContentValues values = new ContentValues();

        Resources res = context.getResources();

        // Adds the English tables and the every table, then fills them. Because of IF NOT EXISTS
        // and the unique names, a table that already holds some of these names only gains the
        // missing ones.
        if (oldVersion < 7) {
            Log.d(TAG, "oldVersion < 7 : " + oldVersion);
            db.execSQL(QUERY_PLACE_EN);
            db.execSQL(QUERY_FOOD_EN);
            db.execSQL(QUERY_THINGS_EN);
            db.execSQL(QUERY_JOB_EN);
            // The unsuffixed every table also first appears in this block, which is why it is
            // created and loaded here alongside the English ones.
            db.execSQL(QUERY_EVERY);
            db.execSQL(QUERY_EVERY_EN);

            // Same loads onCreate performs for these six tables, so an upgraded install ends with
            // the same lists as a fresh one.
            ArrayToDB(db, JsonName.place_en_array, TBL_PLACE_EN, COL_STATUS_PLACE_EN, COL_NAME_PLACE_EN, COL_HELP_PLACE_EN);
            // Identical to the food_en load in onCreate, including the borrowed place_en column
            // constants.
            ArrayToDB(db, "[{\"name\": \"Apple\",\"help\":Crunchy},{\"name\": \"Pizza\",\"help\":Cheesy},{\"name\": \"Sushi\",\"help\":Raw},{\"name\": \"Steak\",\"help\":Juicy},{\"name\": \"Ice cream\",\"help\":Sweet},{\"name\": \"Lobster\",\"help\":Decadent},{\"name\": \"Tacos\",\"help\":Spicy},{\"name\": \"chicken\",\"help\":Crispy},{\"name\": \"Chocolate\",\"help\":Rich},{\"name\": \"Avocado\",\"help\":Creamy},{\"name\": \"Bacon\",\"help\":Savory},{\"name\": \"Fajitas\",\"help\":Smoky},{\"name\": \"Lasagna\",\"help\":Meaty},{\"name\": \"Blueberries\",\"help\":Tart},{\"name\": \"Curry\",\"help\":Spicy},{\"name\": \"Croissant\",\"help\":Flaky},{\"name\": \"Tiramisu\",\"help\":Decadent},{\"name\": \"Pancakes\",\"help\":Fluffy},{\"name\": \"Tuna\",\"help\":Meaty},{\"name\": \"Ramen\",\"help\":Umami},{\"name\": \"Donut\",\"help\":Sweet}]",
                    TBL_FOOD_EN, COL_STATUS_PLACE_EN, COL_NAME_PLACE_EN, COL_HELP_PLACE_EN);
            ArrayToDB(db, JsonName.thinghs_en_array, TBL_THINGS_EN, COL_STATUS_THINGS_EN, COL_NAME_THINGS_EN, COL_HELP_THINGS_EN);
            ArrayToDB(db, JsonName.job_en_array, TBL_JOB_EN, COL_STATUS_JOB_EN, COL_NAME_JOB_EN, COL_HELP_JOB_EN);
            ArrayToDB(db, JsonName.every_array, TBL_EVERY, COL_STATUS_EVERY, COL_NAME_EVERY, COL_HELP_EVERY);
            ArrayToDB(db, JsonName.every_en_array, TBL_EVERY_EN, COL_STATUS_EVERY_EN, COL_NAME_EVERY_EN, COL_HELP_EVERY_EN);

        }

        // Assumes place, food and things exist but have no help column yet, and so does job from
        // version 4 on; before that job is created here, with help. ALTER TABLE ADD COLUMN fails on
        // a column that is already there, and nothing here catches that.
        if (oldVersion < 6) {
            Log.d(TAG, "oldVersion < 6: " + oldVersion);
            Log.d(TAG, "newVersion : " + newVersion);

            db.execSQL("ALTER TABLE " + TBL_PLACE + " ADD COLUMN " + COL_HELP_PLACE + " TEXT ");
            db.execSQL("ALTER TABLE " + TBL_FOOD + " ADD COLUMN " + COL_HELP_FOOD + " TEXT ");
            // Below version 4 the job table does not exist yet, so it is created complete with
            // help instead of altered.
            if (oldVersion < 4) db.execSQL(QUERY_JOB);
            else db.execSQL("ALTER TABLE " + TBL_JOB + " ADD COLUMN " + COL_HELP_JOB + " TEXT ");
            db.execSQL("ALTER TABLE " + TBL_THINGS + " ADD COLUMN " + COL_HELP_THINGS + " TEXT ");

            try {
                Resources res1 = context.getResources();
                // Parsing happens before the delete, so a malformed array leaves the old place
                // rows untouched. A failure at a later entry, after the delete, leaves the table
                // with only the rows inserted so far.
                JSONArray jsonArr = new JSONArray(JsonName.place_array);
                // Clearing first lets every row be reinserted with its help text. Without it the
                // unique name constraint would reject each reinsert and old rows would keep a NULL
                // help.
                db.delete(TBL_PLACE, null, null);
                Log.d(TAG, "jsonArr: " + jsonArr);
                for (int i =0 ; i<jsonArr.length(); i++) {
                    // A fresh ContentValues per row, unlike onCreate; either works since all three
                    // keys are set each time.
                    ContentValues valuesfplace = new ContentValues();
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    valuesfplace.put(COL_STATUS_PLACE,"0");
                    valuesfplace.put(COL_NAME_PLACE,jsonObj.getString("name"));
                    valuesfplace.put(COL_HELP_PLACE,jsonObj.getString("help"));
                    db.insert(TBL_PLACE, null, valuesfplace);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Resources res2 = context.getResources();
                // Same inline food literal as in onCreate. It is parsed before the delete on the
                // next line for the same reason as the place list.
                JSONArray jsonArrfood = new JSONArray("[{\"name\": \"\u06a9\u0648\u0628\u06cc\u062f\u0647\",\"help\":\u0633\u0645\u0627\u0642},{\"name\": \"\u0642\u06cc\u0645\u0647\",\"help\":\u0644\u067e\u0647},{\"name\": \"\u0633\u0627\u0646\u062f\u0648\u06cc\u0686\",\"help\":\u063a\u0630\u0627\u0641\u0648\u0631\u06cc},{\"name\": \"\u067e\u0646\u06cc\u0631\",\"help\":\u0633\u0641\u06cc\u062f},{\"name\": \"\u06a9\u0627\u0647\u0648\",\"help\":\u0633\u06cc\u0632},{\"name\": \"\u067e\u0627\u0633\u062a\u0627\",\"help\":\u0627\u06cc\u062a\u0627\u0644\u06cc\u0627},{\"name\": \"\u0642\u0627\u0631\u0686\",\"help\":\u062c\u0646\u06af\u0644},{\"name\": \"\u062d\u0644\u0648\u0627\",\"help\":\u0633\u0631\u062e\u0627\u06a9},{\"name\": \"\u0633\u0627\u0644\u0627\u062f\",\"help\":\u0645\u062e\u0644\u0648\u0637},{\"name\": \"\u0642\u0631\u0645\u0647\",\"help\":\u06af\u0648\u0634\u062a},{\"name\": \"\u0645\u06cc\u0648\u0647\",\"help\":\u0648\u06cc\u062a\u0627\u0645\u06cc\u0646},{\"name\": \"\u06af\u0648\u0634\u062a\",\"help\":\u0642\u0631\u0645\u0632},{\"name\": \"\u0645\u0631\u063a\",\"help\":\u067e\u0627\u0686\u06cc\u0646},{\"name\": \"\u0645\u0627\u0633\u062a \u0686\u06a9\u06cc\u062f\u0647\",\"help\":\u0633\u0641\u06cc\u062f},{\"name\": \"\u067e\u0641\u06a9\",\"help\":\u0630\u0631\u062a},{\"name\": \"\u067e\u06cc\u062a\u0632\u0627\",\"help\":\u0633\u0633},{\"name\": \"\u0633\u06cc\u0628 \u0632\u0645\u06cc\u0646\u06cc\",\"help\":\u062e\u0627\u06a9},{\"name\": \"\u0633\u06cc\u0628\",\"help\":\u062a\u0631\u0634},{\"name\": \"\u0628\u0627\u062f\u0627\u0645\",\"help\":\u062f\u0631\u062e\u062a},{\"name\": \"\u0622\u0628 \u062c\u0648\u0634\",\"help\":\u062f\u0645\u0627},{\"name\": \"\u06af\u0631\u062f\u0648\",\"help\":\u062f\u0627\u06cc\u0631\u0647}]");
                db.delete(TBL_FOOD, null, null);
                Log.d(TAG, "jsonArr: " + jsonArrfood);
                for (int i =0 ; i<jsonArrfood.length(); i++) {
                    ContentValues valuesfood = new ContentValues();
                    JSONObject jsonObjfood = jsonArrfood.getJSONObject(i);
                    // Status is reset to "0" for every reloaded row, so any status stored before
                    // the upgrade is lost along with the deleted rows.
                    valuesfood.put(COL_STATUS_FOOD, "0");
                    valuesfood.put(COL_NAME_FOOD, jsonObjfood.getString("name"));
                    valuesfood.put(COL_HELP_FOOD, jsonObjfood.getString("help"));
                    db.insert(TBL_FOOD, null, valuesfood);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Things are reloaded the same way: parse, clear, then insert each entry with
                // status "0".
                JSONArray jsonArrthinghs = new JSONArray(JsonName.thinghs_array);
                db.delete(TBL_THINGS, null, null);
                for (int i =0 ; i<jsonArrthinghs.length(); i++) {
                    ContentValues valuesthingh = new ContentValues();
                    JSONObject jsonObjthinghs = jsonArrthinghs.getJSONObject(i);
                    valuesthingh.put(COL_STATUS_THINGS,"0");
                    valuesthingh.put(COL_NAME_THINGS,jsonObjthinghs.getString("name"));
                    valuesthingh.put(COL_HELP_THINGS,jsonObjthinghs.getString("help"));
                    db.insert(TBL_THINGS,null,valuesthingh);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // By this point job exists, either just created or just altered to have help, so
                // the delete and inserts have a target.
                JSONArray jsonArrjob = new JSONArray(JsonName.job_array);
                db.delete(TBL_JOB, null, null);
                for (int i =0 ; i<jsonArrjob.length(); i++) {
                    ContentValues valuesjob = new ContentValues();
                    JSONObject jsonObjjob = jsonArrjob.getJSONObject(i);
                    valuesjob.put(COL_STATUS_JOB,"0");
                    valuesjob.put(COL_NAME_JOB,jsonObjjob.getString("name"));
                    valuesjob.put(COL_HELP_JOB,jsonObjjob.getString("help"));
                    db.insert(TBL_JOB,null,valuesjob);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For these installs the < 6 block has already created and filled job, so QUERY_JOB is a
        // no-op here. Resource names that match existing rows are rejected by the unique
        // constraint. Any other names are added with help left NULL, because values never holds a
        // help key.
        if (oldVersion < 4) {
            Log.d(TAG, "oldVersion < 4 ");
            db.execSQL(QUERY_JOB);
            // Read through the context stored by the constructor; the list comes from resources,
            // not from JsonName.
            String[] job_array = res.getStringArray(R.array.job_array);
            for (String item_job : job_array) {
                values.put(COL_STATUS_JOB, "0");
                values.put(COL_NAME_JOB, item_job);
                db.insert(TBL_JOB, null, values);
            }
            // Creates player only when it is absent. A player table from an older version is kept
            // and may lack status or rank, which the checks below handle.
            db.execSQL(QUERY_PLAYER);
            // Add the status and rank columns only when an older player table lacks them
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_PLAYER, null);
            // SELECT * reports its column names even when the table has no rows, so getColumnIndex
            // returning -1 means the column is missing.
            if (cursor.getColumnIndex(COL_STATUS_PLAYER) == -1)
                db.execSQL("ALTER TABLE " + TBL_PLAYER + " ADD COLUMN " + COL_STATUS_PLAYER + " TEXT ");
            // Adding rank with DEFAULT 0 gives existing player rows 0 rather than NULL.
            if (cursor.getColumnIndex(COL_RANK_PLAYER) == -1)
                db.execSQL("ALTER TABLE " + TBL_PLAYER + " ADD COLUMN " + COL_RANK_PLAYER + " INTEGER DEFAULT 0");
            // The cursor is only needed for its column list, so it is closed as soon as both
            // checks are done.
            cursor.close();
        }

    }

    // Inserts every name/help entry of a JSON array into the given table with status "0"
    public void ArrayToDB(SQLiteDatabase db, String Json_array, String table, String col_status, String col_name, String col_help) {

        // All failures here are JSONExceptions; the database errors from insert surface only as a
        // -1 return value.
        try {
            Log.d(TAG, "table: "+table);
            Log.d(TAG, "col_status: "+col_status);
            Log.d(TAG, "col_name: "+col_name);
            Log.d(TAG, "col_help: "+col_help);
            // The whole array is parsed before anything is inserted, so unparseable text inserts
            // nothing. A bad entry found later stops the loop after the rows already inserted.
            JSONArray jsonArr = new JSONArray(Json_array);
            // One ContentValues serves every row; all three keys are overwritten on each pass, so
            // no value leaks from one entry into the next.
            ContentValues valuesjob = new ContentValues();
            for (int i =0 ; i<jsonArr.length(); i++) {
                JSONObject jsonObjjob = jsonArr.getJSONObject(i);
                Log.d(TAG, "jsonObjjob_name: "+jsonObjjob.getString("name"));
                // Every loaded row starts with status "0".
                valuesjob.put(col_status,"0");
                valuesjob.put(col_name,jsonObjjob.getString("name"));
                valuesjob.put(col_help,jsonObjjob.getString("help"));
                // The return value is ignored. A name already in the table, or a missing table,
                // gives -1 and the loop goes on to the next entry.
                db.insert(table, null, valuesjob);
            }
        } catch (JSONException e) {
            // Printing and returning lets the caller's remaining ArrayToDB calls still run when
            // one list fails.
            e.printStackTrace();
        }
    }


}
