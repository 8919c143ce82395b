/*
 * Subclasses fix the authority, the file name and the table list in their constructor. Each
 * operation maps its URI to a table name through the UriMatcher, runs the matching SQLiteDatabase
 * call, and for writes notifies that same URI so that cursors from query see the change.
 * SQLiteOpenHelper opens the database lazily on first use and creates the tables only when the
 * file is first made.
 */
package com.cydavio.smack.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A ContentProvider over one SQLite database whose tables are reached as content://AUTHORITY/TABLE.
 * Each table has an _id key plus the columns given for it.
 */
abstract class DBProvider extends ContentProvider {

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String dbName;
    /**
     * Kept as given: even indexes hold table names and odd indexes their column lists; both
     * table() and onCreate read it by index.
     */
    private final String[] tables;
    private SQLiteOpenHelper helper;

    /** tablesAndColumns: table name, its column definitions, next table name, ... */
    DBProvider(String authority, String dbName, String... tablesAndColumns) {
        this.dbName = dbName;
        this.tables = tablesAndColumns;
        for (int i = 0; i < tablesAndColumns.length; i += 2) {
            // Each path's match code is the index of its own table name, so table() can return
            // tables[match] directly; in RosterProvider, roster gets 0, group_info 2 and doctor 4.
            // The array must have even length, because an odd one fails at tables[i + 1] in
            // onCreate.
            matcher.addURI(authority, tablesAndColumns[i], i);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the file is opened or created on the first getReadableDatabase
        // or getWritableDatabase call, which then runs onCreate once.
        helper = new SQLiteOpenHelper(getContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (int i = 0; i < tables.length; i += 2) {
                    // For ChatProvider this runs CREATE TABLE chats (_id INTEGER PRIMARY KEY
                    // AUTOINCREMENT, uid TEXT, ...), with the subclass text pasted in after _id.
                    db.execSQL("CREATE TABLE " + tables[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + tables[i + 1] + ")");
                }
            }

            // The version stays 1 and this method does nothing, so existing tables keep the
            // columns they were created with.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Reports a successful load; database errors show up later, on the first query or write.
        return true;
    }

    private String table(Uri uri) {
        // Only the bare table paths are registered, so a URI with an id segment, such as the one
        // insert returns, gives NO_MATCH and throws.
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tables[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having. setNotificationUri ties the cursor to this URI, so the
        // notifyChange calls in insert, update and delete reach it.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when no row is inserted, and that -1 is appended to the
        // returned URI unchanged.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
