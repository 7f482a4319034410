/*
 * Opens a prebuilt SQLite dictionary shipped as an app asset through SQLiteAssetHelper and runs
 * lookups on its MainParts and SingleOrigins tables. Each query method opens a readable database
 * and binds the user text as a parameter. It then moves the cursor to its first row and returns
 * it, so callers can read row 0 at once and must close the cursor. shared() builds the single
 * instance from SearchActivity.instance, so that activity must exist before the first call.
 */
package org.zalronia.fangewords.Tools.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import org.zalronia.fangewords.Search.SearchActivity;

public class SqliteController extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ZalroniaWordsDizioSQLite";
    public static SqliteController instance;

    public static SqliteController shared() {
        if (instance == null) {
            instance = new SqliteController(SearchActivity.instance);
        }
        return instance;
    }

    public SqliteController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Cursor sqliteNormalSearch(String searchKey) {
        SQLiteDatabase db = getReadableDatabase();
        // Prefix match: "cas" binds as "cas%", and at most 60 rows come back; SQLite's LIKE
        // ignores ASCII case by default.
        Cursor cursor = db.rawQuery("select Indice, Keys from MainParts where Indice LIKE ? LIMIT 60", new String[]{searchKey+"%"});
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor sqliteMainpartSearch(String str) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("MainParts");

        String[] sqlSelect = {"0 _id", "Indice", "Keys", "MainPartString"};// "0 _id" adds a constant _id column

        // Substring match anywhere in MainPartString, with no row limit.
        Cursor c = qb.query(db, sqlSelect, "MainPartString LIKE ?", new String[] {"%"+str+"%"},
                null, null, null);
        c.moveToFirst();
        return c;
    }

    public Cursor sqliteOriginSearch(String keys) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("SingleOrigins");

        String[] sqlSelect = {"0 _id", "Origin"};// "0 _id" adds a constant _id column
        // Tries an exact match first; only when it finds no rows is the empty cursor closed and a
        // prefix LIKE run instead.
        Cursor c = qb.query(db, sqlSelect, "Coniugato = ?", new String[] {keys},null, null, null);
        if (c.getCount() == 0) {
            c.close();
            c = qb.query(db, sqlSelect, "Coniugato LIKE ?", new String[] {keys+"%"},null, null, null);
        }
        c.moveToFirst();
        return c;
    }

    public Cursor sqliteRootSearch(String searchKey) {
        SQLiteDatabase db = getReadableDatabase();
        // Substring match on Indice, capped at 5000 rows, so it catches words that merely contain
        // the key.
        Cursor cursor = db.rawQuery("select Indice, Keys from MainParts where Indice LIKE ? LIMIT 5000", new String[]{"%"+searchKey+"%"});
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns null instead of an empty cursor when the word is absent, so callers null-check
     * rather than count rows.
     */
    public Cursor sqliteCheckWord(String indice) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select Indice, Keys from MainParts where Indice = ? LIMIT 1", new String[]{indice});
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            return cursor;
        cursor.close();
        return null;
    }
}
