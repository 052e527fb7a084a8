/*
 * Base of the database models. Each instance keeps one row as ContentValues, filled from a Cursor
 * by findByCriteria or from a Parcel by creator, and written back by save through the app or event
 * content provider. The database is picked per class by its DBContext annotation. Event tables use
 * the database of the oid stored as the selected event. Databases are opened on first use, cached
 * by file name, and created from schema files in the assets.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Base of the database models: a row of a table, keyed and compared by its oid. A model names its
 * table, is annotated with the database it lives in (the selected event's one unless
 * {@code @DBContext(APP)}) and has a public no-arg constructor.
 */
public abstract class SyncObject implements Parcelable {

    /**
     * Column name to value. The getters read from it, and findByCriteria and creator fill it.
     */
    protected ContentValues values = new ContentValues();

    protected abstract String getTableName();

    public String getOid() {
        return values.getAsString("oid");
    }

    protected String getString(String column) {
        return values.getAsString(column);
    }

    protected boolean getBoolean(String column) {
        String value = values.getAsString(column);
        // Only "1" or "true" in any case gives true; null, "0" and "yes" give false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    protected DBContext.DBContextType getDBContext() {
        DBContext context = getClass().getAnnotation(DBContext.class);
        return context != null ? context.value() : DBContext.DBContextType.EVENT;
    }

    /**
     * Writes the row (insert or replace) through its content provider, which notifies the observers.
     */
    public Uri save() {
        // For event tables, underscores become hyphens in the URI path: "compass_items" becomes
        // "compass-items". The insert returns the Uri the provider answers with.
        Uri uri = getDBContext() == DBContext.DBContextType.APP ? AppContentProvider.getUri(getTableName())
                : EventContentProvider.buildEntityUri(Event.getSelectedEvent(), getTableName().replace('_', '-')).build();
        return ApplicationDelegate.getContext().getContentResolver().insert(uri, values);
    }

    public static <T extends SyncObject> T findFirstByOid(Class<? extends T> cls, String oid) {
        if (oid == null) {
            return null;
        }
        // When several rows match, the first one the query returns is used.
        List<? extends T> found = findByCriteria(cls, "oid = ?", new String[]{oid});
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends SyncObject> List<T> findByCriteria(Class<T> cls, String selection, String[] selectionArgs) {
        List<T> result = new ArrayList<>();
        // The table name and database context are instance methods, so a throwaway instance is
        // made only to read them.
        T probe = newInstance(cls);
        SQLiteDatabase db = getDatabase(probe.getDBContext());
        // With no event selected, event models find nothing instead of failing.
        if (db == null) {
            return result;
        }
        try (Cursor cursor = db.query(probe.getTableName(), null, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                T item = newInstance(cls);
                // Each row gets a fresh instance, and cursorRowToContentValues copies every column
                // of the row into it.
                DatabaseUtils.cursorRowToContentValues(cursor, item.values);
                result.add(item);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> restoreObjectFromParcelableArray(Parcelable[] array, Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (array != null) {
            for (Parcelable item : array) {
                // The cast is unchecked, so an element of another type fails only where the caller
                // uses it.
                result.add((T) item);
            }
        }
        return result;
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName() + " needs a public no-arg constructor", e);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Both objects must be of the exact same class, so a Map and a Location with the same oid
        // differ. A null oid compares as "null".
        return other != null && other.getClass() == getClass() && String.valueOf(getOid()).equals(((SyncObject) other).getOid());
    }

    @Override
    public int hashCode() {
        return String.valueOf(getOid()).hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only values is written. A subclass field kept outside values is not carried through the
        // parcel.
        values.writeToParcel(dest, flags);
    }

    protected static <T extends SyncObject> Creator<T> creator(final Class<T> cls) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                T item = newInstance(cls);
                // The new instance's values is replaced by the map read from the parcel.
                item.values = ContentValues.CREATOR.createFromParcel(source);
                return item;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance gives an array whose runtime type is cls[], so the cast to T[]
                // holds.
                return (T[]) Array.newInstance(cls, size);
            }
        };
    }

    // ---- databases ----

    private static final Map<String, Database> databases = new HashMap<>();
    /**
     * The Context the cached helpers were made with, compared by identity in open().
     */
    private static Context databasesContext;

    /**
     * The app database, or the selected event's database (null when no event is selected).
     */
    public static SQLiteDatabase getDatabase(DBContext.DBContextType type) {
        // The event database file is named from the oid: oid "e1" gives "event_e1.db".
        return type == DBContext.DBContextType.APP ? open("app.db", "app") : getEventDatabase(Event.getSelectedEventOid());
    }

    public static SQLiteDatabase getEventDatabase(String eventOid) {
        return eventOid == null ? null : open(eventDatabaseName(eventOid), "event");
    }

    /**
     * Closes and removes an event's database, so that the next use creates it anew.
     */
    public static synchronized void deleteEventDatabase(String eventOid) {
        String name = eventDatabaseName(eventOid);
        // The helper is removed before closing so that open() builds a new one next time.
        Database database = databases.remove(name);
        if (database != null) {
            database.close();
        }
        ApplicationDelegate.getContext().deleteDatabase(name);
    }

    public static boolean eventDatabaseExists(String eventOid) {
        return ApplicationDelegate.getContext().getDatabasePath(eventDatabaseName(eventOid)).exists();
    }

    private static String eventDatabaseName(String eventOid) {
        return "event_" + eventOid + ".db";
    }

    private static synchronized SQLiteDatabase open(String name, String schemaFolder) {
        // When the Context changes, the cached helpers are dropped without being closed.
        if (databasesContext != ApplicationDelegate.getContext()) {
            // a new application (as between tests) has its own files
            databases.clear();
            databasesContext = ApplicationDelegate.getContext();
        }
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(ApplicationDelegate.getContext(), name, schemaFolder);
            databases.put(name, database);
        }
        // The first call creates the file and runs onCreate.
        return database.getWritableDatabase();
    }

    /**
     * Creates a database from the CREATE TABLE files of assets/schema/app or assets/schema/event.
     */
    private static class Database extends SQLiteOpenHelper {
        private final Context context;
        private final String schemaFolder;

        Database(Context context, String name, String schemaFolder) {
            // The version is fixed at 1 and onUpgrade does nothing. Schema files therefore apply
            // only when a file is first created, and existing databases keep their tables.
            super(context, name, null, 1);
            this.context = context;
            this.schemaFolder = "schema/" + schemaFolder;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The \A delimiter makes next() return a whole file, which execSQL runs as one
                // statement. Each file must hold a single statement, and an empty file makes
                // next() throw.
                for (String file : context.getAssets().list(schemaFolder)) {
                    try (InputStream in = context.getAssets().open(schemaFolder + "/" + file);
                         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        db.execSQL(scanner.next());
                    }
                }
            } catch (IOException e) {
                // onCreate cannot throw IOException, so the failure is rethrown unchecked and the
                // database is not created.
                throw new IllegalStateException("Unable to read " + schemaFolder, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
