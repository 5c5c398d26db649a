/*
 * Describes the table of a @Table entity class: its name, its ordered columns from TableUtils, and
 * the id column. getCreateTableSql joins the column definitions in map order, and newEntity builds
 * an empty instance through the class's no-argument constructor.
 */
package com.obterex.sdk.core.orm.table;

import com.obterex.sdk.core.orm.annotation.Table;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The table of an entity class: its name from @Table, its columns from TableUtils and its id.
 */
public final class TableEntity<T> {

    private final Class<T> entityType;
    private final String name;
    private final LinkedHashMap<String, ColumnEntity> columnMap;
    private ColumnEntity id;

    public TableEntity(Class<T> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(entityType.getName() + " has no @Table");
        }
        this.entityType = entityType;
        this.name = table.name();
        this.columnMap = TableUtils.findColumnMap(entityType);
        // The first column marked isId becomes the id and any later ones are ignored. The id stays
        // null when no column is marked.
        for (ColumnEntity column : columnMap.values()) {
            if (column.isId()) {
                id = column;
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    public Collection<ColumnEntity> getColumns() {
        return columnMap.values();
    }

    public String getCreateTableSql() {
        // IF NOT EXISTS makes repeated calls harmless. The columns follow the insertion order of
        // the LinkedHashMap.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        String separator = "";
        for (ColumnEntity column : columnMap.values()) {
            sql.append(separator).append(column.getDefinition());
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    public T newEntity() {
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            // Any declared no-argument constructor works, private ones included. A class without
            // one fails with IllegalStateException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
