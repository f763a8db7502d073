/*
 * Stand-in for the org.kroz.activerecord ORM (see ActiveRecordBase): a connection to an SQLite
 * database on Android's own SQLite, with one table per entity class of the builder set for the
 * database's name.
 */
package org.kroz.activerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class Database {

    private static final Map<String, DatabaseBuilder> builders = new HashMap<String, DatabaseBuilder>();

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public static synchronized void setBuilder(DatabaseBuilder builder) {
        builders.put(builder.getName(), builder);
    }

    Database(Context context, String name, int version) throws ActiveRecordException {
        final DatabaseBuilder builder;
        synchronized (Database.class) {
            builder = builders.get(name);
        }
        if (builder == null) {
            throw new ActiveRecordException("No builder set for database " + name);
        }
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends ActiveRecordBase> entityClass : builder.getClasses()) {
                    db.execSQL(EntityMapping.createTableSql(entityClass));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<? extends ActiveRecordBase> entityClass : builder.getClasses()) {
                    db.execSQL("DROP TABLE IF EXISTS " + EntityMapping.tableName(entityClass));
                }
                onCreate(db);
            }
        };
    }

    synchronized void open() throws ActiveRecordException {
        if (database == null || !database.isOpen()) {
            try {
                database = helper.getWritableDatabase();
            } catch (RuntimeException e) {
                throw new ActiveRecordException("Unable to open the database", e);
            }
        }
    }

    synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    synchronized void close() {
        helper.close();
        database = null;
    }

    synchronized SQLiteDatabase sqlite() throws ActiveRecordException {
        if (!isOpen()) {
            throw new ActiveRecordException("The database is closed");
        }
        return database;
    }
}
