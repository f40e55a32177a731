/*
 * Stores downloaded image bytes in an SQLite table keyed by URL, with a last-accessed timestamp in
 * milliseconds. image looks a URL up, returns its bytes and refreshes the timestamp. putImage
 * inserts a new row, and flush then trims the table to the maxImages most recently accessed rows,
 * so the table works as a least-recently-used cache.
 */
package uk.gov.pelvalin.lib.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.gov.pelvalin.lib2.BaseApp;

@SuppressWarnings("unused")
class ImageDBPersister extends SQLiteOpenHelper {

    private static final boolean DEBUG = false;

    /**
     * The database is named after the class and opened at schema version 1.
     */
    private static final String dbName = ImageDBPersister.class.getSimpleName();
    private static final String tableName = "images";
    private static final String colId = "image_id";
    private static final String colUrl = "url";
    private static final String colData = "image_data";
    private static final String colLastAccessed = "last_accessed";

    /**
     * Number of rows kept after each putImage; ImageLoader passes 50.
     */
    private int maxImages;

    public ImageDBPersister(int maxImages) {
        super(BaseApp.getBaseApp(), ImageDBPersister.dbName, null, 1);
        this.maxImages = maxImages;
    }

    /* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE " + tableName + " (" +
                    colId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    colUrl + " TEXT, " +
                    colData + " BLOB, " +
                    colLastAccessed + " REAL)";
            db.execSQL(sql);
        } catch (Throwable t) {
            // A failure to create the table is logged and not rethrown.
            BaseApp.logError(t.toString());
        }
    }

    /* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change discards all cached images and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    @SuppressWarnings("WeakerAccess")
	public byte[] image(String url) {
        try {
            String checkSql = "SELECT " + colId + " FROM " + tableName + " WHERE " + colUrl + "=?";

            SQLiteDatabase db = this.getWritableDatabase();

            // putImage does not check for an existing URL, so several rows may match; the first
            // row returned is used.
            Cursor checkQuery = db.rawQuery(checkSql, new String[]{url});

            byte[] data = null;

            boolean hasData = checkQuery.moveToFirst();
            int id = hasData ? checkQuery.getInt(0) : 0;
            checkQuery.close();

            // load the data and update its access details
            if (!hasData) return null;

            String sql = "SELECT " + colData + ", " + colLastAccessed + " FROM " + tableName + " WHERE " + colId + "=?";

            Cursor c = db.rawQuery(sql, new String[]{id + ""});

            // The row may have been flushed since the first query; then there is no data.
            data = c.moveToFirst() ? c.getBlob(0) : null;

            c.close();

            ContentValues cv = new ContentValues();
            cv.put(colLastAccessed, System.currentTimeMillis());
            // Refreshing the timestamp moves the row up the order that flush keeps, so images that
            // are read often survive trimming.
            db.update(tableName, cv, colId + "=?", new String[]{id + ""});

            return data;
        } catch (Exception ex) {
            BaseApp.logError(ex.toString());
            // Any database error is treated as a cache miss.
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
	public void putImage(String url, byte[] data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(colUrl, url);
        cv.put(colData, data);
        cv.put(colLastAccessed, System.currentTimeMillis());
        db.insert(tableName, null, cv);

        flush(db);
    }

    private void flush(SQLiteDatabase db) {
        // Keeps the maxImages rows with the newest last_accessed and deletes the rest; LIMIT -1
        // means no limit in SQLite. With maxImages 50 and 51 rows after an insert, OFFSET 50
        // selects only the least recently accessed row, which is deleted.
        String sql = String.format("DELETE FROM %s WHERE %s IN (SELECT %s FROM %s ORDER BY %s DESC LIMIT -1 OFFSET %d)", tableName, colId, colId, tableName, colLastAccessed, maxImages);
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            BaseApp.logError("couldn't flush: " + e);
        }
    }

}
