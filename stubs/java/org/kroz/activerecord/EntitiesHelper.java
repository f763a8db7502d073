/*
 * Stand-in for the org.kroz.activerecord ORM (see ActiveRecordBase): copies an entity's column
 * fields onto another entity of its class, leaving the copy's own id and connection.
 */
package org.kroz.activerecord;

import java.lang.reflect.Field;

public class EntitiesHelper {

    public static void copyFieldsWithoutID(ActiveRecordBase destination, ActiveRecordBase source) {
        try {
            for (Field field : EntityMapping.fields(source.getClass())) {
                field.set(destination, field.get(source));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
