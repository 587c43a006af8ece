/*
 * Stands in for the platform's image store during tests, using an in-memory SQLite table with the
 * columns the queries read. Tests fill it with add and can read db directly. query keeps every
 * cursor it returns in cursors, so tests can check later that each one was closed. delete works on
 * the table, while getType and insert return null and update returns 0.
 */
package collection.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Answers the media store's image queries from one in-memory table for the tests. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in onCreate, so it stays null until the provider has been set up.
     */
    public SQLiteDatabase db;
    /**
     * Cursors in the order the queries came; the list is never cleared.
     */
    public final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, bucket_id integer,"
                + " bucket_display_name text, orientation integer, date_modified integer)");
        return true;
    }

    /**
     * bucket_display_name is built from the bucket, so bucket 5 gets the name "b5".
     */
    public void add(long id, String path, int bucket, int orientation, long modified) {
        db.execSQL("insert into images values (?, ?, ?, ?, ?, ?)",
                new Object[]{id, path, bucket, "b" + bucket, orientation, modified});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A content Uri ending in an id names that one row.
        if (android.text.TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            // Any selection and args the caller gave are replaced; for example, a Uri ending in 12
            // becomes _id = ? with the argument "12".
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        // No grouping; the caller's projection and sort order go straight to SQLite.
        Cursor cursor = db.query("images", projection, selection, args, null, null, sort);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The Uri is not used, so only the selection and args decide which rows are removed; the
        // count of removed rows is returned.
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
