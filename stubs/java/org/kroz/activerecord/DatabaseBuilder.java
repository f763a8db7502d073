/*
 * Stand-in for the org.kroz.activerecord ORM (see ActiveRecordBase): names a database and the
 * entity classes that get a table in it.
 */
package org.kroz.activerecord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseBuilder {

    private final String name;
    private final List<Class<? extends ActiveRecordBase>> classes = new ArrayList<Class<? extends ActiveRecordBase>>();

    public DatabaseBuilder(String name) {
        this.name = name;
    }

    public void addClass(Class<? extends ActiveRecordBase> entityClass) {
        classes.add(entityClass);
    }

    String getName() {
        return name;
    }

    List<Class<? extends ActiveRecordBase>> getClasses() {
        return classes;
    }
}
