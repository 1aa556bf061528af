/*
 * Keeps domain lists in a SQLite file named browser.db, in a table of autoincrement ids and domain
 * text. Each instance owns its helper. open must come before any query, because database stays
 * null until then, and close closes the helper's connection. Domains are trimmed before insert,
 * delete and lookup.
 */
package de.solmemex.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordAction {

    public static final String TABLE_COOKIE = "COOKIE";
    private static final String DOMAIN = "DOMAIN";

    private final RecordHelper helper;
    private SQLiteDatabase database;

    public RecordAction(Context context) {
        helper = new RecordHelper(context);
    }

    /**
     * The first open creates browser.db and runs RecordHelper.onCreate to make the table.
     */
    public void open(boolean writable) {
        database = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addDomain(String domain, String table) {
        ContentValues values = new ContentValues();
        values.put(DOMAIN, domain.trim());
        // Nothing enforces uniqueness, so adding a domain twice stores two rows.
        database.insert(table, null, values);
    }

    public void deleteDomain(String domain, String table) {
        // Deletes every row equal to the trimmed domain, duplicates included, ignoring case
        // through the column's NOCASE collation.
        database.delete(table, DOMAIN + " = ?", new String[]{domain.trim()});
    }

    public void clearDomains(String table) {
        database.delete(table, null, null);
    }

    public boolean checkDomain(String domain, String table) {
        try (Cursor cursor = database.query(table, new String[]{DOMAIN}, DOMAIN + " = ?",
                new String[]{domain.trim()}, null, null, null)) {
            // True when at least one row matches; try-with-resources closes the cursor.
            return cursor.moveToFirst();
        }
    }

    /** Newest first. */
    public List<String> listDomains(String table) {
        List<String> list = new ArrayList<>();
        // AUTOINCREMENT ids only rise, so ordering by descending _id puts later inserts first.
        try (Cursor cursor = database.query(table, new String[]{DOMAIN}, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    private static class RecordHelper extends SQLiteOpenHelper {

        RecordHelper(Context context) {
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // COLLATE NOCASE makes = comparisons on DOMAIN ignore ASCII case.
            db.execSQL("CREATE TABLE " + TABLE_COOKIE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DOMAIN + " TEXT COLLATE NOCASE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
