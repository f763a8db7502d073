/*
 * Stand-in for the org.kroz.activerecord ORM (see ActiveRecordBase): how entities map to
 * tables. A class's table is its simple name in upper case; each of its own instance fields is a
 * TEXT or INTEGER column named in upper snake case (productId is PRODUCT_ID); _id is the key.
 */
package org.kroz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class EntityMapping {

    private EntityMapping() {
    }

    static String tableName(Class<?> entityClass) {
        return columnName(entityClass.getSimpleName());
    }

    static String columnName(String fieldName) {
        return fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
    }

    static List<Field> fields(Class<?> entityClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityClass; c != ActiveRecordBase.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == long.class || type == Integer.class || type == Long.class;
    }

    static String createTableSql(Class<?> entityClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(entityClass) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(entityClass)) {
            sql.append(", ").append(columnName(field.getName())).append(isInteger(field.getType()) ? " INTEGER" : " TEXT");
        }
        return sql.append(")").toString();
    }

    static ContentValues values(ActiveRecordBase entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            Object value = field.get(entity);
            String column = columnName(field.getName());
            if (value == null) {
                values.putNull(column);
            } else if (isInteger(field.getType())) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    static void read(Cursor cursor, ActiveRecordBase entity) throws IllegalAccessException {
        for (Field field : fields(entity.getClass())) {
            int index = cursor.getColumnIndexOrThrow(columnName(field.getName()));
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
    }
}
