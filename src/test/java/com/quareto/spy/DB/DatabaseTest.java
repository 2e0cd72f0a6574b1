/*
 * Tests the word database through DBManager. A fresh open must create and seed every category
 * table, and a file marked as version 3 must be upgraded when it is opened. draw takes one random
 * row of a table and returns its name and help joined by a comma, or null when no row is left.
 * Marking a drawn word with UpdateItemUse takes it out of later draws.
 */
package com.quareto.spy.DB;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The word database, created and seeded on first open, upgraded from older versions. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String draw(DBManager db, String table) {
        try (Cursor c = db.getRowRandom(table)) {
            if (!c.moveToFirst()) return null;
            return c.getString(c.getColumnIndexOrThrow("name")) + "," + c.getString(c.getColumnIndexOrThrow("help"));
        }
    }

    @Test
    public void freshDatabaseIsSeededAndADrawnWordLeavesTheDraw() {
        DBManager db = new DBManager(context).open();
        String first = draw(db, "place");
        assertNotNull(first);
        String[] pair = first.split(",");
        assertEquals(2, pair.length);
        assertFalse(pair[1].isEmpty());

        Set<String> seen = new HashSet<>();
        // Each drawn word is marked used before the next draw, so the loop ends when all words are
        // used, and a repeated word would fail the set insert.
        for (String word = first; word != null; word = draw(db, "place")) {
            String name = word.split(",")[0];
            assertTrue("drawn twice: " + name, seen.add(name));
            db.UpdateItemUse("place", name, "1");
        }
        // The place table is seeded with 21 words.
        assertEquals(21, seen.size());
        for (String table : new String[]{"food", "things", "job", "every", "place_en", "food_en", "things_en", "job_en", "every_en"})
            assertNotNull(table, draw(db, table));
        // an update without a value changes nothing
        db.UpdateMain("food", "id", "1", "status", null);
        assertNotNull(draw(db, "food"));
        db.close();
    }

    @Test
    public void versionThreeDatabaseIsUpgradedAndSeeded() {
        // Builds an old database by hand under the helper's file name: three word tables with no
        // help column, and a player table with no rank column that holds one player.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(OpenHelper.DATABASE_NAME), null);
        for (String t : new String[]{"place", "food", "things"})
            old.execSQL("CREATE TABLE " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT, name TEXT UNIQUE)");
        old.execSQL("CREATE TABLE player (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        old.execSQL("INSERT INTO player (name) VALUES (?)", new Object[]{"Sara"});
        // Marked as version 3, the file goes through the helper's upgrade on the next open.
        old.setVersion(3);
        old.close();

        DBManager db = new DBManager(context).open();
        String job = draw(db, "job");
        assertNotNull(job);
        // Concatenating a null help gives the text "null", so this checks that the upgrade filled
        // in the job help.
        assertNotEquals("null", job.split(",")[1]);
        assertNotNull(draw(db, "every_en"));
        assertNotNull(draw(db, "place"));
        db.GivingPoints("Sara", 3);
        try (Cursor c = db.getAllRecords("player")) {
            assertTrue(c.moveToFirst());
            // The player row from version 3 survives the upgrade and gains a rank, which
            // GivingPoints set to 3.
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("rank")));
        }
        db.close();
    }
}
