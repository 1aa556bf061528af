// Stand-in for the strongSwan front end's VpnProfileDataSource: the profiles in an SQLite database.
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class VpnProfileDataSource {
    public static final String KEY_ID = "_id";
    public static final String KEY_UUID = "_uuid";
    private static final String KEY_NAME = "name";
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_VPN_TYPE = "vpn_type";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";

    private static final String DATABASE_NAME = "strongswan.db";
    private static final String TABLE_VPNPROFILE = "vpnprofile";
    private static final int DATABASE_VERSION = 1;
    private static final String[] ALL_COLUMNS = {KEY_ID, KEY_UUID, KEY_NAME, KEY_GATEWAY,
            KEY_VPN_TYPE, KEY_USERNAME, KEY_PASSWORD};

    private final DatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_VPNPROFILE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_UUID + " TEXT UNIQUE, "
                    + KEY_NAME + " TEXT NOT NULL, "
                    + KEY_GATEWAY + " TEXT NOT NULL, "
                    + KEY_VPN_TYPE + " TEXT NOT NULL, "
                    + KEY_USERNAME + " TEXT, "
                    + KEY_PASSWORD + " TEXT);");
        }

        /**
         * Empty here: at DATABASE_VERSION 1 there is no older table to migrate, whereas
         * strongSwan's helper upgrades older schemas step by step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        mDbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /** Opens the database for writing; calling it again while open does nothing. */
    public VpnProfileDataSource open() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDbHelper.getWritableDatabase();
        }
        return this;
    }

    public void close() {
        if (mDatabase != null) {
            mDbHelper.close();
            mDatabase = null;
        }
    }

    /** Stores the profile and sets its id; returns null when the insert fails. */
    public VpnProfile insertProfile(VpnProfile profile) {
        if (profile.getUUID() == null) {
            profile.setUUID(UUID.randomUUID());
        }
        long id = mDatabase.insert(TABLE_VPNPROFILE, null, toValues(profile));
        if (id == -1) {
            return null;
        }
        profile.setId(id);
        return profile;
    }

    public boolean deleteVpnProfile(VpnProfile profile) {
        return mDatabase.delete(TABLE_VPNPROFILE, KEY_ID + " = ?",
                new String[]{String.valueOf(profile.getId())}) > 0;
    }

    public VpnProfile getVpnProfile(long id) {
        return query(KEY_ID + " = ?", String.valueOf(id));
    }

    public VpnProfile getVpnProfile(String uuid) {
        return query(KEY_UUID + " = ?", uuid);
    }

    private VpnProfile query(String selection, String arg) {
        VpnProfile profile = null;
        Cursor cursor = mDatabase.query(TABLE_VPNPROFILE, ALL_COLUMNS, selection,
                new String[]{arg}, null, null, null);
        if (cursor.moveToFirst()) {
            profile = new VpnProfile();
            profile.setId(cursor.getLong(0));
            profile.setUUID(UUID.fromString(cursor.getString(1)));
            profile.setName(cursor.getString(2));
            profile.setGateway(cursor.getString(3));
            profile.setVpnType(VpnType.valueOf(cursor.getString(4)));
            profile.setUsername(cursor.getString(5));
            profile.setPassword(cursor.getString(6));
        }
        cursor.close();
        return profile;
    }

    private static ContentValues toValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, profile.getUUID().toString());
        values.put(KEY_NAME, profile.getName() != null ? profile.getName() : "");
        values.put(KEY_GATEWAY, profile.getGateway() != null ? profile.getGateway() : "");
        values.put(KEY_VPN_TYPE, profile.getVpnType().name());
        values.put(KEY_USERNAME, profile.getUsername());
        values.put(KEY_PASSWORD, profile.getPassword());
        return values;
    }
}
