/*
 * Stand-in for the org.kroz.activerecord ORM, which no registry serves: a small working ORM on
 * Android's SQLite with the members the purchase database and its entities use. The object that
 * open() returns is the connection (find, delete, newEntity); entities extend this class and are
 * saved (inserted) and updated through the connection they were made or found with. Values always
 * go to SQLite as parameters.
 */
package org.kroz.activerecord;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ActiveRecordBase {

    Database database;
    long _id = 0;

    public static ActiveRecordBase open(Context context, String name, int version) throws ActiveRecordException {
        ActiveRecordBase connection = new ActiveRecordBase();
        connection.database = new Database(context, name, version);
        connection.database.open();
        return connection;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void open() throws ActiveRecordException {
        if (database == null) {
            throw new ActiveRecordException("Not bound to a database");
        }
        database.open();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public <T extends ActiveRecordBase> T newEntity(Class<T> entityClass) throws ActiveRecordException {
        try {
            T entity = entityClass.newInstance();
            entity.database = database;
            return entity;
        } catch (Exception e) {
            throw new ActiveRecordException("Unable to create " + entityClass.getName(), e);
        }
    }

    public <T extends ActiveRecordBase> List<T> find(Class<T> entityClass, String where, String[] args) throws ActiveRecordException {
        List<T> found = new ArrayList<T>();
        Cursor cursor = database.sqlite().query(EntityMapping.tableName(entityClass), null, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                T entity = newEntity(entityClass);
                entity._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                EntityMapping.read(cursor, entity);
                found.add(entity);
            }
        } catch (IllegalAccessException e) {
            throw new ActiveRecordException("Unable to read " + entityClass.getName(), e);
        } finally {
            cursor.close();
        }
        return found;
    }

    public int delete(Class<? extends ActiveRecordBase> entityClass, String where, String[] args) throws ActiveRecordException {
        return database.sqlite().delete(EntityMapping.tableName(entityClass), where, args);
    }

    /** Inserts this entity as a new row. */
    public long save() throws ActiveRecordException {
        try {
            _id = database.sqlite().insertOrThrow(EntityMapping.tableName(getClass()), null, EntityMapping.values(this));
            return _id;
        } catch (Exception e) {
            throw new ActiveRecordException("Unable to save " + getClass().getName(), e);
        }
    }

    /** Writes this entity's fields to its row. */
    public void update() throws ActiveRecordException {
        try {
            database.sqlite().update(EntityMapping.tableName(getClass()), EntityMapping.values(this), "_id=?", new String[] {String.valueOf(_id)});
        } catch (IllegalAccessException e) {
            throw new ActiveRecordException("Unable to update " + getClass().getName(), e);
        }
    }
}
